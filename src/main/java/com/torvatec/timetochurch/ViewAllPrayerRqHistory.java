/*
 * Shows the user's prayer request history from /prayerRequest/history as a paged list and plays
 * the audio attached to a request. Reaching the bottom appends a null loading row and requests the
 * next page after a delay. callServer replaces or extends items from each page object, and
 * pull-to-refresh restarts at page 1. playAudio takes a row's seek bar and button, streams one
 * file through a single static MediaPlayer and keeps the seek bar in step through mHandler. Back
 * releases the player, and onDestroy stops the seek bar updates.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.PRHistoryAdapter;
import com.torvatec.timetochurch.DataModel.DMPRHistory;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAllPrayerRqHistory extends AppCompatActivity {

    private PRHistoryAdapter adapter;
    private List<DMPRHistory> items;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    TextView tv_norecord;
    /**
     * Set true after a page when more remain. The scroll listener clears it before queueing the
     * next request, so one reach of the bottom triggers one load.
     */
    boolean isLoading = false;
    /**
     * 0 until the first reply, so the first call asks for page 1; each reply then overwrites it.
     */
    int currentPage;
    int lastPage = 0;
    /**
     * Static, so one player is shared by every instance of this screen and outlives the activity;
     * playAudio releases the previous one before creating the next.
     */
    static MediaPlayer mPlayer;
    /**
     * Drives the once-a-second seek bar updates. It is kept apart from the paging handler so that
     * clearing one does not cancel the other.
     */
    private Handler mHandler = new Handler();
    // Runs the delayed next-page call; a refresh removes it.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_prayer_rq_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_norecord = findViewById(R.id.txtv_no_recd);
        tv_norecord.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        items = new ArrayList<>();
        // A one-column grid is a LinearLayoutManager subclass, so the scroll listener's cast
        // works.
        GridLayoutManager mLayoutManager = new GridLayoutManager(ViewAllPrayerRqHistory.this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PRHistoryAdapter(ViewAllPrayerRqHistory.this, items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading) {
                    // The bottom counts as reached when the last row is fully visible, e.g.
                    // position 9 of 10 rows.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1) {
                        //bottom of list!
                        isLoading = false;

                        // null entry acts as the loading row
                        items.add(null);

                        // The insert is notified on a later frame, because RecyclerView does not
                        // accept adapter changes inside a scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(items.size() - 1);
                            }
                        });

                        // 3 second delay; currentPage + 1 is worked out when the runnable runs,
                        // not when it is queued.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callServer(currentPage + 1);
                            }
                        }, 3000);
                    }
                }
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels any queued next-page call so it cannot append to the list rebuilt from
                // page 1.
                handler.removeCallbacksAndMessages(null);
                currentPage = 0;
                lastPage = 0;
                callServer(1);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        swipeContainer.setRefreshing(true);

        // currentPage is 0 here, so page 1 loads.
        callServer(currentPage + 1);
    }

    void callServer(final int pageNo) {
        final SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Falls back to "0" when no token is stored; it is still sent as the bearer value.
        String token = sharedPref.getString("token", "0");

        Utils.callServerMethodGETObject(ViewAllPrayerRqHistory.this, "/prayerRequest/history?page=" + pageNo, token,
                new Utils.ServerCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // An expired session logs out and opens Login in place of this screen.
                            if (result.equals("Token expire")) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("Status", "Logout");
                                editor.commit();
                                swipeContainer.setRefreshing(false);
                                startActivity(new Intent(ViewAllPrayerRqHistory.this, Login.class));
                                finish();
                            } else {
                                JSONObject jsonObject = new JSONObject(result);
                                // An error key means no records: the empty text shows and the
                                // spinner stops, while existing rows are kept.
                                if (jsonObject.has("error")) {
                                    tv_norecord.setVisibility(View.VISIBLE);
                                    swipeContainer.setRefreshing(false);
                                } else {
                                    tv_norecord.setVisibility(View.GONE);
                                    currentPage = jsonObject.getInt("current_page");
                                    lastPage = jsonObject.getInt("last_page");
                                    // Page 2 onward drops the null loading row. Page 1 after a
                                    // refresh clears the old rows first.
                                    if (currentPage > 1) {
                                        items.remove(items.size() - 1);
                                    } else if (items.size() > 0) {
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        swipeContainer.setRefreshing(false);
                                    } else {
                                        swipeContainer.setRefreshing(false);
                                    }

                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // request_date must parse as yyyy-MM-dd HH:mm:ss and is
                                        // shown as dd-MM-yyyy in the default time zone. One bad
                                        // value throws, and the rows after it are not added.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = sdf.parse(obj.getString("request_date"));
                                        String r_date = new SimpleDateFormat("dd-MM-yyyy").format(date);

                                        DMPRHistory prq = new DMPRHistory(r_date, obj.getString("request_status"), obj.getString("audio_path"));

                                        items.add(prq);
                                    }
                                    // The last page leaves isLoading false, so later scrolls
                                    // request nothing.
                                    if (currentPage == lastPage) {
                                        isLoading = false;
                                    } else {
                                        isLoading = true;
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Any earlier player is reset and released first, so only one file plays at a time.
     */
    public void playAudio(final SeekBar seekBar, final Button btn_pay, String file_url) {
        // file_url arrives without a scheme; this prefix completes the stream address.
        final String BASE_URL = "http://";

        if (mPlayer != null)
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The listener is attached to the seek bar of the row being played, and drags act on the
        // static player now in use.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag already seeks in onProgressChanged; releasing the thumb seeks again to
                // the final position, but only while the player is playing.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("", "onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (mPlayer != null) {
                    if (fromUser) {
                        // Only user drags seek. Progress set by the updater arrives with fromUser
                        // false, so it does not feed back into the player.
                        mPlayer.seekTo(progress);
                    }
                }
            }
        });

        String f_url = BASE_URL + file_url;

        // STREAM_MUSIC ties playback to the media volume.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // Setting the source can throw. The catches below only print the trace, so the player
            // is never prepared and the button keeps its icon.
            mPlayer.setDataSource(f_url);
            // prepareAsync() readies the stream off the UI thread; the file plays, and the seek bar
            // gets its length, once it is prepared.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    btn_pay.setBackgroundResource(R.drawable.ic_pause);
                    // The seek bar max is the duration in milliseconds, the same unit as
                    // getCurrentPosition, so progress maps one to one onto playback time.
                    seekBar.setMax(mp.getDuration());
                }
            });
            mPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // At the end the button is re-enabled, returns to its play icon, and the bar shows the
        // final position.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btn_pay.setEnabled(true);

                seekBar.setProgress(mPlayer.getCurrentPosition());

                btn_pay.setBackgroundResource(R.drawable.ic_play);
            }
        });

        // Resets the bar of the row now playing before updates begin.
        seekBar.setProgress(0);

        // The previous play's updater is removed first, so only the seek bar of the file now
        // playing follows the player.
        mHandler.removeCallbacksAndMessages(null);
        // Starts a loop that reads the player position every second. It reposts itself on each run
        // and stops only when mHandler is cleared, on the next play or in onDestroy.
        ViewAllPrayerRqHistory.this.runOnUiThread(new Runnable() {

            public void run() {
                if (mPlayer != null) {
                    int mCurrentPosition = mPlayer.getCurrentPosition();
                    seekBar.setProgress(mCurrentPosition);
                }
                // Reposts even after the player is released; the null check then skips the update.
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Released after super.onBackPressed, so leaving by back or Up stops playback; onDestroy
        // stops only the seek bar updates.
        if (mPlayer != null)
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it also releases the player.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the seek bar updater that playAudio started.
        mHandler.removeCallbacksAndMessages(null);
    }
}
