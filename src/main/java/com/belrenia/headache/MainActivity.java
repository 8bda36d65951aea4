/*
 * Hosts the app's fragments under a left sliding menu and decides at start-up whether to open the
 * headache form or the login screen. onCreate registers itself with MainController, builds the
 * menu and starts LoadAsyncData behind a progress dialog. That task restores the logged flag and
 * the current user from default shared preferences, and its completion rebuilds the menu for that
 * state. Menu clicks swap the content fragment and close the menu, while prepareMenuClick and
 * logout keep the menu, Constants.LOGGED, the stored preferences and UserController's user in
 * step.
 */
package com.belrenia.headache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belrenia.activity.SODAFragmentActivity;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.core.Installation;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.model.Headache;
import com.belrenia.headache.service.SyncService;
import com.belrenia.view.alert.AlertUtil;

public class MainActivity extends SODAFragmentActivity implements
		View.OnClickListener {

	/**
	 * Public so that other code can open, close or query the drawer; it stays null until
	 * prepareSlidingMenu runs in onCreate.
	 */
	public SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// ANDROID_ID is static, so the installation id is looked up once per process and reused by
		// later activity instances.
		if (Constants.ANDROID_ID == null) {
			Constants.ANDROID_ID = Installation.id(this);
		}

		// Registered before any fragment is loaded, so fragments can reach this activity through
		// MainController, as LoginFragment does to rebuild the menu.
		MainController.getInstance().setMainActivity(this);

		prepareSlidingMenu();

		// Only the menu button is wired here; the menu entries get their listeners in
		// prepareMenuClick once the login state is known.
		findViewById(R.id.iv_menu_left).setOnClickListener(this);

		AlertUtil.showProgressDialog(R.string.loading, this);

		new LoadAsyncData().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack, the first back press opens the menu instead of leaving; a
		// second press while the menu shows falls through to the default behaviour.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& !menu.isMenuShowing()) {
			menu.showMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu_left:
			// Returns early so that showContent below does not undo the toggle and the keyboard is
			// left alone.
			menu.toggle();
			return;

		case R.id.tv_headache:
			// A fresh Headache goes into the shared controller so that the form opens empty
			// instead of showing an earlier entry.
			HeadacheController.getInstance().headache = new Headache();

			MainController.getInstance().replaceFragment(this,
					new NewHeadacheFragment(), false, false);
			break;

		case R.id.tv_history:
			MainController.getInstance().replaceFragment(this,
					new HistoryFragment(), false, false);
			break;

		case R.id.tv_report:
			MainController.getInstance().replaceFragment(this,
					new ReportFragment(), false, false);
			break;

		case R.id.tv_user:
			MainController.getInstance().replaceFragment(this,
					new AccountFragment(), false, false);
			break;

		case R.id.tv_medications:
			MainController.getInstance().replaceFragment(this,
					new MedicationFragment(), false, false);
			break;

		case R.id.tv_alarms:
			MainController.getInstance().replaceFragment(this,
					new AlarmFragment(), false, false);
			break;

		case R.id.tv_menstruation:
			MainController.getInstance().replaceFragment(this,
					new MenstruationFragment(), false, false);
			break;

		case R.id.tv_info:
			MainController.getInstance().replaceFragment(this,
					new InfoFragment(), false, false);
			break;

		case R.id.bt_login:
			// The same button logs out when a session is active and otherwise opens the login
			// screen.
			if (Constants.LOGGED) {
				logout();
			} else {
				MainController.getInstance().replaceFragment(this,
						new LoginFragment(), false, false);
			}

			break;

		default:
			break;
		}

		// Runs for every entry except the menu button: it closes any keyboard a form left open,
		// then slides the menu away to show the new content.
		hideKeyboad(v);

		menu.showContent();
	}

	private void hideKeyboad(View v) {

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Besides hiding the keyboard now, this window mode keeps the keyboard from opening on its
		// own when the next fragment takes focus.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void prepareSlidingMenu() {

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.sidebar_left_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);

	}

	/**
	 * Rebuilds the menu for a login state; passing true requires UserController's user to be
	 * loaded, because its name and sex are read. The base entries are always wired. The account,
	 * medication and alarm entries are shown only when logged in, and the menstruation entry also
	 * requires a user who is not male.
	 */
	public void prepareMenuClick(boolean logged) {

		findViewById(R.id.iv_menu_left).setOnClickListener(this);
		findViewById(R.id.tv_headache).setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
		findViewById(R.id.tv_report).setOnClickListener(this);
		findViewById(R.id.tv_info).setOnClickListener(this);
		findViewById(R.id.bt_login).setOnClickListener(this);

		if (logged) {
			TextView tvName = (TextView) findViewById(R.id.tv_username);
			tvName.setVisibility(View.VISIBLE);
			// Shows the first and last name joined by a single space.
			tvName.setText(String.format("%s %s", UserController.getInstance().user
					.getFirstName(), UserController.getInstance().user.getLastName()));

			findViewById(R.id.tv_alarms).setOnClickListener(this);
			findViewById(R.id.tv_alarms).setVisibility(View.VISIBLE);

			findViewById(R.id.tv_user).setOnClickListener(this);
			findViewById(R.id.tv_user).setVisibility(View.VISIBLE);

			findViewById(R.id.tv_medications).setOnClickListener(this);
			findViewById(R.id.tv_medications).setVisibility(View.VISIBLE);

			if (!UserController.getInstance().user.isMale()) {
				findViewById(R.id.tv_menstruation).setOnClickListener(this);
				findViewById(R.id.tv_menstruation).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tv_menstruation).setOnClickListener(this);
				findViewById(R.id.tv_menstruation).setVisibility(View.GONE);
			}

			((Button) findViewById(R.id.bt_login)).setText(R.string.logout);

		} else {
			// A view set to GONE takes no clicks, so listeners bound during an earlier logged-in
			// call cannot fire while the session is logged out.
			findViewById(R.id.tv_username).setVisibility(View.GONE);
			findViewById(R.id.tv_alarms).setVisibility(View.GONE);

			findViewById(R.id.tv_user).setVisibility(View.GONE);
			findViewById(R.id.tv_medications).setVisibility(View.GONE);
			findViewById(R.id.tv_menstruation).setVisibility(View.GONE);

			((Button) findViewById(R.id.bt_login)).setText(R.string.login);
		}
	}

	private void logout() {
		// The in-memory flag, the saved preferences and the current user are all reset to the
		// default account before the screen changes, so a restart also comes back logged out.
		Constants.LOGGED = false;

		SharedPreferences.Editor pref = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		pref.putBoolean("logged", false);
		pref.putString("email", Constants.DEFAULT_EMAIL);
		pref.commit();

		// Replaces the signed-in user with the default account, so later screens read that
		// account's data.
		UserController.getInstance().user = UserController.getInstance()
				.restoreUser(Constants.DEFAULT_EMAIL, this);

		MainController.getInstance().replaceFragment(this,
				new LoginFragment(), false);

		prepareMenuClick(false);
	}

	private class LoadAsyncData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);
			// Absent keys give a logged-out session with the DEFAULT_EMAIL user, the same state
			// that logout writes.
			Constants.LOGGED = pref.getBoolean("logged", false);

			UserController.getInstance().user = UserFacade.getUser(
					pref.getString("email",
							Constants.DEFAULT_EMAIL), MainActivity.this);

			// A logged-in session starts SyncService and goes to the headache form; otherwise the
			// login screen is shown.
			if (Constants.LOGGED) {
				startService(new Intent(MainActivity.this, SyncService.class));
				MainController.getInstance().replaceFragment(MainActivity.this,
						new NewHeadacheFragment(), false);
			} else {
				MainController.getInstance().replaceFragment(MainActivity.this,
						new LoginFragment(), false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Closes the dialog opened in onCreate and builds the menu only now, after the user
			// and LOGGED have been set.
			AlertUtil.hideProgressDialog();

			prepareMenuClick(Constants.LOGGED);
		}

	}
}
