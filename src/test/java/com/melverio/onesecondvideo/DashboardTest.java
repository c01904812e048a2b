/*
 * Robolectric tests that drive the dashboard through App's helpers, as a user would. Each test
 * starts from the launcher, taps grid cells, clicks menu items and dialog buttons, and then checks
 * grid order, the title, cell states, started intents, toasts and files on disk. Before each test
 * the same three clips are copied into the ".video" folder. Actions that reload the screen start a
 * new activity, so tests follow it with App.next and assert on that one rather than on the old
 * screen.
 */
package com.melverio.onesecondvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The names differ only in their timestamp part, so name order is time order. A and B share a
     * day, and C falls on a later day, which filterByDay relies on.
     */
    static final String A = "OSVClip20261201_093000.mp4";
    static final String B = "OSVClip20261201_180000.mp4";
    static final String C = "OSVClip20261203_120000.mp4";

    @Before
    public void putClips() throws Exception {
        App.putClips(".video", A, B, C);
    }

    /**
     * In select mode this title reads "N selected"; otherwise it is the preview string.
     */
    private static String title(DashboardActivity dashboard) {
        return dashboard.getSupportActionBar().getTitle().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Newest first; a cached PNG is shown; a missing one is made from the video and stored. */
    @Test
    public void listsClipsNewestFirstWithThumbnails() throws Exception {
        // B gets a cached 10-pixel PNG, so a 10-wide thumbnail proves the cache was used. C has no
        // PNG, so the shadow retriever is given size, duration and a frame for C's absolute path;
        // the frame sits at 500000 µs, the middle of the 1000 ms duration.
        Bitmap cached = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        App.folder(".thumbnail").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(App.folder(".thumbnail"), "OSVClip20261201_180000.png"))) {
            cached.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = new File(App.folder(".video"), C).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));

        DashboardActivity dashboard = App.launch();

        // Newest first means C, then B, then A.
        assertEquals(C + "," + B + "," + A, App.shown(dashboard));
        // Position 1 is B and shows the cached bitmap. Position 0 is C, made from the frame at
        // width 256 and then saved as a PNG.
        assertEquals(10, thumbnail(dashboard, 1).getWidth());
        assertEquals(256, thumbnail(dashboard, 0).getWidth());
        assertTrue(new File(App.folder(".thumbnail"), "OSVClip20261203_120000.png").isFile());
    }

    /**
     * The cast assumes the cell's ImageView holds a BitmapDrawable.
     */
    private static Bitmap thumbnail(Activity activity, int position) {
        ImageView view = (ImageView) App.grid(activity).getChildAt(position).findViewById(R.id.thumbnail);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A tap outside select mode plays the clip. */
    @Test
    public void tapPlaysClip() throws Exception {
        DashboardActivity dashboard = App.launch();

        // Position 1 is B in newest-first order, so the view intent must carry B's file URI and
        // the mp4 type.
        App.tap(dashboard, 1);

        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(App.folder(".video"), B)), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    /** In select mode taps select and unselect; the title counts them; Cancel clears. */
    @Test
    public void selectModeCountsAndCancelClears() throws Exception {
        DashboardActivity dashboard = App.launch();

        // Positions 0 and 2 are C and A. Tapping 0 again unselects it, so it goes back to state 1
        // while 2 stays at state 2.
        App.menu(dashboard, R.id.select_button);
        App.tap(dashboard, 0);
        App.tap(dashboard, 2);
        assertEquals("2 selected", title(dashboard));
        assertEquals(View.VISIBLE, App.grid(dashboard).getChildAt(0).findViewById(R.id.selected_icon).getVisibility());
        App.tap(dashboard, 0);
        assertEquals("1 selected", title(dashboard));
        assertEquals(2, dashboard.getGridItemState(2));
        assertEquals(1, dashboard.getGridItemState(0));

        // Cancel leaves select mode: the title, the states (back to 0) and the icons reset, and a
        // tap plays a clip again.
        App.menu(dashboard, R.id.cancel_button);

        assertEquals(string(R.string.preview), title(dashboard));
        assertEquals(0, dashboard.getGridItemState(2));
        assertEquals(View.GONE, App.grid(dashboard).getChildAt(2).findViewById(R.id.selected_icon).getVisibility());
        App.tap(dashboard, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    /** Select all selects every clip, Deselect all none, also after a selection by hand. */
    @Test
    public void selectAllAndDeselectAll() throws Exception {
        DashboardActivity dashboard = App.launch();
        App.menu(dashboard, R.id.select_button);
        App.tap(dashboard, 0);
        // Deselect all leaves select mode on, so cells return to state 1 (selectable) and not 0.
        App.menu(dashboard, R.id.deselect_all_button);
        assertEquals("0 selected", title(dashboard));
        assertEquals(1, dashboard.getGridItemState(0));

        App.menu(dashboard, R.id.select_all_button);
        assertEquals("3 selected", title(dashboard));
        assertEquals(2, dashboard.getGridItemState(1));

        App.menu(dashboard, R.id.deselect_all_button);
        assertEquals("0 selected", title(dashboard));
        assertEquals(1, dashboard.getGridItemState(1));
    }

    /** No keeps the clips; Yes deletes them and their PNGs, and the reload lists the rest. */
    @Test
    public void deleteAsksThenRemovesClipsAndThumbnails() throws Exception {
        // This selects C (position 0) and A (position 2).
        DashboardActivity dashboard = App.launch();
        App.menu(dashboard, R.id.select_button);
        App.tap(dashboard, 0);
        App.tap(dashboard, 2);

        // No must leave the files; the second Yes then deletes them.
        App.menu(dashboard, R.id.delete_button);
        App.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(App.folder(".video"), C).exists());

        App.menu(dashboard, R.id.delete_button);
        App.press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(new File(App.folder(".video"), C).exists());
        assertFalse(new File(App.folder(".video"), A).exists());
        // Only the deleted clips lose their PNGs; B's must remain.
        assertFalse(new File(App.folder(".thumbnail"), "OSVClip20261201_093000.png").exists());
        assertTrue(new File(App.folder(".thumbnail"), "OSVClip20261201_180000.png").exists());
        // The deletion reloads the dashboard, and the new screen lists only B.
        assertEquals(B, App.shown(App.next(dashboard)));
    }

    /** Picked days give the count; Apply keeps their clips, in either mode; filterOff shows all again. */
    @Test
    public void filterByDay() throws Exception {
        // The calendar's limits must equal the days of the oldest clip, A, and the newest, C.
        DashboardActivity dashboard = App.launch();
        App.menu(dashboard, R.id.filter_button);
        View overlay = dashboard.findViewById(R.id.filter_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay's third child holds the buttons: child 0 applies the filter and child 1
        // turns it off.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) overlay).getChildAt(2);
        MaterialCalendarView calendar = (MaterialCalendarView) dashboard.findViewById(R.id.calendarView);
        assertEquals(CalendarDay.from(2026, 11, 1), calendar.getMinimumDate());
        assertEquals(CalendarDay.from(2026, 11, 3), calendar.getMaximumDate());

        // Apply with no day picked only shows a toast.
        buttons.getChildAt(0).performClick();
        assertEquals(string(R.string.filter_no_select_msg), ShadowToast.getTextOfLatestToast());

        // A picked day with no clip gives the no-video toast. Tapping it again unpicks it, and the
        // day shared by A and B gives a count of 2.
        pickDay(dashboard, 2);
        buttons.getChildAt(0).performClick();
        assertEquals(string(R.string.filter_no_video_msg), ShadowToast.getTextOfLatestToast().toString());
        pickDay(dashboard, 2);
        pickDay(dashboard, 1);
        assertEquals("Video count : 2", ((TextView) dashboard.findViewById(R.id.filter_video_count)).getText().toString());
        buttons.getChildAt(0).performClick();

        // Apply reloads the screen with B and A only. The selfie folder is empty here, so that
        // screen lists nothing. The rear camera item then reloads back.
        DashboardActivity filtered = App.next(dashboard);
        assertEquals(B + "," + A, App.shown(filtered));
        App.menu(filtered, R.id.mode_button);
        DashboardActivity selfie = App.next(filtered);
        assertEquals("", App.shown(selfie));
        App.menu(selfie, R.id.rear_cam_button);
        filtered = App.next(selfie);

        // Button 1 turns the filter off, and the reload lists all three clips again.
        App.menu(filtered, R.id.filter_button);
        ((ViewGroup) ((ViewGroup) filtered.findViewById(R.id.filter_overlay)).getChildAt(2)).getChildAt(1).performClick();
        assertEquals(C + "," + B + "," + A, App.shown(App.next(filtered)));
    }

    /** Shows December 2026 on the calendar, as a user would swipe to it, and taps that day. */
    private static void pickDay(Activity activity, int day) {
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        // setCurrentDate pages the calendar to the clips' month, and idle lets the page lay out
        // before the search.
        calendar.setCurrentDate(CalendarDay.from(2026, 11, 1));
        App.idle();
        // App.find returns only a shown, on-screen cell with that day's text; assertNotNull fails
        // the test when there is none.
        View cell = App.find(calendar, String.valueOf(day), CheckedTextView.class);
        assertNotNull(cell);
        cell.performClick();
        App.idle();
    }

    /** The camera item switches to the selfie folder and back, each after a reload. */
    @Test
    public void modeSwitchesClipFolder() throws Exception {
        // The selfie folder holds only B, so the mode item's reload must list B alone, and the
        // rear camera item must bring back all three clips.
        App.putClips(".selfieVideo", B);
        DashboardActivity dashboard = App.launch();

        App.menu(dashboard, R.id.mode_button);
        DashboardActivity selfie = App.next(dashboard);
        assertEquals(B, App.shown(selfie));

        App.menu(selfie, R.id.rear_cam_button);
        assertEquals(C + "," + B + "," + A, App.shown(App.next(selfie)));
    }

    /** Next opens Publish with two or more selected clips; with fewer, a toast. */
    @Test
    public void nextOpensPublishWithSelection() throws Exception {
        DashboardActivity dashboard = App.launch();
        View next = dashboard.findViewById(R.id.next_action_btn);
        App.menu(dashboard, R.id.select_button);
        // With one clip selected (A, at position 2), Next only shows a toast. Adding C makes two,
        // and Publish then lists them in ascending name order, A before C.
        App.tap(dashboard, 2);

        next.performClick();
        assertEquals(string(R.string.select_two_video_text), ShadowToast.getTextOfLatestToast());
        App.tap(dashboard, 0);
        next.performClick();

        PublishActivity publish = App.next(dashboard);
        assertEquals(A + "," + C, App.shown(publish));
    }

    /** Help opens the help screen; back returns. */
    @Test
    public void helpOpensDemo() throws Exception {
        DashboardActivity dashboard = App.launch();

        // The help screen must show the help text, and back must finish it.
        App.menu(dashboard, R.id.help);

        DemoActivity demo = App.next(dashboard);
        assertNotNull(App.find(demo.getWindow().getDecorView(), string(R.string.help_text), TextView.class));
        demo.onBackPressed();
        assertTrue(demo.isFinishing());
    }

    /** The screen view, and a thumbnail that could not be made, reach the tracker. */
    @Test
    public void analyticsHitsReachTracker() throws Exception {
        // Launching alone must send a screen view named "Preview Screen". No metadata is given
        // here, so no thumbnail can be made, and a caught-exception event for FileOutputStream
        // must reach the tracker; its hits are read from the "Tracker" log tag.
        App.launch();

        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits, hits.contains("&t=screenview"));
        assertTrue(hits, hits.contains("&cd=Preview Screen"));
        assertTrue(hits, hits.contains("&ea=CAUGHT EXCEPTION in FileOutputStream"));
    }
}
