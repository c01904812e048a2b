/*
 * Builds the grid cells for both the dashboard and the publish screen, and hands each decision
 * about a cell to whichever of those two activities is the context. getView draws a cell from two
 * inputs: the shared "slectModeOn" flag and the state number the activity reports for that
 * position. A tap goes through onCellClick, which swaps, toggles the selection or plays the clip,
 * and then redraws the whole grid against the activity's updated state. The casts throw for any
 * context that is neither activity.
 */
package com.melverio.onesecondvideo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melverio.onesecondvideo.DashboardActivity;
import com.melverio.onesecondvideo.PublishActivity;
import com.melverio.onesecondvideo.R;

import java.io.File;

/**
 * Grid cells of the dashboard and the publish screen. The screen keeps select mode in the
 * preference "slectModeOn" and each cell's state in getGridItemState: 0 not selectable,
 * 1 unselected, 2 selected, 3 rearrange target (publish screen only).
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private File videoDir;
    private String[] fileList;
    private Bitmap[] thumbnails;
    private SharedPreferences sharedPreferences;

    /**
     * fileList and thumbnails are read index for index, so thumbnails needs an entry for every
     * name. The preferences file name is the one PublishTest's open() also edits.
     */
    public ImageAdapter(Context context, File videoDir, String[] fileList, Bitmap[] thumbnails) {
        this.context = context;
        this.videoDir = videoDir;
        this.fileList = fileList;
        this.thumbnails = thumbnails;
        sharedPreferences = context.getSharedPreferences("com.melverio.onesecondvideo", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // The count comes from fileList alone, so a shorter thumbnails array would throw in
        // getView.
        return fileList.length;
    }

    @Override
    public Object getItem(int position) {
        // Builds a fresh File from videoDir and the name on each call; App.shown reads its
        // getName().
        return new File(videoDir, fileList[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so every icon, visibility and overlay below is set on
        // each call, leaving nothing stale from the cell's earlier position.
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        ImageView selectIcon = (ImageView) cell.findViewById(R.id.selected_icon);
        ImageView videoIcon = (ImageView) cell.findViewById(R.id.video_icon);
        ((ImageView) cell.findViewById(R.id.thumbnail)).setImageBitmap(thumbnails[position]);

        // Outside select mode the select icon is hidden whatever the state, and the selected icon
        // shows only for state 2 while the mode is on.
        int state = getGridItemState(position);
        if (sharedPreferences.getBoolean("slectModeOn", false)) {
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.setImageResource(state == 2 ? R.drawable.selected : R.drawable.unselected);
            videoIcon.setImageResource(R.drawable.video);
        } else {
            selectIcon.setVisibility(View.GONE);
            videoIcon.setImageResource(R.drawable.videomode);
        }
        // The overlay depends only on state 3 and not on select mode.
        cell.findViewById(R.id.overlay).setVisibility(state == 3 ? View.VISIBLE : View.GONE);

        // A new listener is set on each draw because it captures position; a reused cell would
        // otherwise act for its old position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClick(position);
            }
        });
        return cell;
    }

    private void onCellClick(int position) {
        // The order decides the action: a rearrange target swaps even in select mode, select mode
        // then toggles, and only after that does a tap play. For example, state 2 in select mode
        // calls updateSelectedVideo(false, …), which unselects the clip.
        int state = getGridItemState(position);
        if (state == 3) {
            ((PublishActivity) context).swapVideo(position);
        } else if (sharedPreferences.getBoolean("slectModeOn", false)) {
            updateSelectedVideo(state != 2, position);
        } else if (context instanceof PublishActivity) {
            ((PublishActivity) context).playVideo(position);
        } else {
            ((DashboardActivity) context).playVideo(position);
        }
        // All cells are redrawn because one tap can change other cells' states too; in
        // PublishTest, selecting one clip unselects the one before it.
        notifyDataSetChanged();
    }

    private int getGridItemState(int position) {
        if (context instanceof PublishActivity) {
            return ((PublishActivity) context).getGridItemState(position);
        }
        return ((DashboardActivity) context).getGridItemState(position);
    }

    private void updateSelectedVideo(boolean add, int position) {
        if (context instanceof PublishActivity) {
            ((PublishActivity) context).updateSelectedVideo(add, position);
        } else {
            ((DashboardActivity) context).updateSelectedVideo(add, position);
        }
    }
}
