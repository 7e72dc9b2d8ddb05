/*
 * Dismisses the dialog and finishes the splash activity, leaving without writing any preference.
 */
package app.syrotro;

import android.app.Dialog;
import android.view.View;

import com.zenlevik.authentication.SplashActivity;

public class DismissExitListener implements View.OnClickListener {
	public final SplashActivity activity;
	public final Dialog dialog;

	public DismissExitListener(SplashActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
