/*
 * Base fragment that passes handler messages to an overridable handleMessage through a weakly held
 * reference. It also offers subclasses two UI helpers: closing the soft keyboard and returning to
 * the previous back-stack entry.
 */
package com.belrenia.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class SODAFragment extends Fragment {


    protected static class IncomingHandler extends Handler {

        private final WeakReference<SODAFragment> mTarget;

        public IncomingHandler(SODAFragment target) {
            mTarget = new WeakReference<SODAFragment>(target);
        }


        @Override
        public void handleMessage(Message msg) {

            final SODAFragment target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    public void handleMessage(Message msg) {
        //implement this on subclasses
    }

    /**
     * Needs an attached activity to get the input service; the view only supplies its window
     * token, and HIDE_NOT_ALWAYS leaves open a keyboard the user opened explicitly.
     */
    public void hideKeyboard(View view) {

        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onBack() {
        getFragmentManager().popBackStack();
    }

}
