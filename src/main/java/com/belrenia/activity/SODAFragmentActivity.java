/*
 * Gives support-library FragmentActivity subclasses the same weak-reference message relay as the
 * plain activity base. A posted Message reaches the overridden handleMessage only while the
 * activity is still reachable, so queued messages do not keep it alive.
 */
package com.belrenia.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class SODAFragmentActivity extends FragmentActivity {


    protected static class IncomingHandler extends Handler {

        private final WeakReference<SODAFragmentActivity> mTarget;

        public IncomingHandler(SODAFragmentActivity target) {
            mTarget = new WeakReference<SODAFragmentActivity>(target);
        }


        @Override
        public void handleMessage(Message msg) {

            final SODAFragmentActivity target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        //implement this on subclasses
    }
}
