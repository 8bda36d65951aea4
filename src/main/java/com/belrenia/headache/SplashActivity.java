/*
 * Shows the splash layout, posts a delayed empty message, and when handleMessage runs opens
 * MainActivity and closes itself.
 */
package com.belrenia.headache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.belrenia.activity.SODAActivity;

/**
 * Launcher: shows the splash screen for a moment, then opens MainActivity and finishes.
 */
public class SplashActivity extends SODAActivity {

    /**
     * Milliseconds, the unit sendEmptyMessageDelayed takes, so 1500 is a pause of 1.5 seconds.
     */
    private static final int SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        new IncomingHandler(this).sendEmptyMessageDelayed(0, SPLASH_DELAY);
    }

    @Override
    public void handleMessage(Message msg) {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the splash off the back stack, so pressing back in MainActivity does not
        // show it again.
        finish();
    }
}
