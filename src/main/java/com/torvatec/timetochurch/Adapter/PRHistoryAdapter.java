/*
 * Renders prayer request history rows, each with a status and date, an audio strip when the
 * request has a recording, and a progress row for each null entry. View types follow the null
 * check in getItemViewType, and binding dispatches on the holder class. The entry's name value is
 * shown as the row title and also picks its color. The play button passes the row's seek bar,
 * button and audio address to playAudio on whichever of the two host screens holds the list.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMPRHistory;
import com.torvatec.timetochurch.PrayerRequest;
import com.torvatec.timetochurch.R;
import com.torvatec.timetochurch.ViewAllPrayerRqHistory;

import java.util.List;

public class PRHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMPRHistory> items;
    Context context;
    /**
     * View type codes used by getItemViewType and onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public PRHistoryAdapter(Context context, List<DMPRHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prhistory, parent, false);
            vh = new ItemViewHolder(vi);
        } else {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(vi);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_date;
        LinearLayout ll_audioLyt;
        Button button_play;
        SeekBar seekBar;

        public ItemViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.title);
            tv_date = v.findViewById(R.id.date);

            // Audio strip with its play button and seek bar, which are handed to the host when
            // playback starts.
            ll_audioLyt = v.findViewById(R.id.ll_audio_lout);
            button_play = v.findViewById(R.id.btn_play);
            seekBar = v.findViewById(R.id.seek_bar);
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

        if(viewHolder instanceof ItemViewHolder){
            populateItemRows((ItemViewHolder) viewHolder, position);
        }else if(viewHolder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder) viewHolder, position);
        }

    }

    private void populateItemRows(final ItemViewHolder viewHolder, final int position) {

        final DMPRHistory item = items.get(position);
        if (item != null) {
            viewHolder.tv_date.setText(item.getDate());
            // A name that is null, empty or the text "null" is shown as "PENDING".
            if (item.getName() != null && !item.getName().isEmpty() && !item.getName().equals("null")) {
                viewHolder.tv_title.setText(item.getName());
            }else {
                viewHolder.tv_title.setText("PENDING");
            }

            // The color comes from the raw name, not the shown text. "DENIED" is red, "COMPLETED"
            // gets one fixed color, and every other value gets a second fixed color, including a
            // missing name shown as PENDING. The constant comes first in each comparison, so a
            // null name does not throw. Every branch sets a color, so a reused row never keeps the
            // previous row's color.
            if ("DENIED".equals(item.getName())) {
                viewHolder.tv_title.setTextColor(Color.RED);
            }else if ("COMPLETED".equals(item.getName())) {
                viewHolder.tv_title.setTextColor(Color.parseColor("#5B8F1E"));
            }else {
                viewHolder.tv_title.setTextColor(Color.parseColor("#FFC107"));
            }

            // Uses the same missing-value rule as the name. Rows without a recording hide the
            // whole audio strip, and setting GONE explicitly clears visibility left over from a
            // reused row.
            if (item  .getAudioURL() != null && !item.getAudioURL().isEmpty() && !item.getAudioURL().equals("null")) {
                viewHolder.ll_audioLyt.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ll_audioLyt.setVisibility(View.GONE);
            }

            // The listener captures this row's holder and item. Any host other than
            // ViewAllPrayerRqHistory is treated as PrayerRequest, and the host runs playback and
            // drives the seek bar and button.
            viewHolder.button_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof ViewAllPrayerRqHistory) {
                        ((ViewAllPrayerRqHistory) context).playAudio(viewHolder.seekBar,viewHolder.button_play,item.getAudioURL());
                    } else {
                        ((PrayerRequest) context).playAudio(viewHolder.seekBar,viewHolder.button_play,item.getAudioURL());
                    }
                }
            });
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries get the loading type.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }
}
