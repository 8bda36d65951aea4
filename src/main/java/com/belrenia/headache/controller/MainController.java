/*
 * Swaps screens in the single fragment container and reaches the main activity's side menu, as a
 * lazily created singleton. Each replaceFragment overload puts the new fragment in
 * R.id.fl_fragment with the same slide animations and the tag "SODALibs", which is also the back
 * stack name that clearBackStack pops. setMainActivity must be called before showContent, and
 * before any replaceFragment call that finds a fragment of the same class already shown, since
 * both paths read mainActivity.menu.
 */
package com.belrenia.headache.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrenia.headache.MainActivity;
import com.belrenia.headache.R;

public class MainController {
	private static MainController instance;
	/**
	 * Used by showContent; it stays null until setMainActivity is called.
	 */
	private MainActivity mainActivity;

	public static MainController getInstance() {
		if (instance == null) {
			instance = new MainController();
		}

		return instance;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void replaceFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			Fragment currentFragment = fm.findFragmentById(R.id.fl_fragment);

			// When the container already shows a fragment of the same class, no transaction runs
			// and the menu just shows the content, so the passed fragment instance is not used.
			if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
				this.showContent();
			}
			else {
				FragmentTransaction ft = fm.beginTransaction();
				// The first two animations play on a forward move, and the last two play when the
				// entry is popped.
				ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
				ft.replace(R.id.fl_fragment, fragment, "SODALibs");

				if (addToBackStack) {
					ft.addToBackStack("SODALibs");
				}

				ft.commit();
			}
		}
	}

	public void replaceFragment(FragmentActivity activity, Fragment fragment, boolean replaceIfExists, boolean addToBackStack) {
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			Fragment currentFragment = fm.findFragmentById(R.id.fl_fragment);

			// When replaceIfExists is true, an existing fragment of the same class is kept in
			// place; when it is false, the fragment is always replaced.
			if (replaceIfExists && currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
				this.showContent();
			}
			else {
				// The whole back stack is cleared first, so the new fragment starts a fresh
				// history.
				this.clearBackStack(activity);

				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
				ft.replace(R.id.fl_fragment, fragment, "SODALibs");

				if (addToBackStack) {
					ft.addToBackStack("SODALibs");
				}

				ft.commit();
			}
		}
	}

	public void replaceFragment(Fragment context, Fragment fragment) {
		if (context != null) {
			// Uses the given fragment's manager, always adds the change to the back stack, and
			// skips the same-class check.
			FragmentManager fm = context.getFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			ft.replace(R.id.fl_fragment, fragment, "SODALibs");
			ft.addToBackStack("SODALibs");

			ft.commit();
		}
	}

	public void clearBackStack(FragmentActivity activity) {
		if (activity != null) {
			int ln = activity.getSupportFragmentManager().getBackStackEntryCount();
			// popBackStack only queues a pop, so these requests and any transaction the caller
			// commits afterwards run in the order they were made.
			for (int i = 0; i < ln; i++) {
				activity.getSupportFragmentManager().popBackStack();
			}

			// Then pops back to and including the entry named "SODALibs".
			activity.getSupportFragmentManager().popBackStack("SODALibs",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void clearBackStack(Fragment context) {
		if (context != null) {
			int ln = context.getFragmentManager().getBackStackEntryCount();
			for (int i = 0; i < ln; i++) {
				context.getFragmentManager().popBackStack();
			}

			// Clears the back stack the same way as the activity overload, but through the
			// fragment's manager.
			context.getFragmentManager().popBackStack("SODALibs", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void showContent() {
		mainActivity.menu.showContent();
	}
}
