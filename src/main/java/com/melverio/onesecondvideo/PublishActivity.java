/*
 * Shows the clips named in a "@@"-joined list stored in shared preferences as a grid of
 * thumbnails, lets the user pick one clip to remove or move, and joins all clips into one video.
 * onCreate splits and orders the list, makes the storage folders, and loads each thumbnail from a
 * PNG cache or builds it from the clip and caches it. The griditems array holds one state per
 * clip: 0 outside select mode, 1 unselected, 2 selected, 3 for other clips while a move is
 * pending. Remove, move and sort change the stored preferences and then restart this activity with
 * its own intent, so onCreate rebuilds all state from them.
 */
package com.melverio.onesecondvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melverio.onesecondvideo.adapter.ImageAdapter;
import com.melverio.onesecondvideo.common.AnalyticsApplication;
import com.melverio.onesecondvideo.common.AppendVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PublishActivity extends ActionBarActivity {

    private Tracker mTracker;
    private Bitmap bitmap;
    private File videoMediaFile;
    private File thumbnailMediaFile;
    private File thumbnailFile;
    private String path;
    private String fileName;
    /**
     * Folder names joined under external storage to reach the clip folder; onCreate overwrites the
     * second entry to match selfie mode.
     */
    private String[] videoSubDirectory = {
            "OneSecondVideo", ".video"};
    private String[] thumbnailSubDirectory = {
            "OneSecondVideo", ".thumbnail"};
    /**
     * Clip file names in display and join order; its indexes line up with griditems and
     * bmThumbnailList.
     */
    private String[] fileList;
    /**
     * One stream field reused in turn by each thumbnail write in onCreate.
     */
    private FileOutputStream out = null;
    private Bitmap[] bmThumbnailList;
    private ImageAdapter adapter;
    /**
     * Number of clips, set once in onCreate; it equals fileList.length.
     */
    private int selectedVideoCount = 0;
    /**
     * True while cells show selection icons; also mirrored to the "slectModeOn" preference.
     */
    private boolean slectModeOn = false;
    private boolean selfieModeOn = false;
    /**
     * True after a clip has been chosen for moving and before the target cell is tapped.
     */
    private boolean rearrangeModeOn = false;
    /**
     * Per-cell state indexed like fileList, with values 0 to 3.
     */
    public int[] griditems;

    private GridView gridview;
    /**
     * Holds at most one name, because updateSelectedVideo clears the list before each add.
     */
    private ArrayList<String> selectedVideoList = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu; each method here that calls menu.findItem needs it to be set.
     */
    private Menu menu;
    private ActionBar actionBar;
    private FloatingActionButton publishBtn;
    public SharedPreferences sharedPreferences;
    private LinearLayout busyIndicator;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        busyIndicator = (LinearLayout) findViewById(R.id.busy_indicator);

        sharedPreferences = getSharedPreferences("com.melverio.onesecondvideo", Context.MODE_PRIVATE);
        // Mode flags are reset on every start, including the self-restarts after sort, move and
        // remove, so select and rearrange mode always end there; "rearrange" is not reset here.
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();
        sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();
        sharedPreferences.edit().putBoolean("rearrangeModeOn", rearrangeModeOn).commit();
        String selectedVideoString = sharedPreferences.getString("selectedVideoString", "");
        selfieModeOn = sharedPreferences.getBoolean("selfieModeOn", false);

        //Expand string to array
        fileList = selectedVideoString.split("@@");
        //sorting video
        if (!sharedPreferences.getBoolean("rearrange", false)) {

            // Lexical sort by file name, used only while no manual order is kept; rearrangeVideo
            // sets "rearrange" so a moved order survives the restart.
            if (sharedPreferences.getBoolean("sort_asc", true)) {
                Arrays.sort(fileList);
            } else {
                Arrays.sort(fileList, Collections.reverseOrder());
            }

        }
        // Fewer than two clips cannot be joined into one video, so the stored list is cleared, the
        // dashboard is opened and this screen is closed.
        if (fileList == null || fileList.length < 2 || selectedVideoString.equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("selectedVideoString", "").commit();
            Intent intent = new Intent(PublishActivity.this, DashboardActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        selectedVideoCount = fileList.length;

        actionBar = getSupportActionBar();
        //make directory if not exists
        if (selfieModeOn) {
            // Selfie clips live in a separate folder; the entry is set in both branches because
            // the array is an instance field.
            videoSubDirectory[1] = ".selfieVideo";
        } else {
            videoSubDirectory[1] = ".video";
        }

        // The path grows one folder at a time, so each missing parent is made before its child;
        // after the loop videoMediaFile is the deepest folder.
        path = "" + Environment.getExternalStorageDirectory();
        for (int i = 0; i < videoSubDirectory.length; i++) {
            path += File.separator + videoSubDirectory[i];
            videoMediaFile = new File(path);
            if (!videoMediaFile.exists()) {
                videoMediaFile.mkdir();
            }
        }

        // Same walk for the thumbnail cache; thumbnailMediaFile ends as ".thumbnail" under
        // "OneSecondVideo".
        path = "" + Environment.getExternalStorageDirectory();
        for (int i = 0; i < thumbnailSubDirectory.length; i++) {
            path += File.separator + thumbnailSubDirectory[i];
            thumbnailMediaFile = new File(path);
            if (!thumbnailMediaFile.exists()) {
                thumbnailMediaFile.mkdir();
            }
        }

        bmThumbnailList = new Bitmap[selectedVideoCount];

        griditems = new int[fileList.length];

        for (int position = 0; position < selectedVideoCount; position++) {
            griditems[position] = 0;
            bitmap = null;
            // Cache name is the part before the first dot, so "clip.1.mp4" and "clip.mp4" both map
            // to "clip.png".
            fileName = fileList[position].split("\\.")[0];

            // Check if thumbnail exists in thumbnail directory
            thumbnailFile = new File(thumbnailMediaFile.getPath(), fileName + ".png");

            // A missing cache file throws FileNotFoundException, an IOException, which leaves
            // bitmap null and falls through to building one.
            try (FileInputStream in = new FileInputStream(thumbnailFile)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
                e.printStackTrace();
            }

            if (bitmap != null) {
                bmThumbnailList[position] = bitmap;
            } else {

                // Takes a frame from the clip, then extractThumbnail scales and center-crops it to
                // 256 by 256 pixels before caching.
                bitmap = ThumbnailUtils.createVideoThumbnail(videoMediaFile.getPath() + File.separator + fileList[position],
                        MediaStore.Images.Thumbnails.MINI_KIND);

                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 256, 256);

                bmThumbnailList[position] = bitmap;

                try {
                    // Writing the cache is best effort: a failure is sent to analytics without a
                    // toast, and the grid still uses the bitmap in memory.
                    out = new FileOutputStream(thumbnailMediaFile.getPath() + File.separator + fileName + ".png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                } catch (Exception e) {
                    handleException("FileOutputStream", false, e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        handleException("FileOutputStream close", false, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

        }

        // set up the grid view movie clip using custom UI
        gridview = (GridView) findViewById(R.id.video_thumbnail_grid);
        // The adapter receives this activity together with the clip folder, the names and the
        // thumbnails, all indexed alike.
        adapter = new ImageAdapter(this, videoMediaFile, fileList, bmThumbnailList);
        gridview.setAdapter(adapter);

        publishBtn = (FloatingActionButton) findViewById(R.id.publish_action_btn);
        // The button only opens the confirmation dialog; publishVideo runs from its positive
        // button.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPublish();
            }
        });

        // Used for a short buzz when publishing starts.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // change action bar background
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFFFF")));
        actionBar.setElevation(0);

        // change action bar text color
        setActionBarTitle("default");

        //setting up exception handler
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Replaces the default handler for all threads of the process; it is set again on
                // each onCreate.
                handleUncaughtException(thread, e);
            }
        });

        //tracker implementation
        sendTracker("Publish Screen", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the cells so they reflect the current griditems values after returning from
        // another screen.
        gridview.invalidateViews();
        setActionBarTitle("default");
    }

    /**
     * "default", in any letter case, maps to the publish string; any other text is shown as given.
     */
    public void setActionBarTitle(String title) {

        Spannable text;

        if (title.equalsIgnoreCase("default")) {
            text = new SpannableString(this.getResources().getString(R.string.publish));
        } else {
            text = new SpannableString(title);
        }

        // Colours the whole title, from index 0 to its length.
        text.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.secondary_text)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish, menu);
        this.menu = menu;
        // Only the button that switches to the opposite order is shown, so with ascending stored
        // only the descending button appears.
        if (sharedPreferences.getBoolean("sort_asc", true)) {

            menu.findItem(R.id.sort_asc_button).setVisible(false);
            menu.findItem(R.id.sort_dsc_button).setVisible(true);

        } else {
            menu.findItem(R.id.sort_asc_button).setVisible(true);
            menu.findItem(R.id.sort_dsc_button).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int id = item.getItemId();

        // The select and cancel buttons both call toggleSelectMode, which flips the mode whichever
        // state it is in.
        if (id == R.id.select_button) {
            toggleSelectMode();
        } else if (id == R.id.sort_dsc_button) {
            sortAscending(false);
        } else if (id == R.id.sort_asc_button) {
            sortAscending(true);
        } else if (id == R.id.cancel_button) {
            toggleSelectMode();
        } else if (id == R.id.rearrange_button) {
            rearrangeVideo();
        } else if (id == R.id.delete_button) {
            removeSelectedVideo();
        } else if (id == R.id.help) {
            navigateToDemoScreen();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void navigateToDemoScreen() {
        // Records this screen as the origin before the demo screen opens.
        sharedPreferences.edit().putString("navFrom", "Publish").commit();

        //tracker implementation
        sendTracker("Publish Screen", "Launch Info");

        Intent intent = new Intent(PublishActivity.this, DemoActivity.class);
        startActivity(intent);
    }

    /**
     * Storing the order and clearing "rearrange" makes the restarted onCreate sort again, which
     * drops any manual order.
     */
    public void sortAscending(boolean sortAsc) {
        if (sortAsc) {
            sharedPreferences.edit().putBoolean("sort_asc", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("sort_asc", false).commit();
        }
        sharedPreferences.edit().putBoolean("rearrange", false).commit();
        // Restarts with the same intent and no transition animation so the grid is rebuilt in the
        // new order.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void confirmPublish() {
        // The indicator is shown before the dialog; the cancel button hides it, and publishVideo
        // hides it when it ends.
        addBusyIndicator();
        new AlertDialog.Builder(PublishActivity.this)
                .setTitle(R.string.publish_conform_msg)
                .setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        publishVideo();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeBusyIndicator();
                    }
                })
                .show();
    }

    /**
     * Clips are joined in the current fileList order, which is the order shown in the grid. An
     * empty result means the join failed, and then no result dialog is shown. Either way the busy
     * indicator is removed.
     */
    public void publishVideo() {
        // Runs from the dialog click, so the join below completes before this method returns.
        vibrator.vibrate(50);
        String video = "";
        try {
            // An IOException leaves video empty, which skips the dialog and broadcast below.
            video = new AppendVideo(fileList, videoMediaFile).appendVideo();

            //tracker implementation
            sendTracker("Publish Screen", "Publish Video Success");

        } catch (IOException e) {
            handleException("Publish Video Failed", false, e.getMessage());
            e.printStackTrace();
        }
        if (!video.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this);
            // Effectively final copy, needed because the anonymous listener captures it.
            final String finalVideo = video;
            builder.setTitle(R.string.video_created_text)
                    .setPositiveButton(R.string.preview, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(finalVideo);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                            intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();

            // Asks the media scanner to index the new file so it appears in media apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(finalVideo);
            intent.setData(Uri.fromFile(file));

            sendBroadcast(intent);
        }
        removeBusyIndicator();
    }

    /**
     * Clears the stored flags, the icons and the list, then puts every cell back in state 1, or in
     * state 0 outside select mode.
     */
    public void deselectAllVideos() {
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", true).commit();
        toggleAllSelectIcons(false);
        selectedVideoList.clear();
        // updateSelectedVideo acts only in select mode, so outside it this loop only writes cell
        // states.
        int len = fileList.length;
        for (int i = 0; i < len; ++i) {
            updateSelectedVideo(false, i);
            setGridItemState(i, slectModeOn ? 1 : 0);
        }
    }

    /**
     * Needs exactly one selected clip. For 4 clips with index 1 selected, griditems becomes {3, 2,
     * 3, 3}: the chosen cell keeps state 2, every other cell turns to 3.
     */
    public void rearrangeVideo() {

        int videoCount = selectedVideoList.size();
        if (videoCount == 1) {
            rearrangeModeOn = true;
            int selectedVideoIndex = Arrays.asList(fileList).indexOf(selectedVideoList.get(0));
            sharedPreferences.edit().putBoolean("rearrangeModeOn", rearrangeModeOn).commit();
            // Keeps the stored order unsorted after the move and restart.
            sharedPreferences.edit().putBoolean("rearrange", true).commit();
            // Hidden so a second move cannot start while one is pending.
            menu.findItem(R.id.rearrange_button).setVisible(false);

            for (int position = 0; position < griditems.length; position++) {
                if(position!=selectedVideoIndex){
                    setGridItemState(position, 3);
                }
            }

            gridview.invalidateViews();
        }


    }

    /**
     * With hide true, overlays appear on state-3 cells other than index; with hide false, overlays
     * are hidden on cells not in state 3. Other cells keep their overlay as is. The child index k
     * is used directly as the griditems index.
     */
    public void overlayVideoThumbnails(boolean hide, int index) {

        /* iterate and get details of grid items */
        int size = gridview.getChildCount();
        for (int k = 0; k < size; k++) {
            ViewGroup gridChild = (ViewGroup) gridview.getChildAt(k);
            TextView overlay = (TextView) gridChild.findViewById(R.id.overlay);

            if(overlay != null){
                if (k != index && hide && griditems[k] == 3) {
                    overlay.setVisibility(View.VISIBLE);
                } else if (!hide && griditems[k] != 3) {
                    overlay.setVisibility(View.GONE);
                }
            }

        }
    }

    public void swapVideo(int position){

        if (selectedVideoList.size() == 1) {

            int swapperPosition = Arrays.asList(fileList).indexOf(selectedVideoList.get(0));
            String selectedVideoString =  "";

            if (swapperPosition != position) {

                rearrangeModeOn = false;
                // Mode ends before the restart, and onCreate resets it in preferences anyway.
                sharedPreferences.edit().putBoolean("rearrangeModeOn", rearrangeModeOn).commit();

                if(position < swapperPosition){
                    for (int i=0; i < fileList.length; i++){

                        if(i>=position && i <=swapperPosition){

                            if(i == position){
                                // The separator is added before every name except the first one
                                // written.
                                selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[swapperPosition] : "@@"+fileList[swapperPosition];
                            }else if(i > position && i <= swapperPosition){
                                selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[i-1] : "@@"+fileList[i-1];
                            }

                        }else{
                            selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[i] : "@@"+fileList[i];
                        }

                    }

                }else if(position > swapperPosition){
                    for (int i=0; i < fileList.length; i++){

                        if(i>=swapperPosition && i<=position){

                            if(i == position){
                                selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[swapperPosition] : "@@"+fileList[swapperPosition];
                            }else if(i >= swapperPosition && i< position){
                                selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[i+1] : "@@"+fileList[i+1];
                            }

                        }else{
                            selectedVideoString += (selectedVideoString.equalsIgnoreCase("") )? fileList[i] : "@@"+fileList[i];
                        }

                    }

                }

                // "rearrange" stays true, so the restarted onCreate keeps this order instead of
                // sorting.
                sharedPreferences.edit().putString("selectedVideoString", selectedVideoString).commit();

                Intent intent = getIntent();
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);

            }

        }

    }

    /**
     * Only changes the icons of child views that currently exist, and only in select mode.
     */
    public void toggleAllSelectIcons(boolean selectAll) {
        if (slectModeOn) {
            /* iterate and get details of grid items */
            int size = gridview.getChildCount();
            for (int k = 0; k < size; k++) {
                ViewGroup gridChild = (ViewGroup) gridview.getChildAt(k);
                ImageView selectIcon = (ImageView) gridChild.findViewById(R.id.selected_icon);
                if (selectIcon != null) {
                    if (selectAll) {
                        selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                    } else {
                        selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                    }
                }
            }
        }
    }

    /**
     * Swaps the icons on existing child views, then resets every cell to 1 or 0, which clears any
     * state 2 or 3 marks.
     */
    private void makeSelectIconsVisible(boolean visible) {
        /* iterate and get details of grid items */
        int size = gridview.getChildCount();
        for (int k = 0; k < size; k++) {
            ViewGroup gridChild = (ViewGroup) gridview.getChildAt(k);
            ImageView selectIcon = (ImageView) gridChild.findViewById(R.id.selected_icon);
            ImageView videoIcon = (ImageView) gridChild.findViewById(R.id.video_icon);
            if (selectIcon != null) {
                if (visible) {
                    selectIcon.setVisibility(View.VISIBLE);
                    // Here videoIcon is used without a null check, so the layout must hold it
                    // whenever it holds the select icon.
                    videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.video));
                } else {
                    selectIcon.setVisibility(View.GONE);
                    videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.videomode));
                }
            }
        }
        for (int position = 0; position < griditems.length; position++) {
            if (visible) {
                setGridItemState(position, 1);
            } else {
                setGridItemState(position, 0);
            }
        }
    }

    /**
     * Single select: adding replaces any earlier choice, resets every cell to 1 and marks the
     * chosen one 2; removing resets every cell to 1. Outside select mode nothing changes.
     */
    public void updateSelectedVideo(boolean add, int position) {
        if (slectModeOn) {

            if (add) {
                selectedVideoList.clear();
                selectedVideoList.add(fileList[position]);
                for (int i = 0; i < griditems.length; i++) {
                    setGridItemState(i, 1);
                }
                setGridItemState(position, 2);
            } else {
                selectedVideoList.remove(fileList[position]);
                for (int i = 0; i < griditems.length; i++) {
                    setGridItemState(i, 1);
                }
            }

            refreshViewWithSelectedVideoCount();
        }
    }

    public void refreshViewWithSelectedVideoCount() {
        if (!slectModeOn) {
            // deselectAllVideos calls updateSelectedVideo, which does nothing here since select
            // mode is off, so this call does not recurse.
            deselectAllVideos();
            menu.findItem(R.id.delete_button).setVisible(false);
            menu.findItem(R.id.rearrange_button).setVisible(false);
            selectedVideoList.clear();
        } else {
            // Overridden by the count check just below, which decides the final visibility.
            menu.findItem(R.id.rearrange_button).setVisible(true);
            int count = selectedVideoList.size();
            if (count < 1) {
                menu.findItem(R.id.delete_button).setVisible(false);
                menu.findItem(R.id.rearrange_button).setVisible(false);
            } else {
                menu.findItem(R.id.delete_button).setVisible(true);
                menu.findItem(R.id.rearrange_button).setVisible(true);
            }
        }
    }

    public void removeSelectedVideo() {

        // Acts on the first selected name, which is the only one since selection holds at most
        // one.
        int videoCount = selectedVideoList.size();
        if (videoCount > 0) {
            new AlertDialog.Builder(PublishActivity.this)
                    .setTitle(R.string.confirm_remove_text)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Rebuilds the list without that index; for {a, b, c} with b selected
                            // the stored string becomes "a@@c". If one clip is left, the restarted
                            // onCreate clears the list and opens the dashboard.
                            int removePosition = Arrays.asList(fileList).indexOf(selectedVideoList.get(0));
                            String selectedVideoString =  "";

                            for (int i=0; i < fileList.length; i++){

                                if(i != removePosition) {
                                    selectedVideoString += (selectedVideoString.equalsIgnoreCase("")) ? fileList[i] : "@@" + fileList[i];
                                }
                            }

                            sharedPreferences.edit().putString("selectedVideoString", selectedVideoString).commit();

                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    public void playVideo(int position) {
        // position indexes fileList, so it must be below count.
        int count = fileList.length;
        if (count > 0) {
            File file = new File(videoMediaFile.getPath() + "/" + fileList[position]);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            intent.setDataAndType(Uri.fromFile(file), "video/mp4");
            startActivity(intent);
        }
    }

    public void toggleSelectMode() {
        if (slectModeOn) {
            slectModeOn = false;
            // Leaving select mode resets every cell to 0, hides overlays and ends any pending move
            // before the menu is restored.
            makeSelectIconsVisible(false);
            sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();
            overlayVideoThumbnails(false, 0);
            rearrangeModeOn = false;
            sharedPreferences.edit().putBoolean("rearrangeModeOn", rearrangeModeOn).commit();
            menu.findItem(R.id.select_button).setVisible(true);
            menu.findItem(R.id.cancel_button).setVisible(false);
            menu.findItem(R.id.rearrange_button).setVisible(false);
            menu.findItem(R.id.delete_button).setVisible(false);
            // Restores the one sort button that matches the stored order, as onCreateOptionsMenu
            // does.
            if (sharedPreferences.getBoolean("sort_asc", true)) {
                menu.findItem(R.id.sort_dsc_button).setVisible(true);
                menu.findItem(R.id.sort_asc_button).setVisible(false);
            } else {
                menu.findItem(R.id.sort_dsc_button).setVisible(false);
                menu.findItem(R.id.sort_asc_button).setVisible(true);
            }
            setActionBarTitle("default");
        } else {
            // Set before toggleAllSelectIcons, which acts only while select mode is on.
            slectModeOn = true;
            makeSelectIconsVisible(true);
            toggleAllSelectIcons(false);
            sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();
            menu.findItem(R.id.select_button).setVisible(false);
            menu.findItem(R.id.sort_dsc_button).setVisible(false);
            menu.findItem(R.id.sort_asc_button).setVisible(false);
            menu.findItem(R.id.cancel_button).setVisible(true);
        }
        refreshViewWithSelectedVideoCount();
    }

    /**
     * No bounds check: position must be below fileList.length.
     */
    public int getGridItemState(int position) {
        return griditems[position];
    }

    public void setGridItemState(int position, int state) {
        griditems[position] = state;
    }

    /**
     * An empty action sends a screen view; any other text is sent as an event in category
     * "Action". Advertising ID collection is enabled on every call.
     */
    public void sendTracker(String screen, String action) {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Set the screen name.
        mTracker.setScreenName(screen);

        // Enable Advertising Features.
        mTracker.enableAdvertisingIdCollection(true);

        // Send a screen view.
        if (action.equalsIgnoreCase("")) {
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            // Build and send an Action hit.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(action)
                    .build());
        }
    }

    public void removeBusyIndicator() {
        busyIndicator.setVisibility(View.GONE);
    }

    public void handleRemoveBusyIndicator(View view) {
        removeBusyIndicator();
    }

    public void addBusyIndicator() {
        busyIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * The shown callers all pass false, so these failures only reach analytics.
     */
    private void handleException(String method, boolean showToast, String message) {
        sendTracker("Publish Screen", "CAUGHT EXCEPTION in " + method + " - " + message);
        if (showToast) {
            Toast.makeText(PublishActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a toast and reports the message, then starts the camera screen and ends the process
     * with exit code 1.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        Toast.makeText(PublishActivity.this, R.string.uncaughtExceptionMsg, Toast.LENGTH_SHORT).show();
        sendTracker("Publish Screen", "UNCAUGHT EXCEPTION - " + e.getMessage());
        // terminate application
        e.printStackTrace();
        restartMainActivity();
        System.exit(1);
    }

    private void restartMainActivity() {
        // Finishes this screen before starting the camera screen.
        Intent intent = new Intent(PublishActivity.this, CameraActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Clears the selection flags and the stored selection set, then drops references to
     * thumbnails, files, views and lists held by this screen.
     */
    private void flushAllResorces(){
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();
        sharedPreferences.edit().putStringSet("selectedVideoList", null).commit();

        bitmap = null;
        videoMediaFile = null;
        thumbnailMediaFile = null;
        thumbnailFile = null;
        out = null;
        bmThumbnailList = null;
        gridview = null;
        selectedVideoList = null;
        adapter = null;
        vibrator = null;
    }
}
