package com.melverio.onesecondvideo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The help screen. The back key returns to the screen that opened it.
 */
public class DemoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
    }
}
