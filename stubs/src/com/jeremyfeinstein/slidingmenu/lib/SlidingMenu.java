package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry): a small working left menu.
 * attachToActivity puts the activity's content and the menu given to setMenu in this one view
 * inside the window; showMenu slides the content aside, leaving the behind offset of it in view,
 * and showContent slides it back. With TOUCHMODE_FULLSCREEN a horizontal swipe anywhere opens or
 * closes the menu; TOUCHMODE_NONE leaves touches to the content.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final View mShadow;
    private View mAbove;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset;
    private int mShadowWidth;
    private boolean mMenuShowing;
    private float mDownX;

    public SlidingMenu(Activity activity) {
        super(activity);
        mBehind = new FrameLayout(activity);
        mBehind.setVisibility(GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShadow = new View(activity);
        mShadow.setVisibility(GONE);
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the left menu is made.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        mShadow.getLayoutParams().width = mShadowWidth;
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * The menu does not slide by degrees here, so there is nothing to fade.
     */
    public void setFadeDegree(float degree) {
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mAbove = content.getChildAt(0);
        content.removeView(mAbove);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mBehind, true);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        int menuWidth = Math.max(getWidth() - mBehindOffset, 0);
        mBehind.getLayoutParams().width = menuWidth;
        mBehind.setVisibility(VISIBLE);
        mBehind.requestLayout();
        mShadow.setTranslationX(menuWidth - mShadowWidth);
        mShadow.setVisibility(VISIBLE);
        mAbove.setTranslationX(menuWidth);
        mMenuShowing = true;
    }

    public void showContent() {
        mAbove.setTranslationX(0);
        mShadow.setVisibility(GONE);
        mBehind.setVisibility(GONE);
        mMenuShowing = false;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dx > slop && !mMenuShowing) {
                showMenu();
                return true;
            }
            if (dx < -slop && mMenuShowing) {
                showContent();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no view of the content took still slide the menu.
        onInterceptTouchEvent(ev);
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN;
    }
}
