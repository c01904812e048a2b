/*
 * Shows the recorded clips as a grid of thumbnails and lets the user filter them by recording
 * date, select several, delete them, or pass them to the publish screen. onCreate lists the video
 * folder for the stored camera mode, counts clips per date key, applies any date filter saved in
 * shared preferences, and loads or generates a PNG thumbnail for each clip before handing fileList
 * and the thumbnails to ImageAdapter. Selection state is kept in step across selectedVideoList,
 * griditems and shared-preference flags. Mode changes, filter changes and deletions take effect by
 * finishing and relaunching the activity.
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
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.melverio.onesecondvideo.adapter.ImageAdapter;
import com.melverio.onesecondvideo.common.AnalyticsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DashboardActivity extends ActionBarActivity {

    private Menu menu;
    /**
     * Reused for both folders: first built up to the video folder, then reset and rebuilt for the
     * thumbnail folder.
     */
    private String path;
    private GridView gridview;
    private Bitmap bitmap;
    private File videoMediaFile;
    private File thumbnailMediaFile;
    private File thumbnailFile;
    private String fileName;
    /**
     * Names of the clips shown after any saved date filter; the grid, griditems and
     * bmThumbnailList all index into it.
     */
    private String[] fileList;
    private MaterialCalendarView calendar;
    private FloatingActionButton nextBtn;
    private ActionBar actionBar;
    private TextView filterVideoCount;
    private LinearLayout filterOverlay;

    private Tracker mTracker;

    public SharedPreferences sharedPreferences;

    /**
     * Folder levels under external storage; onCreate overwrites the second entry with .selfieVideo
     * or .video depending on the stored camera mode.
     */
    private String []videoSubDirectory = new String[] {"OneSecondVideo", ".video"};
    private String []thumbnailSubDirectory = new String[] {"OneSecondVideo", ".thumbnail"};
    /**
     * Shared stream field for thumbnail writes; it is closed in the finally block after each
     * write.
     */
    private FileOutputStream out = null;

    private boolean selectAllEnabled = false;
    /**
     * True while the grid is in multi-select mode; onCreate and onResume write its value to shared
     * preferences under the same key.
     */
    private boolean slectModeOn = false;
    private boolean selfieModeOn = false;

    private int filterResultCount = 0;
    /**
     * Date keys picked in the calendar that have at least one clip, joined with "@@"; applyFilter
     * saves this as the filter.
     */
    private String filterResult = "";

    // list to hold the videos those are selected
    private ArrayList<String> selectedVideoList = new ArrayList<String>();
    /**
     * Parallel to fileList and sized from it in onCreate; the select methods write it and
     * getGridItemState reads it back.
     */
    public int[] griditems;

    /**
     * Clip count per yyyyMMdd date key, built from every file in the folder before the filter is
     * applied, so calendar counts ignore the current filter.
     */
    private HashMap<String, Integer> groupedVideosCount = new HashMap<>();

    private Bitmap[] bmThumbnailList;
    /**
     * Calendar bounds, taken from the last and first names in the reverse-sorted file list.
     */
    private Date minDate;
    private Date maxDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);


        sharedPreferences = getSharedPreferences("com.melverio.onesecondvideo", Context.MODE_PRIVATE);

        // double valued flags which prevents the un necessary overwriting of other page variables and grid cell click events
        // setting the flag to false in all fresh load
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();
        // Stores the field's initial value, which is false on a new instance, and clears the
        // serialized selection so nothing carries over from an earlier instance.
        sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();
        sharedPreferences.edit().putString("selectedVideoListStringified", "").commit();

        // The camera mode persists across relaunches; toggleMode writes it before relaunching, and
        // the video subfolder chosen below depends on it.
        selfieModeOn = sharedPreferences.getBoolean("selfieModeOn", false);
        if (selfieModeOn) {
            videoSubDirectory[1] = ".selfieVideo";
        } else {
            videoSubDirectory[1] = ".video";
        }

        // build the video directory path inside the external storage
        path = "" + Environment.getExternalStorageDirectory();

        // File.mkdir creates only one level, so each level is appended and created in turn; after
        // the loop videoMediaFile points at the deepest folder.
        for (int i = 0; i < videoSubDirectory.length; i++) {
            path += (File.separator + videoSubDirectory[i]);
            // create a file instance of the video directory
            videoMediaFile = new File(path);

            // if video folder is not present, then create a new folder inside the storage
            if (!videoMediaFile.exists())
                videoMediaFile.mkdir();
        }

        // File.list returns null when the path is not a readable directory, which is treated here
        // as an empty folder.
        String[] tempfileList = videoMediaFile.list();
        if (tempfileList == null) {
            tempfileList = new String[0];
        }

        // sort the filelist, so that the latest video will be shown on top
        Arrays.sort(tempfileList, Collections.reverseOrder());

        // group videos by date and count
        String key = "";
        int count = 0;
        // Each name is cut at its first '.' and then its first '_', and the first seven characters
        // are dropped; what remains must begin with eight digits read as year, month and day, so a
        // shorter name throws here.
        for (int i = 0; i < tempfileList.length; i++) {
            String tempFileName = tempfileList[i].split("\\.")[0];
            tempFileName = tempFileName.split("_")[0].substring(7);
            // Counting relies on the sort placing names with the same key next to each other; if a
            // key reappears after a different one, its count restarts at 1 and overwrites the
            // earlier total. For example, three adjacent names with one key store 1, then 2, then
            // 3.
            if(key.equalsIgnoreCase(tempFileName)){
                count++;
            }else{
                count = 1;
            }

            groupedVideosCount.put(tempFileName, count);
            key = tempFileName;

            // Reverse order puts the greatest name first and the smallest last, so these become
            // the calendar's upper and lower bounds; the deprecated Date(String) constructor
            // parses the assembled yyyy/MM/dd text.
            if(i==0){
                maxDate = new Date(key.substring(0,4) + "/" + key.substring(4,6) + "/" + key.substring(6,8));
            }else if(i == tempfileList.length-1){
                minDate = new Date(key.substring(0,4) + "/" + key.substring(4,6) + "/" + key.substring(6,8));
            }
        }

        // Reset so the thumbnail path is built from the storage root instead of being appended to
        // the video folder path.
        path = "" + Environment.getExternalStorageDirectory();

        for (int i = 0; i < thumbnailSubDirectory.length; i++) {
            path += (File.separator + thumbnailSubDirectory[i]);
            // create a file instance of the thumbnail directory images and then check "file" exists or not
            thumbnailMediaFile = new File(path);

            // if thumbnail folder is not present, then create a new folder inside the storage
            if (!thumbnailMediaFile.exists())
                thumbnailMediaFile.mkdir();
        }

        // apply the stored date filter, if any, to the list of video files
        if(sharedPreferences.getString("filterResult", "").equalsIgnoreCase("")) {
            // With no saved filter, every clip in the folder is shown.
            fileList = tempfileList;
        }else{
            // The saved filter is a list of date keys joined with "@@"; a clip is kept when its
            // date key, derived as above, equals any of them, and the reverse-sorted order is
            // preserved.
            String[] filters = sharedPreferences.getString("filterResult", "").split("@@");
            String fileListString = "";
            for (int i = 0; i < tempfileList.length; i++) {
                String tempFileName = tempfileList[i].split("\\.")[0];
                tempFileName = tempFileName.split("_")[0].substring(7);
                for (int j = 0; j < filters.length; j++) {
                    if (tempFileName.equalsIgnoreCase(filters[j])) {
                        fileListString += (fileListString.equalsIgnoreCase("") ? tempfileList[i] : "@@" + tempfileList[i]);
                        break;
                    }
                }
            }
            // Splitting an empty string would yield one empty element, so no matches give a
            // zero-length array instead.
            fileList = fileListString.equalsIgnoreCase("") ? new String[0] : fileListString.split("@@");
        }

        // videos might be already converted. So get the thumbnails and store it in our memory
        bmThumbnailList = new Bitmap[fileList.length];
        // Both arrays share indexes with fileList, so they must be rebuilt whenever fileList
        // changes.
        griditems = new int[fileList.length];

        for (int i = 0, len = fileList.length; i < len; i++) {
            // initially all the grid items were non selected
            griditems[i] = 0;
            // the file is already present, fetch the thumbnail of the image from the thumbnail Directory
            // create the file instance which needs to be analysed to find and return and return thumbnail object for the list
            bitmap = null;
            // The thumbnail name is the clip name up to its first '.', plus .png.
            fileName = fileList[i].split("\\.")[0];
            thumbnailFile = new File(thumbnailMediaFile.getPath(),fileName+".png");
            // A missing PNG raises FileNotFoundException, leaving bitmap null so the thumbnail is
            // generated from the video below.
            try (FileInputStream in = new FileInputStream(thumbnailFile)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
                e.printStackTrace();
            }

            if(bitmap!=null){
                bmThumbnailList[i]= bitmap;
            }else{
                // The thumbnail is NOT present and needs to be created
                // thumbnail is not present
                // create a file which has to be analysed to find the thumbnail
                bitmap = ThumbnailUtils.createVideoThumbnail(videoMediaFile.getPath() + File.separator + fileList[i], MediaStore.Images.Thumbnails.MINI_KIND);

                // 256 x 256 thumbnail
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 256, 256);

                // add the thumbnail to the memory
                bmThumbnailList[i]= bitmap;

                // store png file to the persistance memory thumbnail location
                try {
                    // Caches the generated thumbnail so later launches decode the PNG instead of
                    // reading the video again; PNG is lossless, so the quality argument has no
                    // effect.
                    out = new FileOutputStream(thumbnailMediaFile.getPath() + File.separator + fileName+".png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    // Write failures are reported to analytics without a toast, and the in-memory
                    // thumbnail is still used for this launch.
                    handleException("FileOutputStream", false, e.getMessage());
                    e.printStackTrace();
                }finally{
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


        gridview = (GridView) findViewById(R.id.video_thumbnail_grid);
        // The adapter receives the same fileList and thumbnail array, so grid position i is clip
        // fileList[i].
        gridview.setAdapter(new ImageAdapter(this, videoMediaFile, fileList, bmThumbnailList));

        nextBtn = (FloatingActionButton) findViewById(R.id.next_action_btn);
        filterVideoCount = (TextView) findViewById(R.id.filter_video_count);
        filterOverlay = (LinearLayout) findViewById(R.id.filter_overlay);

        calendar = (MaterialCalendarView) findViewById(R.id.calendarView);
        calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        // Limits selectable days to the span between the oldest and newest clip.
        calendar.state().edit().setMinimumDate(minDate).setMaximumDate(maxDate).commit();

        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean b) {
                // The whole selection is re-read on each change, so the count and filterResult
                // reflect every selected day, not only the one just toggled.
                List<CalendarDay> calendarDays = materialCalendarView.getSelectedDates();
                filterResultCount = 0;
                filterResult = "";
                for (int i = 0; i < calendarDays.size(); i++) {
                    // Builds the same yyyyMMdd key used in groupedVideosCount; CalendarDay months
                    // are zero-based, hence the plus one, and both parts are zero-padded, so month
                    // index 0 and day 5 become 01 and 05.
                    String date = calendarDays.get(i).getYear() + String.format("%02d", (calendarDays.get(i).getMonth() + 1)) + String.format("%02d", calendarDays.get(i).getDay());
                    // Days without clips have no map entry and are left out of both the count and
                    // the filter string.
                    if (groupedVideosCount.get(date) != null) {
                        // add the values
                        filterResultCount += groupedVideosCount.get(date);
                        filterResult += (filterResult.equalsIgnoreCase("") ? date : "@@" + date);
                    }
                }
                filterVideoCount.setText("Video count : " + filterResultCount);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPublishVideo();
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFFFF")));
        actionBar.setElevation(0);
        // The literal "default" is a sentinel that setActionBarTitle maps to the preview string.
        setActionBarTitle("default");

        // Installed as the default handler for every thread in the process, so any uncaught
        // exception shows a toast, is reported, reopens the camera screen and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        // send the tracker to analytics console
        sendTracker("Preview Screen", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // make sure the grid get updated in all cases
        gridview.invalidateViews();
        setActionBarTitle("default");

        // The same selection flags as in onCreate are reset on every resume, so returning from
        // another screen starts with no stored selection.
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();
        sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();
        sharedPreferences.edit().putString("selectedVideoListStringified", "").commit();

    }

    /**
     * Colours the whole title with the secondary text colour; the literal "default" shows the
     * preview string instead of the given text.
     */
    public void setActionBarTitle(String title) {
        Spannable span;
        if (title.equalsIgnoreCase("default")) {
            span = new SpannableString(getResources().getString(R.string.preview));
        } else {
            span = new SpannableString(title);
        }
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(span);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // Kept so the selection and mode methods can change item visibility later; those methods
        // throw if they run before the menu exists.
        this.menu = menu;
        // Only one of the front and rear camera items is visible at a time, matching the stored
        // mode.
        if (selfieModeOn) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.camera_front_dark));
            menu.findItem(R.id.front_cam_button).setVisible(false);
            menu.findItem(R.id.rear_cam_button).setVisible(true);
        } else {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.camera_rear_dark));
            menu.findItem(R.id.front_cam_button).setVisible(true);
            menu.findItem(R.id.rear_cam_button).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.delete_button) {
            deleteSelectedVideo();
            return true;
        }else if(id == R.id.select_button) {
            // The select and cancel items both flip select mode, and the mode, front and rear
            // camera items all call toggleMode.
            toggleSelectMode();
            return true;
        }else if(id == R.id.select_all_button) {
            toggleSelectAll();
            return true;
        }else if(id == R.id.filter_button) {
            filterOn();
            return true;
        }else if(id == R.id.cancel_button) {
            toggleSelectMode();
            return true;
        }else if(id == R.id.deselect_all_button) {
            deselectAllVideos();
            return true;
        }else if(id == R.id.help) {
            navigateToDemoScreen();
            return true;
        }else if(id == R.id.mode_button) {
            toggleMode();
            return true;
        }else if(id == R.id.front_cam_button) {
            toggleMode();
            return true;
        }else if(id == R.id.rear_cam_button) {
            toggleMode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records in shared preferences that the demo screen was opened from here, reports the event,
     * then opens it.
     */
    public void navigateToDemoScreen() {
        //send the tracker to analytics console
        sharedPreferences.edit().putString("navFrom", "Dashboard").commit();
        sendTracker("Dashboard Screen", "Launch Info");
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
    }

    /**
     * Flips and persists the camera mode, then relaunches the activity with its own intent so
     * onCreate reads the other video folder; the new instance rebuilds its menu through
     * onCreateOptionsMenu.
     */
    public void toggleMode() {
        if (selfieModeOn) {
            selfieModeOn = false;
            sharedPreferences.edit().putBoolean("selfieModeOn", false).commit();
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.camera_front_dark));
            menu.findItem(R.id.front_cam_button).setVisible(true);
            menu.findItem(R.id.rear_cam_button).setVisible(false);
        } else {
            selfieModeOn = true;
            sharedPreferences.edit().putBoolean("selfieModeOn", true).commit();
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.camera_rear_dark));
            menu.findItem(R.id.front_cam_button).setVisible(false);
            menu.findItem(R.id.rear_cam_button).setVisible(true);
        }
        finish();
        startActivity(getIntent());
    }

    /**
     * Swaps the grid for the calendar overlay; applyFilter or filterOff leaves this state by
     * relaunching the activity.
     */
    public void filterOn(){
        actionBar.hide();
        filterOverlay.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        gridview.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses filterResult and filterResultCount already computed by the calendar listener; the View
     * argument is not used.
     */
    public void applyFilter(View v){
        List<CalendarDay> data = calendar.getSelectedDates();
        // The filter is saved only when at least one day is picked and those days hold at least
        // one video.
        if(data.size()<1) {
            Toast.makeText(this, R.string.filter_no_select_msg, Toast.LENGTH_SHORT).show();
        }else if(filterResultCount<1) {
            Toast.makeText(this, R.string.filter_no_video_msg, Toast.LENGTH_SHORT).show();
        }else{
            // The relaunched instance reads this key in onCreate and shows only clips from these
            // days.
            sharedPreferences.edit().putString("filterResult", filterResult).commit();
            restartCurrentActivity();
        }
    }

    /**
     * Clears the saved filter so the relaunched activity lists every clip.
     */
    public void filterOff(View v){
        sharedPreferences.edit().putString("filterResult", "").commit();
        restartCurrentActivity();
    }

    /**
     * Requires select mode and at least two chosen clips; otherwise only a toast is shown.
     */
    public void navigateToPublishVideo() {
        int count = selectedVideoList.size();
        String selectedVideoString = "";
        if(!slectModeOn || count <= 1){
            Toast.makeText(this, R.string.select_two_video_text, Toast.LENGTH_SHORT).show();
        }else{
            // Sorted in reverse name order, as in the grid, then joined with "@@"; the selection
            // goes to PublishActivity through shared preferences, not through the intent.
            Collections.sort(selectedVideoList, Collections.reverseOrder());
            for (int i = 0; i < count; i++) {
                selectedVideoString += (selectedVideoString.equalsIgnoreCase("") ? selectedVideoList.get(i) : "@@" + selectedVideoList.get(i));
            }
            // store the valid selected video to shared preference
            sharedPreferences.edit().putString("selectedVideoString", selectedVideoString).commit();
            sharedPreferences.edit().putBoolean("sort_asc", true).commit();
            sharedPreferences.edit().putBoolean("rearrange", false).commit();

            Intent intent = new Intent(this, PublishActivity.class);
            startActivity(intent);
        }
    }

    // Method definition to pick and select all videos from the gallery display
    public void selectAllVideos() {

        // set the sharePreference
        sharedPreferences.edit().putBoolean("selectAll", true).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();

        // toggle the select all menu
        menu.findItem(R.id.select_all_button).setVisible(false);
        menu.findItem(R.id.deselect_all_button).setVisible(true);
        // set the select Icons in the grid view to be selected from unselected
        toggleAllSelectIcons(true);
        // clear the old set
        selectedVideoList.clear();

        // The list is cleared first because updateSelectedVideo adds without checking for
        // duplicates; that method changes nothing outside select mode, which toggleSelectAll turns
        // on before calling here, and each call refreshes the title with the running count.
        for (int i = 0, len = fileList.length; i < len; i++) {
            // add video to the selected list and set its state to 2 (selected)
            updateSelectedVideo(true, i);
            // Sets state 2 for every position, including cells that are off screen and not reached
            // by toggleAllSelectIcons.
            setGridItemState(i, 2);
        }
    }

    // Method definition to pick and unselect all videos from the gallery display
    public void deselectAllVideos() {

        // set the sharePreference
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", true).commit();
        // Resetting this makes the next toggleSelectAll press select everything again.
        selectAllEnabled = false;

        // toggle the select all menu
        menu.findItem(R.id.select_all_button).setVisible(true);
        menu.findItem(R.id.deselect_all_button).setVisible(false);
        // set the select Icons in the grid view to be unselected
        toggleAllSelectIcons(false);
        // clear the old set
        selectedVideoList.clear();

        // Each pass calls updateSelectedVideo, which in select mode refreshes the title and menu,
        // so after the loop the title reads zero selected and the delete item is hidden.
        for (int i = 0, len = fileList.length; i < len; i++) {
            // remove video from the selected list and set its state to 1 (unselected), or to 0
            // (not selectable) outside select mode
            updateSelectedVideo(false, i);
            setGridItemState(i, slectModeOn ? 1 : 0);
        }


    }

    /**
     * selectAllEnabled records which way the next press goes; select mode is switched on first
     * because updateSelectedVideo ignores changes outside it.
     */
    public void toggleSelectAll(){
        if(selectAllEnabled){
            selectAllEnabled = false;
            deselectAllVideos();
        }else {
            selectAllEnabled = true;
            if(!slectModeOn) {
                toggleSelectMode();
            }
            selectAllVideos();
        }
    }

    // display select and unselect thumbnail
    public void toggleAllSelectIcons(boolean selectAll){
        // Only views currently attached to the grid are changed; cells scrolled out of view keep
        // their state only in griditems.
        if(slectModeOn) {
            int size = gridview.getChildCount();
            for(int i=0;i<size;i++)
            {
                ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
                ImageView selectIcon = (ImageView) gridChild.findViewById(R.id.selected_icon);
                if (selectIcon != null) {
                    if (selectAll) {
                        selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.selected));
                    }else{
                        selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.unselected));
                    }
                }
            }
        }
    }

    // toggle the visibility of the select icon in the grid view and the video icons
    private void makeSelectIconsVisible(boolean visible) {
        // Icons are swapped on attached cells only; a cell that has a select icon is expected to
        // have a video icon as well.
        int size = gridview.getChildCount();
        for (int i = 0; i < size; i++) {
            ViewGroup gridChild = (ViewGroup) gridview.getChildAt(i);
            ImageView selectIcon = (ImageView) gridChild.findViewById(R.id.selected_icon);
            ImageView videoIcon = (ImageView) gridChild.findViewById(R.id.video_icon);
            if(selectIcon!=null) {
                if (visible) {
                    selectIcon.setVisibility(View.VISIBLE);
                    videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.video));
                } else {
                    selectIcon.setVisibility(View.GONE);
                    videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.videomode));
                }
            }
        }

        // set all the grid items to unselected state
        for (int i = 0, len = griditems.length; i < len; i++){
            // Every position is reset regardless of its earlier state, so entering select mode
            // always starts with nothing selected and leaving it makes every cell non-selectable.
            if (visible) {
                setGridItemState(i, 1);
            }else{
                setGridItemState(i, 0);
            }
        }
    }


    /**
     * Keeps selectedVideoList and griditems in step for one position and does nothing outside
     * select mode. Adding does not check for an existing entry, and ArrayList.remove(Object) drops
     * only the first equal name and does nothing if it is absent.
     */
    public void updateSelectedVideo(boolean add, int selectedPosition){
        if(slectModeOn) {
            if (add) {
                selectedVideoList.add(fileList[selectedPosition]);
                griditems[selectedPosition] = 2;
            } else {
                selectedVideoList.remove(fileList[selectedPosition]);
                griditems[selectedPosition] = 1;
            }
            refreshViewWithSelectedVideoCount();
        }
    }


    /**
     * Outside select mode it clears every selection; inside, it puts the count in the title and
     * shows the delete and deselect-all items only when at least one clip is chosen.
     */
    public void refreshViewWithSelectedVideoCount(){
        if (!slectModeOn) {
            // deselectAllVideos loops through updateSelectedVideo, which returns early outside
            // select mode, so this path does not call back into this method.
            deselectAllVideos();
            menu.findItem(R.id.delete_button).setVisible(false);
            selectedVideoList.clear();
        }else{
            int count = selectedVideoList.size();
            setActionBarTitle(count + " " + getString(R.string.selected_text));
            if (count < 1) {
                menu.findItem(R.id.delete_button).setVisible(false);
                menu.findItem(R.id.deselect_all_button).setVisible(false);
            } else {
                menu.findItem(R.id.delete_button).setVisible(true);
                menu.findItem(R.id.deselect_all_button).setVisible(true);
            }
        }
    }


    // delete one and more than one video from gallery
    public void deleteSelectedVideo() {
        // The count is fixed when the dialog is built; the Yes handler deletes that many entries
        // from selectedVideoList.
        final int videoCount = selectedVideoList.size();
        if (videoCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm_delete_text)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            for (int i = 0; i < videoCount; i++) {
                                // The thumbnailFile field is reused here for the video file
                                // itself; each selected clip loses both its video and its PNG
                                // thumbnail.
                                thumbnailFile = new File(videoMediaFile.getPath(),selectedVideoList.get(i));
                                thumbnailFile.delete();

                                fileName = selectedVideoList.get(i).split("\\.")[0];
                                thumbnailFile = new File(thumbnailMediaFile.getPath(),fileName+".png");
                                thumbnailFile.delete();
                            }

                            selectedVideoList.clear();
                            // Drops the file, view and bitmap references and the selection list,
                            // so nothing on this instance may use them afterwards; the relaunch
                            // below rebuilds the grid from the folder.
                            flushAllResorces();

                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                            // Zero animations make the relaunch look like an in-place refresh.
                            overridePendingTransition(0, 0);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }
    // end delete one and more than one video from gallery

    // When we click the preview thumbnail
    public void playVideo(int position){
        // Guards only against an empty list; position must be a valid index into fileList.
        int length = fileList.length;
        if(length>0){
            File file = new File(videoMediaFile.getPath() + "/" + fileList[position]);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            // setDataAndType replaces the URI given to the constructor and adds the MIME type so a
            // video player can handle the intent.
            intent.setDataAndType(Uri.fromFile(file), "video/mp4");
            startActivity(intent);
        }
    }


    // toggles the selct mode
    public void toggleSelectMode(){
        // Leaving select mode makes every cell non-selectable and restores the normal menu;
        // entering it marks every cell unselected and shows the selection items, and the refresh
        // at the end then puts the selected count in the title.
        if (slectModeOn) {
            slectModeOn = false;

            makeSelectIconsVisible(false);

            sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();

            menu.findItem(R.id.select_button).setVisible(true);
            menu.findItem(R.id.select_all_button).setVisible(true);
            menu.findItem(R.id.filter_button).setVisible(true);
            menu.findItem(R.id.cancel_button).setVisible(false);
            menu.findItem(R.id.deselect_all_button).setVisible(false);
            menu.findItem(R.id.delete_button).setVisible(false);

            setActionBarTitle("default");
        } else {
            slectModeOn = true;

            makeSelectIconsVisible(true);
            toggleAllSelectIcons(false);
            sharedPreferences.edit().putBoolean("slectModeOn", slectModeOn).commit();

            menu.findItem(R.id.select_button).setVisible(false);
            menu.findItem(R.id.filter_button).setVisible(false);
            menu.findItem(R.id.select_all_button).setVisible(true);
            menu.findItem(R.id.deselect_all_button).setVisible(true);
            menu.findItem(R.id.cancel_button).setVisible(true);
            menu.findItem(R.id.delete_button).setVisible(true);
        }

        // When leaving select mode, this also clears selectedVideoList and hides the delete item.
        refreshViewWithSelectedVideoCount();
    }

    public int getGridItemState(int position) {
        // 0 when not selectable, 1 when selectable but unselected, 2 when selected
        return griditems[position];
    }
    /**
     * There is no bounds check; position must be below fileList.length.
     */
    public void setGridItemState(int position, int val) {
        griditems[position] = val;
    }

    /**
     * The application object must be an AnalyticsApplication or the cast fails. An empty name
     * sends a screen-view hit for screenName; any other name is sent as an event with category
     * Action.
     */
    public void sendTracker(String screenName, String name) {
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.enableAdvertisingIdCollection(true);

        mTracker.setScreenName(screenName);
        if(name.equalsIgnoreCase("")) {
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }else{
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(name)
                    .build());
        }
    }

    /**
     * Reports a caught exception as an analytics event tagged with the method name; the toast
     * appears only when toastEnabled is true.
     */
    private void handleException(String methodName, boolean toastEnabled, String message) {
        sendTracker("Preview Screen", "CAUGHT EXCEPTION in " + methodName + " - " + message);
        if (toastEnabled) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on whichever thread threw; after reporting, it opens the camera screen and then
     * System.exit(1) ends the whole process.
     */
    private void handleUncaughtException(Thread thread, Throwable e) {
        Toast.makeText(this, R.string.uncaughtExceptionMsg, Toast.LENGTH_SHORT).show();
        sendTracker("Preview Screen", "UNCAUGHT EXCEPTION - " + e.getMessage());
        e.printStackTrace();
        restartMainActivity();
        System.exit(1);
    }

    // Restart the main activity(Camera screen)
    private void restartMainActivity()   {
        Intent intent = new Intent(this, CameraActivity.class);
        finish();
        startActivity(intent);
    }

    // Refresh this activity
    private void restartCurrentActivity()   {
        // Relaunches with the same intent and no transition animation, so onCreate rereads the
        // folder and the saved filter.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void flushAllResorces(){
        // Resets the selection flags, and putStringSet with null removes that key. The cleared
        // fields leave this instance unusable, so callers must finish it straight after, as the
        // delete handler does.
        sharedPreferences.edit().putBoolean("selectAll", false).commit();
        sharedPreferences.edit().putBoolean("deselectAll", false).commit();
        sharedPreferences.edit().putStringSet("selectedVideoList", null).commit();

        // Freeing up so much memory
        bitmap = null;

        // null the files
        videoMediaFile = null;
        thumbnailMediaFile = null;
        thumbnailFile = null;
        out = null;

        // freeup all the initilised variables
        gridview = null;
        selectedVideoList = null;
        bmThumbnailList = null;
    }
}
