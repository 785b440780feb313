/*
 * Lists the songs of one album, fetched page by page, and plays them through a single static
 * MediaPlayer. callServer requests a page for albumID; page 1 replaces the list, and later pages
 * replace the null loading row. The scroll listener appends that row when the last item is fully
 * visible and isLoading says more pages remain. Swipe-to-refresh cancels any pending page request
 * and starts again from page 1. The play, rewind and forward buttons and actionplaysong all go
 * through paly, which builds a new player for crrntSong, prepares the stream asynchronously and
 * restarts a once-a-second runnable that mirrors the position on the seek bar.
 */
package com.torvatec.timetochurch;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.timetochurch.Adapter.MusicAdapter;
import com.torvatec.timetochurch.DataModel.DMMusic;
import com.torvatec.timetochurch.GlobalClass.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Music extends AppCompatActivity {
    private SeekBar songProgressBar;
    TextView tv_songTitle;
    /**
     * Runs the progress runnable started in paly; clearing it in paly and onDestroy stops the
     * updates.
     */
    private Handler mHandler = new Handler();
    // Delays the next-page request; a refresh removes a pending one.
    private Handler handler = new Handler();
    private Button mButtonPlay;
    private Button mButtonFw;
    private Button mButtonRv;
    private List<DMMusic> item_List;
    /**
     * True only after a response whose current_page differs from last_page; the scroll listener
     * sets it false before appending the loading row, so one page is requested at a time.
     */
    boolean isLoading = false;
    private RecyclerView recyclerView;
    private MusicAdapter adapter;

    /**
     * Filled from each response; it stays 0 until the first reply, so the first request in
     * onCreate asks for page 1.
     */
    int currentPage;
    int lastPage = 0;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Index into item_List of the song shown in the title and played by paly.
     */
    int crrntSong = 0;
    /**
     * This is static, so it outlives a single activity instance. paly releases the one it
     * replaces; onBackPressed releases it and sets it to null.
     */
    static MediaPlayer mPlayer;
    ProgressDialog prg_dialog;
    int albumID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Asign the variables to ID's
        recyclerView = findViewById(R.id.recyclerView);

        //Define list which holds the data to be displayed
        item_List = new ArrayList<>();

        //Load layout
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicAdapter(Music.this, item_List);
        recyclerView.setAdapter(adapter);
        //=========================================End Loading the Reciview=================================================================

        //Load more
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The grid manager set above is a LinearLayoutManager subclass, so this cast
                // holds.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (isLoading) {
                    // Fires only when the final row is fully visible; with 10 songs loaded,
                    // position 9 must be completely on screen, and the null then lands at index
                    // 10.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == item_List.size() - 1) {
                        isLoading = false;
                        // The null entry is the loading row; paly and the forward button skip it,
                        // and callServer removes it when the next page arrives.
                        item_List.add(null);

                        //Notify the adapter about the loading item
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemInserted(item_List.size() - 1);
                            }
                        });

                        //Load data delay by 3 sec
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callServer(albumID, currentPage + 1);
                            }
                        }, 3000);
                    }
                }
            }
        });
        // END LOAD MORE

        //Call function to pull live data
        swipeContainer = findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Pull live data, dropping a pending next-page request
                handler.removeCallbacksAndMessages(null);
                // The counters are reset and page 1 requested; its reply takes the branch in
                // callServer that clears the list.
                currentPage = 0;
                lastPage = 0;
                callServer(albumID, 1);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        //Loader Progress Start
        swipeContainer.setRefreshing(true);

        //Get data from previous view
        Bundle extras = getIntent().getExtras();
        // AlbumID arrives as a string extra; if it is missing or not a decimal integer, parseInt
        // throws and the screen fails to start.
        albumID = Integer.parseInt(extras.getString("AlbumID"));

        //Call server
        callServer(albumID, currentPage + 1);

        //Declaring components
        songProgressBar = findViewById(R.id.songProgressBar);

        // Touch events are not consumed here
        songProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Only user drags seek the player; the once-a-second setProgress calls from paly also
        // reach onProgressChanged, but with fromUser false. Progress is in milliseconds because
        // paly sets the maximum to the song's duration.
        songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPlayer != null) {
                    if (fromUser) {
                        mPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("", "onStopTrackingTouch");
                // On release the final thumb position is applied again, but only while a song is
                // playing.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.seekTo(seekBar.getProgress());
                        Log.d("", "onStopTrackingTouch in");
                    }
                }
            }
        });

        tv_songTitle = findViewById(R.id.songName);
        crrntSong = 0;


        mButtonRv = findViewById(R.id.btn_rewind);
        mButtonRv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0, rewind replays the first song instead of moving.
                if (crrntSong > 0) {
                    crrntSong--;
                }

                // Stopping first silences the old song at once; paly then releases that player and
                // creates a new one.
                if (mPlayer != null) mPlayer.stop();
                paly(crrntSong);
            }
        });

        mButtonFw = findViewById(R.id.btn_forward);
        mButtonFw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last loaded song (also when the loading row follows it), forward restarts
                // that same song.
                if ((crrntSong + 1) < item_List.size() && item_List.get(crrntSong + 1) != null) crrntSong++;
                if (mPlayer != null) mPlayer.stop();
                paly(crrntSong);
            }
        });

        mButtonPlay = findViewById(R.id.btn_pb);
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles pause and resume on the existing player and swaps the icon; with no
                // player yet, the current song is started from the beginning.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        if (mPlayer != null) {
                            mPlayer.pause();
                            mButtonPlay.setBackgroundResource(R.drawable.ic_play);
                        }
                    } else {
                        if (mPlayer != null) {
                            mPlayer.start();
                            mButtonPlay.setBackgroundResource(R.drawable.ic_pause);
                        }
                    }
                } else {
                    paly(crrntSong);
                }
            }
        });
    }

    /**
     * Fetches one page of the album's songs and merges it into item_List; the reply must hold
     * current_page, last_page and a data array whose entries carry music_name and music_url.
     */
    void callServer(int albumID, int pageID) {
        //Get shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String U_token = prefs.getString("token", "0");

        //Call server
        Utils.callServerMethodGETObject(Music.this, "/musicList/" + albumID + "?page=" + pageID, U_token, new Utils.ServerCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json_object = new JSONObject(result);
                    currentPage = json_object.getInt("current_page");
                    lastPage = json_object.getInt("last_page");

                    // A page above 1 is a scroll append, so the trailing null loading row is
                    // removed. Page 1 comes from onCreate or a refresh, so any earlier rows are
                    // cleared and the refresh spinner stops.
                    if (currentPage > 1) {
                        item_List.remove(item_List.size() - 1);
                    } else {
                        if (item_List.size() > 0) {
                            item_List.clear();
                            adapter.notifyDataSetChanged();
                            swipeContainer.setRefreshing(false);
                        } else {
                            swipeContainer.setRefreshing(false);
                        }
                    }

                    // data is read as a string and parsed again as an array.
                    JSONArray array = new JSONArray(json_object.getString("data"));
                    DMMusic dm_obj;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        //Remove Space from between of string if exist
                        String url = obj.getString("music_url");
                        // Spaces are encoded as %20; other characters are left as they are.
                        url = url.replaceAll(" ", "%20");

                        dm_obj = new DMMusic(obj.getString("music_name"), url);
                        item_List.add(dm_obj);
                    }

                    //Set Loading Falg According to data
                    if (currentPage == lastPage) isLoading = false;
                    else isLoading = true;

                    adapter.notifyDataSetChanged();

                    //Show the current song's title
                    dm_obj = item_List.get(crrntSong);
                    tv_songTitle.setText(dm_obj.getName());
                } catch (Throwable e) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    //Declare Play Music function
    void paly(int position) {
        // Nothing plays before the songs have loaded, nor on the loading row.
        if (position >= item_List.size() || item_List.get(position) == null) return;
        DMMusic msc = item_List.get(position);
        String url = "http://" + msc.getURL();

        //Set Title
        tv_songTitle.setText(msc.getName());

        // Mediaplayer; the one it replaces is released
        if (mPlayer != null) mPlayer.release();
        // Each call releases the previous player above and builds a fresh one, so the static field
        // refers to the newest.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync() readies the stream off the UI thread. The dialog is dismissed when the
        // song starts, or when the stream cannot be set or prepared.
        prg_dialog = ProgressDialog.show(Music.this, "", "Preparing. Please wait...", true);

        try {
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mButtonPlay.setBackgroundResource(R.drawable.ic_pause);
                    prg_dialog.dismiss();
                    songProgressBar.setMax(mp.getDuration());
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prg_dialog.dismiss();
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the play icon.
                    return false;
                }
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            prg_dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            prg_dialog.dismiss();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // When a song ends, the seek bar shows its final position and the button returns to the
        // play icon; the next song is not started automatically.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mButtonPlay.setEnabled(true);
                songProgressBar.setProgress(mPlayer.getCurrentPosition());
                mButtonPlay.setBackgroundResource(R.drawable.ic_play);
            }
        });
        // Set Progress bar values
        songProgressBar.setProgress(0);
        // The runnable reposts itself every 1000 ms through mHandler and updates progress whenever
        // mPlayer is non-null. The previous song's runnable is removed first.
        mHandler.removeCallbacksAndMessages(null);
        // Called on the UI thread, runOnUiThread runs the runnable at once; it then reposts itself
        // through mHandler every 1000 ms until a later paly or onDestroy removes it.
        Music.this.runOnUiThread(new Runnable() {
            public void run() {
                if (mPlayer != null) {
                    int mCurrentPosition = mPlayer.getCurrentPosition(); // In millisecond
                    songProgressBar.setProgress(mCurrentPosition);
                }
                
                // Looping the thread after 1 second
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Plays the song at the given index, stopping the current one first; the index also becomes
     * crrntSong for the buttons.
     */
    public void actionplaysong(int postition) {
        if (mPlayer != null) {
            mPlayer.stop();
        }

        crrntSong = postition;
        paly(crrntSong);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The static player is reset, released and cleared so playback ends when this screen is
        // left; navigating up also comes through here.
        if (mPlayer != null) {
            try {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress runnable with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
