/*
 * Lists comments on a condolence with the commenter's name, comment text, date and picture, and
 * adds a loading row for each null entry. getItemViewType picks the row type. onCreateViewHolder
 * inflates item_cond_cmts or item_loading to match, and onBindViewHolder fills comment rows
 * through populateItemRows. Edit and delete controls appear only on comments marked as editable.
 * Their taps call back into the hosting CondolenceDetail activity with the comment's ID, so the
 * adapter must be created with that activity as its context.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.CondolenceDetail;
import com.torvatec.timetochurch.DataModel.DMConComments;
import com.torvatec.timetochurch.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes: getItemViewType returns them and onCreateViewHolder compares against them,
     * so the two values must stay different.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * May contain nulls, and each null becomes a loading row.
     */
    private List<DMConComments> items;
    Context context;

    public ConCommentAdapter(Context context, List<DMConComments> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cond_cmts, parent, false);
            return new ConCommentAdapter.ItemViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ConCommentAdapter.LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ConCommentAdapter.ItemViewHolder) {
            final ConCommentAdapter.ItemViewHolder mHolder = (ConCommentAdapter.ItemViewHolder) holder;
            populateItemRows(mHolder, position);
        } else if (holder instanceof ConCommentAdapter.LoadingViewHolder) {
            LoadingViewHolder mHolder = (LoadingViewHolder) holder;
            showLoadingView(mHolder, position);
        }
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * tv_lineOne and tv_lineTwo are shown and hidden together with the edit and delete
         * controls.
         */
        TextView tv_name, tv_comment, tv_date,tv_lineOne,tv_lineTwo;
        ImageView profileImgv;
        LinearLayout ll_delete,ll_edit;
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


    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


    private void populateItemRows(ItemViewHolder holder, final int position) {

        final DMConComments item = items.get(position);

        if (item != null) {

            holder.tv_name.setText(item.getName());
            holder.tv_comment.setText(item.getComment());
            holder.tv_date.setText(item.getDate());

            // Only an edit status of "1" shows the edit and delete controls and their two
            // separator lines. Any other value sets all four to GONE, so they take up no space in
            // the row.
            if (item.getEdit_status().equals("1")) {
                holder.ll_delete.setVisibility(View.VISIBLE);
                holder.ll_edit.setVisibility(View.VISIBLE);
                holder.tv_lineOne.setVisibility(View.VISIBLE);
                holder.tv_lineTwo.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.ll_delete.setVisibility(View.GONE);
                holder.ll_edit.setVisibility(View.GONE);
                holder.tv_lineOne.setVisibility(View.GONE);
                holder.tv_lineTwo.setVisibility(View.GONE);
            }

            // "No URL" means there is no picture. The placeholder is loaded so a recycled holder
            // does not keep another commenter's picture.
            if (!item.getImgURL().equals("No URL")) {
                Picasso.with(context).load("http://" + item.getImgURL()).into(holder.profileImgv);
            } else {
                Picasso.with(context).load(R.drawable.ic_profile).into(holder.profileImgv);
            }

        }

        // Both listeners are replaced on every bind, so a recycled row acts on the comment it
        // shows now. Each listener reads the captured item at the moment of the tap.
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((CondolenceDetail) context).deleteAction(item.getId());
            }
        });


        // Passes the comment's current text and ID, along with the tapped view, to the activity.
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ((CondolenceDetail) context).editAction(item.getComment(), item.getId(),v);

            }
        });
    }


    /**
     * Loading rows show the inflated layout as it is, so there is nothing to bind.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {

    }


    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows. The list itself must not be null when this is called.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (items == null) ? 0 : items.size();
    }


}
