package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMActivitylog;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AllActivityLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<DMActivitylog> items;
    Context context;

    public AllActivityLogAdapter(Context context, List<DMActivitylog> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_activitylog, parent, false);
        return new AllActivityLogAdapter.ItemViewHolder(v);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        AllActivityLogAdapter.ItemViewHolder mHolder = (AllActivityLogAdapter.ItemViewHolder) holder;
        populateItemRows(mHolder, position);

    }



    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_chName,tv_feedtype,tv_month;
        ImageView cImgeV;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_feedtype = itemView.findViewById(R.id.feed_type);
            tv_chName = itemView.findViewById(R.id.ch_name);
            tv_month = itemView.findViewById(R.id.mmm_week);
            tv_date = itemView.findViewById(R.id.date_week);
            cImgeV = itemView.findViewById(R.id.ch_imgv);

        }
    }


    /**
     * The action text is shown as getUsrAction returns it and is not mapped to a label.
     */
    private void populateItemRows(AllActivityLogAdapter.ItemViewHolder holder, int position) {

        final DMActivitylog item = items.get(position);

        String crntDate;
        if (item != null) {

            try
            {
                crntDate = item.getDate();
                // The timestamp must match yyyy-MM-dd HH:mm:ss. The day is its two-digit dd field,
                // so the fifth of a month shows "05".
                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(crntDate);
                String mdate = new SimpleDateFormat("dd").format(date1);
                crntDate = item.getDate();
                // The same string is parsed a second time. The month label is the default locale's
                // short month name followed by the four-digit year.
                Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(crntDate);
                String mMonth = new SimpleDateFormat("MMM yyyy").format(date2);

                // This is reached only when both parses succeed. A null or badly formatted date
                // leaves both fields empty, so a recycled holder shows no other row's date.
                holder.tv_date.setText(mdate);
                holder.tv_month.setText(mMonth);
            }
            catch (Exception e) {
                holder.tv_date.setText("");
                holder.tv_month.setText("");
            }


            holder.tv_feedtype.setText(item.getUsrAction());
            holder.tv_chName.setText(item.getChName());



            // The church picture loads whether or not the date could be parsed, because the try
            // block ends before this step.
            Picasso.with(context).load("http://"+item.getChURL()).into(holder.cImgeV);


       }
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }




}
