package com.melverio.onesecondvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Drives the app as a user would: from the launcher, through its screens' own views. */
final class App {

    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "OneSecondVideo/" + name);
    }

    /** Copies the named test clips (src/test/resources/clips) into a clip folder. */
    static void putClips(String folderName, String... clips) throws Exception {
        File dir = folder(folderName);
        dir.mkdirs();
        for (String clip : clips) {
            try (InputStream in = App.class.getResourceAsStream("/clips/" + clip)) {
                Files.copy(in, new File(dir, clip).toPath());
            }
        }
    }

    /** Starts the manifest's launcher activity and follows it to the screen it opens. */
    static DashboardActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return next(start(intent));
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // As on Android, an activity that finishes in onCreate is not started or resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        Activity activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on top. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The shown view of that type and text inside the given one, or null. */
    static View find(View view, String text, Class<? extends TextView> type) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)
                && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.video_thumbnail_grid);
    }

    static void tap(Activity activity, int position) {
        grid(activity).getChildAt(position).performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The clip names that the grid shows, in grid order. */
    static String shown(Activity activity) {
        Adapter adapter = grid(activity).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((File) adapter.getItem(i)).getName());
        }
        return names.toString();
    }
}
