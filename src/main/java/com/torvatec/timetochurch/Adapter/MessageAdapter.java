/*
 * Shows a list of messages in which a null entry stands for a loading row. getItemViewType picks
 * the loading type for null entries and the item type otherwise. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class. Tapping a message opens
 * MessageDetail with that message's id.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMMessage;
import com.torvatec.timetochurch.MessageDetail;
import com.torvatec.timetochurch.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMMessage> items;
    Context context;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder. They only need
     * to differ from each other.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public MessageAdapter(Context context, List<DMMessage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            vh = new ItemViewHolder(vi);
        } else {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(vi);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_month,tv_date,tv_des;

        public ItemViewHolder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.msg_date);
            tv_month = v.findViewById(R.id.msg_yymm);
            tv_des = v.findViewById(R.id.msg_description);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder class instead of the view type. The class follows from the type
        // chosen in onCreateViewHolder, so the casts match.
        if(viewHolder instanceof ItemViewHolder){
            populateItemRows((ItemViewHolder) viewHolder, position);
        }else if(viewHolder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }
    }

    private void populateItemRows(ItemViewHolder viewHolder, final int position) {
        // Item holders are bound only for non-null entries, because null entries get the loading
        // type.
        final DMMessage item = items.get(position);
        if (item != null) {
            viewHolder.tv_date.setText(item.getDate());
            viewHolder.tv_month.setText(item.getMonth());
            viewHolder.tv_des.setText(item.getMessage());
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id goes in as a String extra under the key "ID", built by string
                // concatenation, so id 42 becomes "42".
                Intent intent = new Intent(context, MessageDetail.class);
                intent.putExtra("ID",""+item.getId());
                context.startActivity(intent);

            }
        });
    }

    /**
     * The loading layout has no data to bind.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry renders as a progress row, and anything else renders as a message.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }
}
