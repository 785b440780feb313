/*
 * Checks the galleries: a feed post's gallery of images and a video, the drawer's event gallery
 * and its paging, and an event's gallery that opens an image in a pager which slides to the next
 * one. Tests start from MediaTestBase's home and drawer helpers and follow each tap to the next
 * started screen. Rows are found by position or by the text they show.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvatec.timetochurch.Fragment.FragmentVideo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends MediaTestBase {

    @Test
    public void postGalleryShowsItsImagesAndVideosAndAVideoOpensThePlayer() {
        MainActivity main = home(ANNA, ANNA_PASSWORD);
        row(list(main), "Youth camp").performClick();
        GalleryImage gallery = (GalleryImage) startNext(main);
        RecyclerView grid = list(gallery);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The play overlay shows only on item 2, the one video in this post's gallery of three.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.rr_play).getVisibility());
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.rr_play).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.rr_play).getVisibility());

        // Tapping the video item starts the video screen with the url extra rather than the image
        // slider.
        row(grid, 2).performClick();
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FragmentVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("jNQXAC9IVRw", video.getStringExtra("url"));
    }

    @Test
    public void eventGalleryListsEventsPastPageOneBehindTheLoadingRow() {
        EventGallery events = (EventGallery) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_e_gallery);
        final RecyclerView list = list(events);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("First communion", text(row(list, 0), R.id.title));
        assertEquals("3", text(row(list, 0), R.id.img_count));
        assertEquals("1", text(row(list, 0), R.id.vid_count));
        // The event's image type decides the play button: a YouTube event shows it, an image event not.
        assertEquals(View.VISIBLE, row(list, "Medical camp").findViewById(R.id.button_play).getVisibility());
        assertEquals(View.GONE, row(list, "First communion").findViewById(R.id.button_play).getVisibility());

        // Scrolling to the end appends the loading row as row 5. After the 3 s delay it is
        // replaced by the sixth event, so the count stays 6.
        scrollToEnd(list);
        assertEquals(6, list.getAdapter().getItemCount());
        assertNotNull(row(list, 5).findViewById(R.id.progressBar));
        idleFor(3000);
        waitUntil(() -> shows(row(list, 5), "Church anniversary"));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void anEventOpensItsGalleryAndAnImageThereSlidesToTheNext() {
        EventGallery events = (EventGallery) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_e_gallery);
        final RecyclerView list = list(events);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, "First communion").performClick();
        GalleryImage gallery = (GalleryImage) startNext(events);
        RecyclerView grid = list(gallery);
        // This event's gallery holds four items, the last a video with the play overlay.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(grid, 3).findViewById(R.id.rr_play).getVisibility());

        row(grid, 1).performClick();
        SlidingImage slides = (SlidingImage) startNext(gallery);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at the tapped image, index 1. A fake drag leftwards by 70% of its width
        // moves it on to index 2.
        assertEquals(1, pager.getCurrentItem());
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(2, pager.getCurrentItem());
    }
}
