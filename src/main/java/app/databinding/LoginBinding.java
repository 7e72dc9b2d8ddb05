/*
 * Declares the login screen's stored views and the two bound objects for ActivityLoginBinding. The
 * constructor receives nine views but keeps only six; bottomImage, layoutLogin and loginForm are
 * not stored.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.syrotro.StatusInfo;

import com.zenlevik.authentication.LoginActivity;

/**
 * Base of the login screen binding. Subclass setters must store into state and viewModel, which
 * are read when binding.
 */
public abstract class LoginBinding extends ViewDataBinding {
	/**
	 * May be null; the subclass then binds null texts and hides the container.
	 */
	public LoginActivity.LoginViewModel viewModel;
	public StatusInfo state;
	public final EditText serverAddress;
	public final EditText password;
	public final EditText username;
	public final Button loginButton;
	public final TextView errorText;
	public final TextView versionText;

	public abstract void setState(StatusInfo state);

	public abstract void setViewModel(LoginActivity.LoginViewModel viewModel);

	/**
	 * The argument order must match the bindings slots that ActivityLoginBinding casts: 10, 2, 4,
	 * 3, 9, 8, 5, 6 and 11.
	 */
	public LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
						AppCompatImageView bottomImage, EditText serverAddress, EditText password,
						EditText username, LinearLayout layoutLogin, ScrollView loginForm, Button loginButton, TextView errorText, TextView tvVersionName) {
		// The local field count comes from the subclass, which passes 2 for state and viewModel.
		super(_bindingComponent, _root, _localFieldCount);
		this.serverAddress = serverAddress;
		this.password = password;
		this.username = username;
		this.loginButton = loginButton;
		this.errorText = errorText;
		this.versionText = tvVersionName;
	}
}
