/*
 * Base activity for handler-driven screens: the nested IncomingHandler holds its activity only
 * weakly and passes each Message to handleMessage, which subclasses override. Once the activity
 * has been collected, messages are dropped.
 */
package com.belrenia.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SODAActivity extends Activity {


    protected static class IncomingHandler extends Handler {

        private final WeakReference<SODAActivity> mTarget;

        public IncomingHandler(SODAActivity target) {
            mTarget = new WeakReference<SODAActivity>(target);
        }


        @Override
        public void handleMessage(Message msg) {

            final SODAActivity target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        //implement this on subclasses
    }
}
