/*
 * Tests the album list and the Music player screen against the test server. The tests reach Album
 * from the drawer or from a feed row, and albums waits until its list holds a given number of
 * rows. The player test builds Music step by step, so that Play can be tapped before the songs
 * load. Before playback, ShadowMediaPlayer is given a duration and preparation delay, or an
 * exception, for the songs' stream URL. progressUpdates counts Music's progress callbacks queued
 * on the main looper by reading a dump of its queue.
 */
package com.torvatec.timetochurch;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends MediaTestBase {

    /**
     * Uses at least, not exactly, since a later page may already be in; returns the album it was
     * given so a cast drawer result can be chained.
     */
    static Album albums(Album album, int count) {
        final RecyclerView list = list(album);
        waitUntil(() -> list.getAdapter().getItemCount() >= count);
        return album;
    }

    @Test
    public void albumsFromTheDrawerPastPageOneAndAnEmptyAlbumDoesNotOpen() {
        // The first page gives five albums; after scrolling to the end and three seconds of looper
        // time a sixth, empty album is added.
        Album album = albums((Album) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_album), 5);
        final RecyclerView list = list(album);
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
        assertEquals("Songs : 7", text(row(list, 0), R.id.m_count));
        scrollToEnd(list);
        idleFor(3000);
        // The row text check tells the loaded album apart from the loading row, which also makes
        // the count six.
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && shows(row(list, 5), "Choir Live"));
        assertEquals("Songs : 0", text(row(list, 5), R.id.m_count));
        row(list, 5).performClick();
        // Tapping an album with no songs must start no activity.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void aFeedAlbumListsOnlyItsChurchsAlbums() {
        final MainActivity main = home(ANNA, ANNA_PASSWORD);
        // Switch to the other church (Grace Church) in the drawer; the feed on screen stays St. Thomas's.
        final Spinner churches = (Spinner) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.spnr_church);
        waitUntil(() -> churches.getAdapter() != null && churches.getAdapter().getCount() == 2);
        // The current token is kept so that a changed token shows the church switch has gone
        // through.
        final String token = prefs().getString("token", "");
        churches.setSelection(1);
        // Waiting for the new token keeps the drawer's album list below from being read under the
        // old church.
        waitUntil(() -> !prefs().getString("token", "").equals(token));

        // From the drawer, the albums follow the drawer's church, of which there is exactly one.
        Album album = albums((Album) drawer(main, R.id.nav_album), 1);
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertEquals("Grace Worship", text(row(list(album), 0), R.id.a_name));

        // A feed row opens Album scoped to the feed's church, with five albums on its first page,
        // even though the drawer now has the other church selected.
        row(list(main), "Sunday Hymns").performClick();
        album = albums((Album) startNext(main), 5);
        final RecyclerView list = list(album);
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
        assertEquals("Easter Songs", text(row(list, 4), R.id.a_name));
        // Later pages and a refresh keep the feed's church.
        scrollToEnd(list);
        idleFor(3000);
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && shows(row(list, 5), "Choir Live"));
        // After the pull to refresh, once the swipe layout stops refreshing, row 0 must again be
        // that church's first album.
        FeedBase.pullToRefresh(album);
        final SwipeRefreshLayout swipe = album.findViewById(R.id.swipeContainer);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
    }

    @Test
    public void anAlbumsNextPageAfterTheSessionExpiredOpensLogin() {
        Album album = albums((Album) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_album), 5);
        scrollToEnd(list(album));
        // The token is replaced after scrolling but before the looper time that lets the next page
        // load, so that load is made with the expired value.
        prefs().edit().putString("token", "expired").commit();
        idleFor(3000);
        waitUntil(album::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // The refresh indicator must not be left spinning on the finished screen.
        assertFalse(((SwipeRefreshLayout) album.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void anAlbumsSongsPlayPauseNextAndPrevious() {
        // The songs' stream takes half a second to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.serverUrl + "/media/silence.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        Album album = albums((Album) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_album), 5);
        row(list(album), "Sunday Hymns").performClick();
        // Only create runs here, so the song list has not loaded when Play is tapped; the
        // remaining lifecycle steps come after that check.
        ActivityController<Music> screen = Robolectric.buildActivity(Music.class, shadowOf(album).getNextStartedActivity()).create();
        final Music music = screen.get();
        // Play before the songs have come does nothing.
        music.findViewById(R.id.btn_pb).performClick();
        // mPlayer is a static field of Music, so these checks read the player through the class,
        // not the instance.
        assertNull(Music.mPlayer);
        screen.start().postCreate(null).resume().visible();
        final RecyclerView songs = list(music);
        waitUntil(() -> songs.getAdapter().getItemCount() >= 5);
        // Before any play, the name shown is the first song's.
        assertEquals("Amazing Grace", text(music, R.id.songName));
        assertEquals("Be Thou My Vision", text(row(songs, 2), R.id.title));

        music.findViewById(R.id.btn_pb).performClick();
        // The stream prepares behind the dialog, without holding up the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Music.mPlayer.isPlaying());
        // Passing the 500 ms preparation delay given above closes the dialog and starts playback;
        // the seek bar's maximum is then the 60000 ms duration.
        idleFor(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Music.mPlayer.isPlaying());
        assertEquals(60000, ((SeekBar) music.findViewById(R.id.songProgressBar)).getMax());
        // A second tap on the same button pauses.
        music.findViewById(R.id.btn_pb).performClick();
        assertFalse(Music.mPlayer.isPlaying());
        // The first player is kept so that, after Next, it can be checked as released and not
        // reused.
        final MediaPlayer first = Music.mPlayer;
        music.findViewById(R.id.btn_forward).performClick();
        idleFor(500);
        assertEquals("How Great Thou Art", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        // The player of the song left is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Two rewinds, each followed by the 500 ms preparation, end on the first song.
        music.findViewById(R.id.btn_rewind).performClick();
        idleFor(500);
        music.findViewById(R.id.btn_rewind).performClick();
        idleFor(500);
        assertEquals("Amazing Grace", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        // Tapping a row plays that song directly.
        row(songs, 2).performClick();
        idleFor(500);
        assertEquals("Be Thou My Vision", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());

        // Next on the last song while the next page loads plays that song again; once the page is
        // there, it goes on to the next one.
        row(songs, 4).performClick();
        idleFor(500);
        // Scrolling down to the end puts the loading row there.
        row(songs, 0);
        // Resetting to row 0 and then scrolling past the end makes the list append its loading
        // row, so the count becomes six: five songs plus that row.
        songs.scrollBy(0, 1000);
        assertEquals(6, songs.getAdapter().getItemCount());
        music.findViewById(R.id.btn_forward).performClick();
        idleFor(500);
        assertEquals("Abide with Me", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        // The next page is waited for before Next is tapped again, and the song playing must not
        // change when it arrives.
        idleFor(2500);
        waitUntil(() -> songs.getAdapter().getItemCount() == 7);
        assertEquals("Abide with Me", text(music, R.id.songName));
        music.findViewById(R.id.btn_forward).performClick();
        idleFor(500);
        assertEquals("It Is Well", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        // One progress update runs, however many songs were played.
        assertEquals(1, progressUpdates());

        // A song whose stream cannot be reached does not leave the dialog up.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Utils.serverUrl + "/media/silence.wav"),
                new IOException("unreachable"));
        // No idling follows the tap, so the dialog must already be closed when the stream fails.
        row(songs, 3).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back sets the static player to null; after destroy, no progress callback of Music may
        // remain queued.
        music.onBackPressed();
        assertNull(Music.mPlayer);
        screen.pause().stop().destroy();
        assertEquals(0, progressUpdates());
    }

    /** The song-progress updates waiting on the main looper. */
    static int progressUpdates() {
        // Looper.dump writes one line per queued message; the lines are joined into one text for
        // the regex.
        final StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // Counts lines whose callback is an anonymous class of Music, written as its name, a
        // dollar sign, digits and a space, so callbacks of other classes are not counted.
        Matcher m = Pattern.compile("callback=" + Pattern.quote(Music.class.getName()) + "\\$\\d+ ").matcher(queue);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }
}
