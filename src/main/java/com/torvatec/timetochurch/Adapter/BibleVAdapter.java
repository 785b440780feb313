/*
 * Shows one tappable date tile per Bible verse entry. Each tile has the day above the short month
 * name, on a background color chosen by the entry's status. A tap asks the hosting bibleVerse
 * activity to load that entry through callServerBYDate, passing the entry's ID. Taps therefore
 * only do something when the adapter was built with that activity as its context.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMBVerse;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.bibleVerse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BibleVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMBVerse> items;
    Context context;

    public BibleVAdapter(Context context, List<DMBVerse> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bv, parent, false);
        return new BibleVAdapter.ItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        ItemViewHolder mHolder = (ItemViewHolder) holder;
        populateItemRows(mHolder, position);

    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;


        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.title);


        }
    }


    private void populateItemRows(ItemViewHolder holder, int position) {

        final DMBVerse item = items.get(position);
        final String crntId = item.getId();

        if (item != null) {

            try {
                String crntDate = item.getDate();
                // One formatter parses the timestamp. The tile text is the two-digit day, a
                // newline, then the locale's short month name.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = formatter.parse(crntDate);
                String mdate = new SimpleDateFormat("dd").format(date1);

                Date date2 = formatter.parse(crntDate);
                String month = new SimpleDateFormat("MMM").format(date2);


                holder.tv_date.setText(mdate+"\n"+month);

                // Status "1" gets one color and every other status gets another. If parsing
                // throws, this step is never reached, so the background keeps its earlier color.
                if(item.getStatus().equals("1"))
                {
                    holder.tv_date.setBackgroundColor(Color.parseColor("#E54959"));
                }
                else
                {
                    holder.tv_date.setBackgroundColor(Color.parseColor("#2196F3"));
                }
            } catch (Exception e) {
            }

            // Attached even when the date step threw, because the catch block only ends the try
            // section.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With any other kind of host, a tap does nothing.
                    if (context instanceof bibleVerse) {

                        Log.e("id", crntId);

                        ((bibleVerse) context).callServerBYDate(crntId);


                    }
                }
            });

        }
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }

}
