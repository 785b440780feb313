/*
 * Tests the YouTube playback entry points: a feed video, a gallery video, the drawer's live stream
 * button, reloading a player view with another video, and a demo list that plays a local video in
 * an overlay. play taps the thumbnail inside the video_frame fragment, idles the main looper, then
 * looks up the player child fragment by tag; the web view player is expected without the
 * com.google.android.youtube package and the native one when it is installed in the shadow package
 * manager. Screen-on is read from the window flags, which change with the player's state.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.torvatec.timetochurch.Fragment.FragmentVideo;
import com.torvatec.timetochurch.Youtubenative.YouTubeNativeActivityDemo;
import com.torvatec.timetochurch.models.ImageLoader;
import com.torvatec.timetochurch.models.YouTubePlayerType;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends MediaTestBase {

    /** Taps the video's thumbnail and returns the player the player view attached. */
    static Fragment play(Activity video) {
        // The cast means play works only on a FragmentVideo screen.
        Fragment host = ((FragmentVideo) video).getSupportFragmentManager().findFragmentById(R.id.video_frame);
        host.getView().findViewById(R.id.play_btn).performClick();
        // Idling the main looper lets the child fragment transaction commit, so findFragmentByTag
        // can find the player.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getChildFragmentManager().findFragmentByTag(YouTubePlayerView.TAG);
    }

    static String webPage(Fragment player) {
        return shadowOf((WebView) player.getView()).getLastLoadedUrl();
    }

    static boolean screenKeptOn(Activity video) {
        // Tests only the FLAG_KEEP_SCREEN_ON bit of the window flags.
        return (video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void feedVideoPlaysInTheWebPlayerWithoutTheYouTubeApp() {
        MainActivity main = home(ANNA, ANNA_PASSWORD);
        row(list(main), "Sunday homily").performClick();
        Activity video = startNext(main);
        Fragment player = play(video);
        assertTrue(player instanceof YouTubeWebviewFragment);
        // The loaded page is the configured web player URL with the video id as the v parameter.
        assertEquals(video.getString(R.string.youtube_web_player_url) + "?v=YE7VzlLtp-4", webPage(player));

        // The page reports the player's states to the app.
        YouTubeWebviewFragment.PlayerBridge page = (YouTubeWebviewFragment.PlayerBridge)
                shadowOf((WebView) player.getView()).getJavascriptInterface("Android");
        // Calls the JavaScript interface as the page would; after idling, PLAYING sets the
        // screen-on flag and PAUSED clears it.
        page.onStateChange("PLAYING", 1000, 60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenKeptOn(video));
        page.onStateChange("PAUSED", 2000, 60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screenKeptOn(video));
    }

    @Test
    public void galleryVideoPlaysInTheNativePlayerWhereYouTubeIsInstalled() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // With this package in the shadow package manager the native player is expected.
        shadowOf(app().getPackageManager()).installPackage(youTube);

        EventGallery events = (EventGallery) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_e_gallery);
        final RecyclerView list = list(events);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, "First communion").performClick();
        GalleryImage gallery = (GalleryImage) startNext(events);
        // Row 3 of the gallery opens the video screen, whose url extra carries the video id.
        row(list(gallery), 3).performClick();
        Activity video = startNext(gallery);
        assertEquals("M7lc1UVf-VE", video.getIntent().getStringExtra("url"));
        Fragment player = play(video);
        assertTrue(player instanceof YouTubeFragment);
        assertTrue(screenKeptOn(video));
        // A click on the native player view is expected to clear the screen-on flag.
        player.getView().performClick();
        assertFalse(screenKeptOn(video));
    }

    @Test
    public void liveStreamFromTheDrawerButtonPlaysTheChurchLiveVideo() {
        MainActivity main = home(ANNA, ANNA_PASSWORD);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_head_live_streaming_btn).performClick();
        FragmentVideo video = (FragmentVideo) startNext(main);
        assertEquals("Live Streaming", video.getSupportActionBar().getTitle());
        Fragment player = play(video);
        assertTrue(player instanceof YouTubeWebviewFragment);
        assertEquals(video.getString(R.string.youtube_web_player_url) + "?v=M7lc1UVf-VE", webPage(player));
    }

    @Test
    public void playerViewGivenAnotherVideoLoadsThatVideosThumbnail() {
        FragmentVideo video = start(FragmentVideo.class, new Intent(app(), FragmentVideo.class).putExtra("url", "YE7VzlLtp-4"));
        Fragment host = video.getSupportFragmentManager().findFragmentById(R.id.video_frame);
        YouTubePlayerView view = (YouTubePlayerView) host.getView().findViewById(R.id.player_view);
        // Like Picasso, the loader puts the picture into the view after the request.
        final List<String> loaded = new ArrayList<>();
        // The loader records each requested URL and posts a blank bitmap of the requested size
        // into the view.
        ImageLoader loader = (imageView, url, height, width) -> {
            loaded.add(url);
            imageView.post(() -> imageView.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        };
        showVideo(view, host, "YE7VzlLtp-4", loader);
        // Cleared after the first video so only the load for the second one is checked.
        loaded.clear();

        showVideo(view, host, "M7lc1UVf-VE", loader);
        // Exactly one thumbnail is requested, at an image URL built from the new video id.
        assertEquals(Arrays.asList("https://img.youtube.com/vi/M7lc1UVf-VE/0.jpg"), loaded);
    }

    static void showVideo(YouTubePlayerView view, Fragment host, String videoId, ImageLoader loader) {
        view.initPlayer(host.getString(R.string.youtube_api_key), videoId, host.getString(R.string.youtube_web_player_url),
                YouTubePlayerType.AUTO, null, host, loader);
        // Layout is requested and 100 ms are let pass so the loader call and its posted bitmap
        // run.
        view.requestLayout();
        idleFor(100);
    }

    @Test
    public void videoListShowsCardsAndPlaysOneInTheOverlayClosedWithBack() {
        YouTubeNativeActivityDemo demo = start(YouTubeNativeActivityDemo.class);
        RecyclerView cards = list(demo);
        // Three cards; tapping card 1 shows the overlay and starts the raw church_video resource.
        assertEquals(3, cards.getAdapter().getItemCount());
        View overlay = demo.findViewById(R.id.videoview_layout);
        assertEquals(View.GONE, overlay.getVisibility());

        row(cards, 1).findViewById(R.id.cardview).performClick();
        VideoView videoView = (VideoView) demo.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("android.resource://com.torvatec.timetochurch/raw/church_video", shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // The first back hides the overlay and pauses the video without finishing; only the second
        // back finishes the activity.
        demo.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
        assertFalse(demo.isFinishing());
        demo.onBackPressed();
        assertTrue(demo.isFinishing());
    }
}
