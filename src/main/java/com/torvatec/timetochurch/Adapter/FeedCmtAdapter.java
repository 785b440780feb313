/*
 * Binds a post's comments into a RecyclerView with a single row type, showing the name, text, date
 * and avatar of each. Edit and delete controls appear only on rows whose edit status is 1. Their
 * taps call editAction and deleteAction on the hosting ViewComment with the comment's id. The
 * context is therefore expected to be a ViewComment, because those taps cast it without a check.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMConComments;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.ViewComment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedCmtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for avatar loading and as the ViewComment that receives edit and delete taps.
     */
    Context context;
    private List<DMConComments> items;

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param items List<DMConComments> containing the comments to display.
     */
    public FeedCmtAdapter(Context context, List<DMConComments> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for a comment item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedcmt, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so every holder is an ItemViewHolder and the cast holds.
        populateItemRows((ItemViewHolder) holder, position);
    }

    private void populateItemRows(final ItemViewHolder holder, final int position) {
        final DMConComments item = items.get(position);
        if (item != null) {
            holder.tv_name.setText(item.getName());
            holder.tv_comment.setText(item.getComment());
            holder.tv_date.setText(item.getDate());

            // Only the exact string 1 shows the edit and delete buttons with their separators;
            // both branches set all four views, so recycled rows do not inherit them.
            if (item.getEdit_status().equals("1")) {
                holder.ll_delete.setVisibility(View.VISIBLE);
                holder.ll_edit.setVisibility(View.VISIBLE);
                holder.tv_lineOne.setVisibility(View.VISIBLE);
                holder.tv_lineTwo.setVisibility(View.VISIBLE);

            } else {
                holder.ll_delete.setVisibility(View.GONE);
                holder.ll_edit.setVisibility(View.GONE);
                holder.tv_lineOne.setVisibility(View.GONE);
                holder.tv_lineTwo.setVisibility(View.GONE);
            }

            if (!item.getImgURL().equals("No URL")) {
                Picasso.with(context).load("http://" + item.getImgURL()).into(holder.profileImgv);
            }
        }

        // Delete passes only the comment id, taken from the item captured at bind time.
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewComment) context).deleteAction(item.getId());
            }
        });

        // Edit passes the current comment text, its id and the tapped view.
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewComment) context).editAction(item.getComment(), item.getId(), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    // ViewHolder for comment items
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_comment, tv_date, tv_lineOne, tv_lineTwo;
        ImageView profileImgv;
        LinearLayout ll_delete, ll_edit;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.p_name);
            tv_comment = itemView.findViewById(R.id.comment);
            tv_date = itemView.findViewById(R.id.date);
            profileImgv = itemView.findViewById(R.id.profile_image);
            ll_delete = itemView.findViewById(R.id.ll_delete_cmt);
            ll_edit = itemView.findViewById(R.id.ll_edit_cmt);
            tv_lineOne = itemView.findViewById(R.id.line1);
            tv_lineTwo = itemView.findViewById(R.id.line2);

        }
    }
}
