/*
 * On a click, it dismisses the privacy dialog, records agreement as PREF_AGREE_PRIVACY = 1 in
 * ServerStore's preferences, and one second later opens LoginActivity and finishes the splash
 * activity.
 */
package app.syrotro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.zenlevik.authentication.LoginActivity;
import com.zenlevik.authentication.SplashActivity;

public class AgreePrivacyListener implements View.OnClickListener {
	public final SplashActivity activity;
	public final Dialog dialog;

	public AgreePrivacyListener(SplashActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		SharedPreferences.Editor editor = ServerStore.instance.prefs.edit();
		editor.putInt("PREF_AGREE_PRIVACY", 1);
		// commit writes synchronously and returns only once stored, so the flag is saved before
		// navigation is scheduled.
		editor.commit();
		// A Handler created without arguments posts to the current thread's looper, so the
		// runnable runs on the same thread as this click, 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}, 1000);
	}
}
