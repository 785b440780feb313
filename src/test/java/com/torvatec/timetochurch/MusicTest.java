package com.torvatec.timetochurch;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends MediaTestBase {

    static Album albums(Album album, int count) {
        final RecyclerView list = list(album);
        waitUntil(() -> list.getAdapter().getItemCount() >= count);
        return album;
    }

    @Test
    public void albumsFromTheDrawerPastPageOneAndAnEmptyAlbumDoesNotOpen() {
        Album album = albums((Album) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_album), 5);
        final RecyclerView list = list(album);
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
        assertEquals("Songs : 7", text(row(list, 0), R.id.m_count));
        scrollToEnd(list);
        idleFor(3000);
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && shows(row(list, 5), "Choir Live"));
        assertEquals("Songs : 0", text(row(list, 5), R.id.m_count));
        row(list, 5).performClick();
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void aFeedAlbumListsOnlyItsChurchsAlbums() {
        final MainActivity main = home(ANNA, ANNA_PASSWORD);
        // Switch to the other church (Grace Church) in the drawer; the feed on screen stays St. Thomas's.
        final Spinner churches = (Spinner) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.spnr_church);
        waitUntil(() -> churches.getAdapter() != null && churches.getAdapter().getCount() == 2);
        final String token = prefs().getString("token", "");
        churches.setSelection(1);
        waitUntil(() -> !prefs().getString("token", "").equals(token));

        Album album = albums((Album) drawer(main, R.id.nav_album), 1);
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertEquals("Grace Worship", text(row(list(album), 0), R.id.a_name));

        row(list(main), "Sunday Hymns").performClick();
        album = albums((Album) startNext(main), 5);
        final RecyclerView list = list(album);
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
        assertEquals("Easter Songs", text(row(list, 4), R.id.a_name));
        // Later pages and a refresh keep the feed's church.
        scrollToEnd(list);
        idleFor(3000);
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && shows(row(list, 5), "Choir Live"));
        FeedBase.pullToRefresh(album);
        final SwipeRefreshLayout swipe = album.findViewById(R.id.swipeContainer);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals("Sunday Hymns", text(row(list, 0), R.id.a_name));
    }

    @Test
    public void anAlbumsSongsPlayPauseNextAndPrevious() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.serverUrl + "/media/silence.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Album album = albums((Album) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_album), 5);
        row(list(album), "Sunday Hymns").performClick();
        final Music music = (Music) startNext(album);
        final RecyclerView songs = list(music);
        waitUntil(() -> songs.getAdapter().getItemCount() >= 5);
        assertEquals("Amazing Grace", text(music, R.id.songName));
        assertEquals("Be Thou My Vision", text(row(songs, 2), R.id.title));

        music.findViewById(R.id.btn_pb).performClick();
        assertTrue(Music.mPlayer.isPlaying());
        music.findViewById(R.id.btn_pb).performClick();
        assertFalse(Music.mPlayer.isPlaying());
        music.findViewById(R.id.btn_forward).performClick();
        assertEquals("How Great Thou Art", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        music.findViewById(R.id.btn_rewind).performClick();
        music.findViewById(R.id.btn_rewind).performClick();
        assertEquals("Amazing Grace", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());
        row(songs, 2).performClick();
        assertEquals("Be Thou My Vision", text(music, R.id.songName));
        assertTrue(Music.mPlayer.isPlaying());

        music.onBackPressed();
        assertNull(Music.mPlayer);
    }
}
