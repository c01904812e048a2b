/*
 * Robolectric tests of the publish screen, which start it directly through open() rather than
 * through the dashboard. open() first stores the selection string, ascending sort and an unset
 * rearrange flag in shared preferences. The tests check grid order, sorting, single selection,
 * rearranging, removal from the list and the join itself. The join's output is compared sample by
 * sample with the source clips. Actions that reload the screen start a new activity, which the
 * tests follow with App.next.
 */
package com.melverio.onesecondvideo;

import static com.melverio.onesecondvideo.DashboardTest.A;
import static com.melverio.onesecondvideo.DashboardTest.B;
import static com.melverio.onesecondvideo.DashboardTest.C;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void putClips() throws Exception {
        App.putClips(".video", A, B, C);
    }

    /** Opens Publish with the clips as the dashboard's Next leaves them (newest first, ascending sort). */
    private static PublishActivity open(String clips) throws Exception {
        // "@@" separates the clip names. commit writes synchronously, so the values are stored
        // before the activity starts.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("com.melverio.onesecondvideo", Context.MODE_PRIVATE).edit()
                .putString("selectedVideoString", clips).putBoolean("sort_asc", true)
                .putBoolean("rearrange", false).commit();
        return (PublishActivity) App.start(new Intent(context, PublishActivity.class));
    }

    /** The clips ascending by name; fewer than two send the user to the dashboard. */
    @Test
    public void listsClipsAscendingOrSendsToDashboard() throws Exception {
        // The input order C, A, B comes out as A, B, C under the ascending sort. A single clip
        // makes the screen start the dashboard and finish.
        assertEquals(A + "," + B + "," + C, App.shown(open(C + "@@" + A + "@@" + B)));

        PublishActivity single = open(B);
        assertEquals(DashboardActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        assertTrue(single.isFinishing());
    }

    /** Descending, then ascending again, each after the reload. */
    @Test
    public void sortsBothWays() throws Exception {
        PublishActivity publish = open(C + "@@" + A + "@@" + B);

        // Each sort item reloads the screen, so the order is checked on the new activity.
        App.menu(publish, R.id.sort_dsc_button);
        PublishActivity descending = App.next(publish);
        assertEquals(C + "," + B + "," + A, App.shown(descending));

        App.menu(descending, R.id.sort_asc_button);
        assertEquals(A + "," + B + "," + C, App.shown(App.next(descending)));
    }

    /** Select mode holds one clip at most; Cancel leaves it. */
    @Test
    public void selectsOneAtMost() throws Exception {
        PublishActivity publish = open(A + "@@" + B + "@@" + C);
        App.menu(publish, R.id.select_button);

        // Tapping position 1 after position 0 moves the one selection: 0 drops back to state 1 and
        // 1 becomes state 2.
        App.tap(publish, 0);
        App.tap(publish, 1);
        assertEquals(1, publish.getGridItemState(0));
        assertEquals(2, publish.getGridItemState(1));

        // Cancel hides the select icon, and a tap then plays the clip again.
        App.menu(publish, R.id.cancel_button);
        assertEquals(View.GONE, App.grid(publish).getChildAt(1).findViewById(R.id.selected_icon).getVisibility());
        App.tap(publish, 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(publish).getNextStartedActivity().getAction());
    }

    /** Rearrange marks the other cells; tapping one moves the clip there, and the order stays. */
    @Test
    public void rearrangeMovesClip() throws Exception {
        PublishActivity publish = open(A + "@@" + B + "@@" + C);
        App.menu(publish, R.id.select_button);
        // This selects C at position 2. Rearrange then marks every other cell as a target with the
        // overlay.
        App.tap(publish, 2);

        App.menu(publish, R.id.rearrange_button);
        assertEquals(View.VISIBLE, App.grid(publish).getChildAt(0).findViewById(R.id.overlay).getVisibility());
        assertEquals(View.GONE, App.grid(publish).getChildAt(2).findViewById(R.id.overlay).getVisibility());
        // Tapping position 0 moves C to the front and shifts the others: the result is C, A, B,
        // not the swap C, B, A. Restarting from the reloaded screen's intent shows the new order
        // was kept.
        App.tap(publish, 0);

        PublishActivity moved = App.next(publish);
        assertEquals(C + "," + A + "," + B, App.shown(moved));
        assertEquals(C + "," + A + "," + B, App.shown(App.start(moved.getIntent())));
    }

    /** Yes takes the selected clip out of the list, not off the disk. */
    @Test
    public void removeTakesClipOutOfList() throws Exception {
        PublishActivity publish = open(A + "@@" + B + "@@" + C);
        App.menu(publish, R.id.select_button);
        // Removing B (position 1) must relist A and C, while B's file stays on disk.
        App.tap(publish, 1);

        App.menu(publish, R.id.delete_button);
        App.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(A + "," + C, App.shown(App.next(publish)));
        assertTrue(new File(App.folder(".video"), B).isFile());
    }

    /** Publish joins the clips in grid order into a new mp4, offers a preview and tells the media scanner. */
    @Test
    public void publishJoinsClipsInGridOrder() throws Exception {
        // After the descending sort the grid is C, B, A.
        PublishActivity publish = open(C + "@@" + A + "@@" + B);
        App.menu(publish, R.id.sort_dsc_button);
        publish = App.next(publish);
        View busy = publish.findViewById(R.id.busy_indicator);

        // Publish shows the busy indicator and a confirmation dialog; No must hide the indicator
        // again.
        publish.findViewById(R.id.publish_action_btn).performClick();
        assertEquals(View.VISIBLE, busy.getVisibility());
        App.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.GONE, busy.getVisibility());

        publish.findViewById(R.id.publish_action_btn).performClick();
        App.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, busy.getVisibility());

        // The last broadcast must be a media scan of a file in the folder above ".video". Its
        // video samples must equal those of C, B and A, in that order.
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Uri video = scans.get(scans.size() - 1).getData();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
        assertEquals(App.folder(""), new File(video.getPath()).getParentFile());
        List<Long> expected = new ArrayList<Long>();
        for (String clip : new String[] {C, B, A}) {
            expected.addAll(videoSampleSizes(new File(App.folder(".video"), clip)));
        }
        assertEquals(expected, videoSampleSizes(new File(video.getPath())));

        // This second Yes answers the preview offer, which must view the same joined file as mp4.
        App.press(AlertDialog.BUTTON_POSITIVE);
        Intent preview = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(video, preview.getData());
        assertEquals("video/mp4", preview.getType());
    }

    /**
     * Collects the size of every video sample in track order, so comparing the lists checks both
     * the content and the order of the joined clips.
     */
    private static List<Long> videoSampleSizes(File mp4) throws Exception {
        List<Long> sizes = new ArrayList<Long>();
        Movie movie = MovieCreator.build(mp4.getPath());
        for (Track track : movie.getTracks()) {
            if (track.getHandler().equals("vide")) {
                for (Sample sample : track.getSamples()) {
                    sizes.add(sample.getSize());
                }
            }
        }
        return sizes;
    }

    /** A listed clip missing on disk fails the join: no dialog, the failure is tracked, the indicator goes; a tap hides it too. */
    @Test
    public void failedJoinIsTrackedWithoutDialog() throws Exception {
        PublishActivity publish = open(A + "@@" + B + "@@" + C);
        // B is deleted after open(), so it is still listed when the join runs.
        new File(App.folder(".video"), B).delete();

        publish.findViewById(R.id.publish_action_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        App.press(AlertDialog.BUTTON_POSITIVE);

        // The confirmation is still the latest dialog, which shows that no result dialog was
        // opened.
        assertTrue(ShadowDialog.getLatestDialog() == confirm);
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("&ea=CAUGHT EXCEPTION in Publish Video Failed"));
        View busy = publish.findViewById(R.id.busy_indicator);
        assertEquals(View.GONE, busy.getVisibility());
        // Publish shows the indicator again, and tapping the indicator must hide it.
        publish.findViewById(R.id.publish_action_btn).performClick();
        assertEquals(View.VISIBLE, busy.getVisibility());
        busy.performClick();
        assertEquals(View.GONE, busy.getVisibility());
    }

    /** A tap plays the clip; Help opens the help screen. */
    @Test
    public void tapPlaysAndHelpOpensDemo() throws Exception {
        PublishActivity publish = open(A + "@@" + B);

        // Position 1 is B in ascending order.
        App.tap(publish, 1);
        Intent play = shadowOf(publish).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(App.folder(".video"), B)), play.getData());
        assertEquals("video/mp4", play.getType());

        App.menu(publish, R.id.help);
        DemoActivity demo = App.next(publish);
        assertNotNull(App.find(demo.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.help_text), TextView.class));
    }
}
