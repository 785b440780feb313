/*
 * Binds feed posts into a RecyclerView, where a null list entry becomes a loading row with a
 * progress bar instead of a post. For each post, populateItemRows fills in the church details,
 * counts, like state and a latest-comment preview. It then picks text, image, YouTube thumbnail
 * and play button from the feed type and the sentinel strings in the item. Taps are routed
 * outward: like and comment go to MainActivity methods, comment views open ViewComment, and a tap
 * on the whole row opens a video, gallery, album or event screen. The list is held by reference,
 * so the caller owns it and must notify the adapter after changing it.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.timetochurch.Album;
import com.torvatec.timetochurch.DataModel.DataModelFeed;
import com.torvatec.timetochurch.Fragment.FragmentVideo;
import com.torvatec.timetochurch.GalleryImage;
import com.torvatec.timetochurch.MainActivity;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.SchedularDetailview;
import com.torvatec.timetochurch.ViewComment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so the preferences handle opened on an album tap is shared by every FeedAdapter
     * instance; it is assigned only just before the FromFeed flag is saved.
     */
    private static SharedPreferences prefs;

    // Feed items; a null entry stands for the loading row.
    private List<DataModelFeed> items;
    Context context;

    // View types of the rows
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param items List<DataModelFeed> containing the feed items to display.
     */
    public FeedAdapter(Context context, List<DataModelFeed> items) {
        // The context is also the target of taps: like, comment and comment-list taps act only
        // when it is a MainActivity, and row taps start activities from it.
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Holders are created per view type, so a recycled holder always matches the kind of row
        // it is rebound to.
        if (viewType == VIEW_TYPE_ITEM) {
            // Inflate the layout for a feed item
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed, parent, false);
            return new ItemViewHolder(view);
        } else {
            // or loading layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than the view type; both come from
        // getItemViewType, so they agree.
        if (holder instanceof ItemViewHolder) {
            populateItemRows((ItemViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void populateItemRows(final ItemViewHolder holder, final int position) {
        // Only non-null items reach here, because null entries get a LoadingViewHolder instead.
        final DataModelFeed item = items.get(position);
        if (item != null) {
            holder.tv_cName.setText(item.getcName());
            holder.tv_cLocation.setText(item.getcLocation());
            holder.tv_date.setText(item.getDate());
            // Counts arrive as strings and are shown unchanged; the comment count is also parsed
            // below, so it must be a decimal integer or parseInt throws.
            holder.tv_likeCount.setText(item.getLikeCount());
            holder.tv_cmtCount.setText(item.getCmtCount());

            // The string "null" here means the post has no video. It is not a Java null. When a
            // video is present, the photo and video count icons and counts are hidden; otherwise
            // they are shown again, as the row may have been recycled from a video post.
            if (item.getVideoURLPost().equals("null")) {
                holder.tv_imgCount.setText(item.getImgCount());
                holder.tv_vidCount.setText(item.getVidCount());
                holder.tv_photoic.setVisibility(View.VISIBLE);
                holder.tv_videoic.setVisibility(View.VISIBLE);
                holder.tv_imgCount.setVisibility(View.VISIBLE);
                holder.tv_vidCount.setVisibility(View.VISIBLE);
            } else {
                holder.tv_photoic.setVisibility(View.GONE);
                holder.tv_videoic.setVisibility(View.GONE);
                holder.tv_imgCount.setVisibility(View.GONE);
                holder.tv_vidCount.setVisibility(View.GONE);
            }

            Picasso.with(context).load("http://" + item.getChurch_image()).into(holder.img_profile);

            // Only the exact, case-sensitive string yes counts as liked; any other value, such as
            // no or Yes, gets the unliked icon and color. Both branches set both views, so a
            // recycled row never keeps the previous state.
            if (item.getLikeStatus().equals("yes")) {
                holder.tv_likeThum.setBackgroundResource(R.drawable.ic_thumb_visible);
                holder.tv_likeTxt.setTextColor(Color.parseColor("#3028FF"));
            } else {
                holder.tv_likeThum.setBackgroundResource(R.drawable.ic_like);
                holder.tv_likeTxt.setTextColor(Color.parseColor("#8ad726"));
            }

            // A count of 3 shows the latest commenter's name, text and avatar with a separator
            // line; a count of 0 hides the whole preview block.
            if (Integer.parseInt(item.getCmtCount()) > 0) {
                holder.llcmt_item.setVisibility(View.VISIBLE);
                holder.tv_cmtBline.setVisibility(View.VISIBLE);
                holder.tv_cmtrName.setText(item.getStrCmtrName());
                holder.tv_cmts.setText(item.getStrCmt());
                Picasso.with(context).load("http://" + item.getStrCmtrimgURL()).into(holder.imgv_cmtrProfile);
            } else {
                holder.llcmt_item.setVisibility(View.GONE);
                holder.tv_cmtBline.setVisibility(View.GONE);
            }

            // The image/video count strip appears only on news_event posts.
            if (item.getFeedType().equals("news_event")) {
                holder.llMsgVid.setVisibility(View.VISIBLE);
            } else {
                holder.llMsgVid.setVisibility(View.GONE);
            }

            // Verses use both text lines with a separator and never show an image or play button.
            if (item.getFeedType().equals("bible_verse")) {

                holder.disTwo.setVisibility(View.VISIBLE);
                holder.tv_line.setVisibility(View.VISIBLE);
                holder.disOne.setText(item.getItemOne());
                holder.disTwo.setText(item.getItemTwo());
                holder.btnPlay.setVisibility(View.GONE);
                holder.post_image.setVisibility(View.GONE);
                holder.tv_lineB.setVisibility(View.GONE);

            } else { // music or news

                // Music and news rows use a single text line and the lower separator; which text
                // and image follow depends on itemThree.
                holder.disTwo.setVisibility(View.GONE);
                holder.tv_line.setVisibility(View.GONE);
                holder.tv_lineB.setVisibility(View.VISIBLE);

                // Putting the constant first keeps this test null-safe; a null itemThree falls to
                // the else branch, where it is checked.
                if ("No Image".equals(item.getItemThree())) {

                    // Albums without artwork show itemOne and a bundled music icon; other types
                    // show itemTwo and no image.
                    if (item.getFeedType().equals("music_album")) {
                        holder.disOne.setText(item.getItemOne());
                        holder.post_image.setVisibility(View.VISIBLE);
                        holder.btnPlay.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.music_icon_one).into(holder.post_image);
                    } else {
                        holder.disOne.setText(item.getItemTwo());
                        holder.post_image.setVisibility(View.GONE);
                        holder.btnPlay.setVisibility(View.GONE);
                    }

                } else {
                    holder.disOne.setText(item.getItemTwo());
                    holder.post_image.setVisibility(View.VISIBLE);

                    // An empty, null or literal null itemThree hides both the image and the play
                    // button.
                    if (item.getItemThree() == null || item.getItemThree().isEmpty() || item.getItemThree().equals("null")) {
                        holder.post_image.setVisibility(View.GONE);
                        holder.btnPlay.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.ic_profile).into(holder.post_image);
                    } else {
                        // For video posts the thumbnail comes from YouTube by the post's video
                        // value, e.g. abc gives vi/abc/0.jpg, and the play button is shown;
                        // otherwise itemThree is loaded as the post image.
                        if (!item.getVideoURLPost().equals("null")) {
                            String imageURL = "https://img.youtube.com/vi/" + item.getVideoURLPost() + "/0.jpg";
                            Picasso.with(context).load(imageURL).into(holder.post_image);
                            holder.btnPlay.setVisibility(View.VISIBLE);

                        } else {
                            holder.post_image.setVisibility(View.VISIBLE);
                            Picasso.with(context).load("http://" + item.getItemThree()).into(holder.post_image);
                            holder.btnPlay.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // position and item are captured at bind time; the like tap passes them, with the post id
        // and feed type, to MainActivity.actionLike and does nothing under any other context.
        holder.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).actionLike(position, item.getId(), item.getFeedType());
                }
            }
        });

        // Same routing as the like tap, but actionPostComment also receives the tapped view.
        holder.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).actionPostComment(view, position, item.getId(), item.getFeedType());
                }
            }
        });

        // All extras are strings: ID, FeedType and Position are concatenated with an empty string,
        // so position 4 is sent as the text 4.
        holder.tv_view_cmts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MainActivity) {
                    Intent i = new Intent(context, ViewComment.class).putExtra("ID", "" + item.getId())
                            .putExtra("FeedType", "" + item.getFeedType()).putExtra("Position", "" + position);
                    context.startActivity(i);
                }
            }
        });

        // Tapping the comment preview opens the same ViewComment screen with the same extras as
        // the view-comments link.
        holder.llcmt_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MainActivity) {
                    Intent i = new Intent(context, ViewComment.class).putExtra("ID", "" + item.getId())
                            .putExtra("FeedType", "" + item.getFeedType()).putExtra("Position", "" + position);
                    context.startActivity(i);
                }
            }
        });

        // Row taps follow a fixed priority: a video post opens FragmentVideo with its video value.
        // Otherwise a post with any images or videos opens GalleryImage with its gallery.
        // Otherwise a music album opens Album, and an upcoming news_event opens
        // SchedularDetailview. Other posts ignore the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!item.getVideoURLPost().equals("null")) {
                    Intent i = new Intent(context, FragmentVideo.class).putExtra("url", item.getVideoURLPost());
                    context.startActivity(i);

                } else if (Integer.parseInt(item.getImgCount()) > 0 || Integer.parseInt(item.getVidCount()) > 0) {
                    Intent i = new Intent(context, GalleryImage.class).putExtra("GlryImages", item.getGallery());
                    context.startActivity(i);

                } else {
                    if (item.getFeedType().equals("music_album")) {
                        // commit writes FromFeed synchronously, so the flag is stored before Album
                        // is started.
                        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("FromFeed", true);
                        editor.commit();

                        Intent i = new Intent(context, Album.class).putExtra("ChurchID", "" + item.getChurch_id());
                        context.startActivity(i);

                    } else if (item.getFeed_status().equals("upcoming event") && item.getFeedType().equals("news_event")) {
                        Intent i = new Intent(context, SchedularDetailview.class).putExtra("ID", "" + item.getId());
                        context.startActivity(i);
                    }
                }
            }
        });
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at a position marks the loading row.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    // ViewHolder for feed items
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once when a row is inflated and reused on every rebind of that
         * holder.
         */
        TextView tv_cName, tv_cLocation, tv_date, disOne, disTwo, tv_line, tv_lineB, tv_likeCount, tv_cmtCount, tv_imgCount, tv_vidCount,
                tv_photoic, tv_videoic, tv_likeThum, tv_likeTxt, tv_cmtBline;
        ImageView img_profile, post_image, btnPlay, postVideo, imgv_cmtrProfile;
        RelativeLayout videoLayout;
        LinearLayout llLike, llComment, llMsgVid, llcmt_item;

        // Latest comment views
        TextView tv_cmtrName, tv_cmts, tv_view_cmts;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_cName = itemView.findViewById(R.id.c_name);
            tv_cLocation = itemView.findViewById(R.id.c_location);
            tv_date = itemView.findViewById(R.id.date);
            img_profile = itemView.findViewById(R.id.profile_image);
            post_image = itemView.findViewById(R.id.post_image);
            videoLayout = itemView.findViewById(R.id.video_layout);
            btnPlay = itemView.findViewById(R.id.button_play);
            disOne = itemView.findViewById(R.id.des1);
            disTwo = itemView.findViewById(R.id.des2);
            tv_line = itemView.findViewById(R.id.line);
            tv_lineB = itemView.findViewById(R.id.tv_line);
            tv_likeCount = itemView.findViewById(R.id.like_count);
            tv_cmtCount = itemView.findViewById(R.id.cmt_count);
            llMsgVid = itemView.findViewById(R.id.ll_img_vid);
            llComment = itemView.findViewById(R.id.ll_comment);
            llLike = itemView.findViewById(R.id.ll_like);
            llcmt_item = itemView.findViewById(R.id.ll_cmt);
            tv_imgCount = itemView.findViewById(R.id.img_count);
            tv_vidCount = itemView.findViewById(R.id.vid_count);
            tv_photoic = itemView.findViewById(R.id.photo_ic);
            tv_videoic = itemView.findViewById(R.id.video_ic);

            imgv_cmtrProfile = itemView.findViewById(R.id.cmtr_profile_image);
            tv_cmtrName = itemView.findViewById(R.id.cmntr_name);
            tv_cmts = itemView.findViewById(R.id.cmntr_cmts);

            tv_likeThum = itemView.findViewById(R.id.like_thum);
            tv_likeTxt = itemView.findViewById(R.id.like_txt);
            tv_cmtBline = itemView.findViewById(R.id.cmt_line);
            tv_view_cmts = itemView.findViewById(R.id.view_cmts);
        }
    }

    // ViewHolder for loading items
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Held for the loading row; showLoadingView binds nothing, so the bar shows as
         * item_loading defines it.
         */
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
