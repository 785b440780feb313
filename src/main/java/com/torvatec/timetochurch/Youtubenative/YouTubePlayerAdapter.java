/*
 * Binds each Model to a card that shows its YouTube thumbnail and, when tapped, passes that Model
 * to the ItemListener given at construction. Thumbnails are fetched and scaled by a private
 * ImageLoader that wraps Picasso. The adapter reads the caller's list directly, so its item count
 * follows that list's size. A helper also grabs one frame near the start of a video file with
 * MediaMetadataRetriever.
 */
package com.torvatec.timetochurch.Youtubenative;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.models.ImageLoader;
import com.torvatec.timetochurch.models.Model;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class YouTubePlayerAdapter
        extends RecyclerView.Adapter<YouTubePlayerAdapter.YouTubePlayerViewHolder> {
    ArrayList<Model> videoList;
    private Fragment fragment;
    private int playerType;
    private ItemListener mItemListener;


    YouTubePlayerAdapter(ArrayList<Model> videoList, Fragment fragment, int playerType,
                         ItemListener mItemListener) {
        this.videoList = videoList;
        this.fragment = fragment;
        this.playerType = playerType;
        this.mItemListener = mItemListener;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was created for.
        return position;
    }

    @Override
    public YouTubePlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_player, parent, false);
        return new YouTubePlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final YouTubePlayerViewHolder holder, final int position) {
        try {
            // The video id is used for the thumbnail URL. Playback uses videoUrl.
            String videoId = videoList.get(position).videoId;
            holder.cardview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The list is read at click time using the position captured when the card was
                    // bound.
                    mItemListener.onItemClick(videoList.get(position));
                }
            });
            String url = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
            // The arguments are height 550 and width 950, and loadImage hands them to Picasso as
            // resize(950, 550) before center-cropping.
            imageLoader.loadImage(holder.imageView, url, 550, 950);
        }
        catch (Exception e)
        {
            // Any failure while binding is only logged, which leaves the card without its click
            // listener or thumbnail.
            e.printStackTrace();
        }
    }

    public Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // The overload that takes a header map is only used from API 14 on; older versions get
            // the plain path overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so this asks for the frame closest to 1
            // microsecond into the video.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The failure is rethrown as a Throwable whose message is this text with the original
            // message appended directly; the original exception is not attached as a cause.
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        }
        finally
        {
            // Releasing in finally frees the retriever on both success and failure, and the null
            // check covers a constructor that threw.
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }


    class YouTubePlayerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardview;
        ImageView imageView;

        YouTubePlayerViewHolder(View view) {
            super(view);

            cardview = view.findViewById(R.id.cardview);
            imageView = view.findViewById(R.id.youtube_player_view);
        }
    }

    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView,String imageUrl,int height, int width) {
            // Picasso loads the image asynchronously into the view, using the ImageView's own
            // context.
            Picasso.with(imageView.getContext()).load(imageUrl)
                    .resize(width,height)
                    .centerCrop()
                    .into(imageView);
        }
    };
    /**
     * The fragment implements this to open its overlay player for the tapped card.
     */
    public interface ItemListener
    {
        void onItemClick(Model item);
    }
}
