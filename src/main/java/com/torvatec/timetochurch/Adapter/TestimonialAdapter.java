/*
 * Adapts DMTestimonial entries into RecyclerView rows, using the same scheme as ShedularAdapter,
 * where a null entry becomes a loading row. Item rows show the user name, the cName and cLocation
 * values, the comment and the date, and load a profile image with Picasso when a usable URL is
 * present. The hosting Context controls the delete and edit controls. They are hidden when the
 * context is a Testimonial and shown otherwise. Their clicks cast the context to MyTestimonial and
 * pass the testimonial's strID to deleteAction or editAction.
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

import com.torvatec.timetochurch.DataModel.DMTestimonial;
import com.torvatec.timetochurch.MyTestimonial;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.Testimonial;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DMTestimonial> items;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;

    public TestimonialAdapter(Context context, List<DMTestimonial> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 inflates the testimonial layout, and anything else inflates the loading
        // layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_testimonial, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is looked up once per holder, so a bind only sets text and visibility.
         */
        TextView tv_cName,tv_cLocation,tv_uName,tv_cmt,tv_date;
        ImageView profileImgv;
        LinearLayout ll_delete,ll_edit;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_cName = itemView.findViewById(R.id.c_name);
            tv_cLocation = itemView.findViewById(R.id.c_location);
            tv_uName = itemView.findViewById(R.id.p_name);
            tv_cmt = itemView.findViewById(R.id.cmt);
            tv_date = itemView.findViewById(R.id.date);
            profileImgv = itemView.findViewById(R.id.profile_image);
            ll_delete = itemView.findViewById(R.id.ll_delete_cmt);
            ll_edit = itemView.findViewById(R.id.ll_edit_cmt);

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    private void populateItemRows(ItemViewHolder viewHolder, int position) {
        final DMTestimonial item = items.get(position);
        if (item != null) {
            viewHolder.tv_uName.setText(item.getuName());
            viewHolder.tv_cName.setText(item.getcName());
            viewHolder.tv_cLocation.setText(item.getcLocation());
            viewHolder.tv_cmt.setText(item.getComment());
            viewHolder.tv_date.setText(item.getDate());
            // The load is skipped for a null URL, an empty URL or the literal text "null", because
            // some entries carry that four-letter string instead of a real null.
            if(item.getuProfileURL()!=null && !item.getuProfileURL().isEmpty() && !item.getuProfileURL().equals("null")) {
                Picasso.with(context).load("http://"+item.getuProfileURL()).into(viewHolder.profileImgv);
            }
            // The context's class alone decides visibility. A Testimonial host hides both
            // controls, and every other host shows them.
            if (context instanceof Testimonial) {
                viewHolder.ll_delete.setVisibility(View.GONE);
                viewHolder.ll_edit.setVisibility(View.GONE);
            }else{
                viewHolder.ll_delete.setVisibility(View.VISIBLE);
                viewHolder.ll_edit.setVisibility(View.VISIBLE);
            }
            // The listener is attached even while the control is hidden, but a GONE view receives
            // no taps. When the control is shown, the context must be a MyTestimonial or the cast
            // throws ClassCastException.
            viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyTestimonial)context).deleteAction(item.getStrID());
                }
            });

            // Passes the current comment text, the strID, the tapped view and getcName() in that
            // order to editAction.
            viewHolder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyTestimonial)context).editAction(item.getComment(),item.getStrID(),v,item.getcName());

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading row type. A non-null entry selects the item row type.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {

    }
}
