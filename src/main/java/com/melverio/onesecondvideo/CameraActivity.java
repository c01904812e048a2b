package com.melverio.onesecondvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The main activity (Camera screen). This build records nothing: it opens the dashboard.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
