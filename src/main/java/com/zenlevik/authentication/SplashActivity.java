/*
 * Chooses the launch path from the stored privacy choice. With PREF_AGREE_PRIVACY at 1 it starts
 * LoginActivity and finishes at once; otherwise it shows the privacy dialog and leaves both
 * outcomes to the agree and decline listeners.
 */
package com.zenlevik.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.syrotro.AgreePrivacyListener;
import app.syrotro.DismissExitListener;
import app.syrotro.ServerStore;

/**
 * The launcher: asks once for the agreement to the privacy terms, then opens the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ServerStore.instance.prefs.getInt("PREF_AGREE_PRIVACY", 0) == 1) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_privacy);
        // Not cancelable, so Back or a tap outside the dialog cannot skip the choice.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.agree).setOnClickListener(new AgreePrivacyListener(this, dialog));
        dialog.findViewById(R.id.decline).setOnClickListener(new DismissExitListener(this, dialog));
        dialog.show();
    }
}
