/*
 * Binds a list of management entries to RecyclerView cards that show a name, an about text and a
 * profile picture. onCreateViewHolder inflates the card, and MyViewHolder caches its views once.
 * onBindViewHolder fills them from the entry at that position and loads the picture through
 * Picasso.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DataModelMngMnt;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ManagementAdapter extends RecyclerView.Adapter<ManagementAdapter.MyViewHolder> {

    private List<DataModelMngMnt> items;
    Context context;

    /**
     * Keeps the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public ManagementAdapter(Context context, List<DataModelMngMnt> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_management, parent, false);
        return new MyViewHolder(vi);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_about,tv_name;
        ImageView img_profile;

        public MyViewHolder(View v) {
            super(v);
            tv_about = v.findViewById(R.id.about_mng);
            tv_name = v.findViewById(R.id.name);
            img_profile = v.findViewById(R.id.imgV);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        final DataModelMngMnt item = items.get(position);
        if (item != null) {
            viewHolder.tv_about.setText(item.getAbout());
            viewHolder.tv_name.setText(item.getName());
            if (item.getImgURL() != null && !item.getImgURL().isEmpty() && !item.getImgURL().equals("null")) {
                Picasso.with(context)
                        .load("http://" + item.getImgURL())
                        .into(viewHolder.img_profile);
            }else {
                Picasso.with(context)
                        .load(R.drawable.ic_profile)
                        .into(viewHolder.img_profile);
            }

        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
