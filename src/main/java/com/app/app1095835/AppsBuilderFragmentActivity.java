/*
 * Shared base for the app's screens. onCreate takes one of two paths from the intent: a secondary
 * activity inflates a plain container and adds the fragment named by "fragmentClass", passing the
 * intent extras as its arguments. Otherwise a subclass's activityCallback, if already set when
 * this onCreate runs, fires once the app JSON is cached or downloaded. The options menu adds
 * Logout when the application enables it, and choosing it logs out and then reopens the main
 * screen on a cleared stack.
 */
package com.app.app1095835;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.app.app1095835.AppsBuilderApplication.ABResult;

import org.json.JSONObject;

/**
 * Base activity: sets the action bar title view, hosts a fragment when started as a secondary
 * activity, otherwise calls activityCallback once the app JSON is available; offers Logout.
 */
public class AppsBuilderFragmentActivity extends ActionBarActivity {

	AppsBuilderApplication app;
	/**
	 * Has to be assigned by a subclass before it calls super.onCreate, since that is where it is
	 * checked.
	 */
	AppsBuilderApplication.OnJobCompleteListener activityCallback;
	Integer categoryClicked;

	public AppsBuilderFragmentActivity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppsBuilderApplication) getApplication();

		View title = getLayoutInflater().inflate(R.layout.action_bar_title, null);
		getSupportActionBar().setCustomView(title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		if (getIntent().getBooleanExtra("isSecondaryActivity", false)) {
			setContentView(R.layout.activity_secondary);
			// After a configuration change the fragment manager restores the earlier fragment, so
			// adding another here would stack a second copy.
			if (savedInstanceState == null) {
				Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragmentClass"), getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
			}
		} else if (activityCallback != null) {
			if (AppsBuilderApplication.getJsonApp(this) != null) {
				activityCallback.callback(ABResult.SUCCESS);
			} else {
				JSONManager.getAppJSON(this, new AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener() {
					@Override
					public void onAsyncDownloadComplete(JSONObject result) {
						// A null result, with no download and nothing stored, leaves the callback
						// uncalled.
						if (result != null) {
							AppsBuilderApplication.setJsonApp(AppsBuilderFragmentActivity.this, result);
							activityCallback.callback(ABResult.SUCCESS);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (app.isAppLayoutFixedMenu()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (app.getButtonLogoutEnabled(this)) {
			menu.add(Menu.NONE, AppsBuilderApplication.MENU_LOGOUT, Menu.NONE, "Logout");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == AppsBuilderApplication.MENU_LOGOUT) {
			app.logout(this, new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
				@Override
				public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData result) {
					// The logout listener may be called off the main thread, so the dialog-free UI
					// work and activity start are posted to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (app.getFacebookAuthenticate()) {
								app.onClickLogout(AppsBuilderFragmentActivity.this);
							}
							Intent intent = new Intent(AppsBuilderFragmentActivity.this, AppsBuilderMain.class);
							// CLEAR_TOP closes the screens above an existing main activity, so
							// Back does not return to the screen that logged out.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					});
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
