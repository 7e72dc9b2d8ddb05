/*
 * Binds the login layout's edit fields, error text, container and an included progress layout to a
 * LoginViewModel and a StatusInfo. Changes arrive through setState, setViewModel and n, which OR
 * bits into dirtyFlags under the object's lock. f() takes and clears the mask, reads only the view
 * model fields whose bits are set, and writes them to the views. Edits in the three EditTexts flow
 * back into the view model, and two PositionClickListener instances send container and
 * login-button clicks to onItemClick. The constructor calls j(), which sets the full-rebind bit
 * 0x80, so the first f() attaches every listener and fills every view.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.syrotro.StatusInfo;
import app.ui.listeners.PositionClickListener;

import com.zenlevik.authentication.LoginActivity;
import com.zenlevik.authentication.R;

public class ActivityLoginBinding extends LoginBinding implements PositionClickListener.ItemClickCallback {

	/**
	 * One include group at index 0, the "progress" layout placed in bindings slot 7, which the
	 * constructor casts to ProgressBindingBase. The size 12 matches the slot count passed to m.
	 */
	public static final ViewDataBinding.e INCLUDES;
	/**
	 * Slots 8 to 11 hold views that have ids but no bound values; the constructor passes them to
	 * LoginBinding as the login form, layoutLogin, bottom image and version text.
	 */
	public static final SparseIntArray VIEWS_WITH_IDS;

	static {
		INCLUDES = new ViewDataBinding.e(12);
		INCLUDES.a[0] = new String[]{"progress"};
		INCLUDES.b[0] = new int[]{7};
		INCLUDES.c[0] = new int[]{R.layout.progress};
		VIEWS_WITH_IDS = new SparseIntArray();
		VIEWS_WITH_IDS.put(R.id.login_form, 8);
		VIEWS_WITH_IDS.put(R.id.layoutLogin, 9);
		VIEWS_WITH_IDS.put(R.id.bottomImage, 10);
		VIEWS_WITH_IDS.put(R.id.tv_version_name, 11);
	}

	/**
	 * Each listener copies the EditText text into viewModel under that field's id; with
	 * viewModel null, the edit is not stored.
	 */
	public a.b.g serverAddressAttrChanged = new a.b.g() {
		@Override
		public void a() {
			String text = a.b.l.b_2.H(ActivityLoginBinding.this.serverAddress);
			LoginActivity.LoginViewModel viewModel = ActivityLoginBinding.this.viewModel;
			if (viewModel != null) {
				viewModel.serverAddress = text;
				// Id 2 is the one onChangeViewModel turns into bit 8, the bit that makes f() write
				// serverAddress into this field.
				viewModel.d(2);
			}
		}
	};
	public a.b.g passwordAttrChanged = new a.b.g() {
		@Override
		public void a() {
			String text = a.b.l.b_2.H(ActivityLoginBinding.this.password);
			LoginActivity.LoginViewModel viewModel = ActivityLoginBinding.this.viewModel;
			if (viewModel != null) {
				viewModel.userPassword = text;
				// Id 11 matches the userPassword bit 0x20 in onChangeViewModel. The password is
				// stored exactly as typed.
				viewModel.d(11);
			}
		}
	};
	public a.b.g usernameAttrChanged = new a.b.g() {
		@Override
		public void a() {
			String text = a.b.l.b_2.H(ActivityLoginBinding.this.username);
			LoginActivity.LoginViewModel viewModel = ActivityLoginBinding.this.viewModel;
			if (viewModel != null) {
				// Only the user name is trimmed on the way in; f() trims it again on the way out.
				// Id 18 matches bit 0x10.
				viewModel.userName = text.trim();
				viewModel.d(18);
			}
		}
	};
	/**
	 * Starts with every bit set, but the constructor's j() replaces it with 128 before the first
	 * bind.
	 */
	public long dirtyFlags = -1L;
	public final RelativeLayout rootLayout;
	public final ProgressBindingBase progress;
	public final LinearLayout container;
	/**
	 * Source id 2; onItemClick sends it to attemptLogin. containerClickListener below uses id 1,
	 * which finishes the activity.
	 */
	public final View.OnClickListener loginClickListener;
	public final View.OnClickListener containerClickListener;

	public ActivityLoginBinding(a.b.e bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 12, INCLUDES, VIEWS_WITH_IDS));
	}

	private ActivityLoginBinding(a.b.e bindingComponent, View root, Object[] bindings) {
		// Slot layout: 2 server address, 3 username, 4 password, 5 login button, 6 error text, 8
		// to 11 the id-only views. A local field count of 2 matches the ids 0 (state) and 1
		// (viewModel) used by n and the setters.
		super(bindingComponent, root, 2, (AppCompatImageView) bindings[10], (EditText) bindings[2], (EditText) bindings[4],
				(EditText) bindings[3], (LinearLayout) bindings[9], (ScrollView) bindings[8], (Button) bindings[5],
				(TextView) bindings[6], (TextView) bindings[11]);
		serverAddress.setTag(null);
		password.setTag(null);
		username.setTag(null);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		progress = (ProgressBindingBase) bindings[7];
		if (progress != null) {
			progress.l = this;
		}
		container = (LinearLayout) bindings[1];
		container.setTag(null);
		loginButton.setTag(null);
		errorText.setTag(null);
		root.setTag(c.a.a.a.a_2.dataBinding, this);
		loginClickListener = new PositionClickListener(this, 2);
		containerClickListener = new PositionClickListener(this, 1);
		// Sets bit 0x80, so the first f() attaches the text callbacks and click listeners and
		// fills all views.
		j();
	}

	/**
	 * Local field 0 is state and 1 is viewModel, the same ids the setters pass to r.
	 */
	@Override
	public boolean n(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeState((StatusInfo) object, fieldId);
			case 1:
				return onChangeViewModel((LoginActivity.LoginViewModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Only field id 0 of the StatusInfo marks bit 1; any other id returns false and leaves the
	 * mask unchanged.
	 */
	private boolean onChangeState(StatusInfo state, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 1L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Bits: 1 state, 2 viewModel replaced, 4 addingServer, 8 serverAddress, 0x10 userName, 0x20
	 * userPassword, 0x40 errorMessage, 0x80 full rebind.
	 */
	private boolean onChangeViewModel(LoginActivity.LoginViewModel viewModel, int fieldId) {

		// Field ids map as 0 to bit 2, 3 to 4, 2 to 8, 18 to 0x10, 11 to 0x20 and 8 to 0x40. For
		// example, the id 18 that usernameAttrChanged passes marks only the username bit.
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					this.dirtyFlags |= 2L;
				}
				return true;
			}
			case 3: {
				synchronized (this) {
					this.dirtyFlags |= 4L;
				}
				return true;
			}
			case 2: {
				synchronized (this) {
					this.dirtyFlags |= 8L;
				}
				return true;
			}
			case 18: {
				synchronized (this) {
					this.dirtyFlags |= 0x10L;
				}
				return true;
			}
			case 11: {
				synchronized (this) {
					this.dirtyFlags |= 0x20L;
				}
				return true;
			}
			case 8: {
				synchronized (this) {
					this.dirtyFlags |= 0x40L;
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Reports pending work if this binding's own mask is non-zero, or if the included progress
	 * binding reports pending work of its own.
	 */
	@Override
	public boolean i() {
		synchronized (this) {
			if (this.dirtyFlags != 0) {
				return true;
			}
		}
		if (progress.i()) {
			return true;
		}
		return false;
	}

	/**
	 * Assigns rather than ORs, so the mask becomes exactly 0x80. Every mask tested in f() includes
	 * 0x80, so the next pass updates every view and the progress binding.
	 */
	@Override
	public void j() {
		synchronized (this) {
			this.dirtyFlags = 128L;
		}
		progress.j();
		q();
	}

	@Override
	public void f() {
		long dirtyFlags;
		synchronized (this) {
			// The mask is copied and cleared under the lock. Changes that arrive while binding set
			// fresh bits for the next pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		StatusInfo state = this.state;
		String usernameString = null, errorTextString = null, serverAddrString = null, passwordString = null;
		int containerVisibility = 0;

		LoginActivity.LoginViewModel viewModel = this.viewModel;

		// 0xfe is every bit except the state bit. When only state changed, for example a mask of
		// 1, the view model is not read at all.
		if ((dirtyFlags & 0xfeL) != 0) {
			// 0x86 is full rebind, viewModel replaced, or addingServer changed. Container
			// visibility is computed only then.
			if ((dirtyFlags & 0x86L) != 0) {
				final boolean addingServer = viewModel != null ? viewModel.addingServer : false;
				if ((dirtyFlags & 0x86L) != 0) {
					dirtyFlags |= addingServer ? 512L : 256L;
				}
				containerVisibility = addingServer ? View.VISIBLE : View.INVISIBLE;
			}
			if ((dirtyFlags & 0x92L) != 0) {
				// userName and serverAddress must be non-null whenever viewModel is set, or trim
				// throws. A null viewModel yields null texts and an INVISIBLE container.
				usernameString = viewModel != null ? viewModel.userName.trim() : null;
			}
			// Each text follows the same pattern: its own bit, plus bit 2 (new view model) and
			// 0x80 (full rebind). For example, 0xc2 is 0x40, 0x02 and 0x80 for the error message.
			if ((dirtyFlags & 0xc2L) != 0) {
				errorTextString = viewModel != null ? viewModel.errorMessage : null;
			}
			if ((dirtyFlags & 0x8aL) != 0) {
				serverAddrString = viewModel != null ? viewModel.serverAddress.trim() : null;
			}
			if ((dirtyFlags & 0xa2L) != 0) {
				passwordString = viewModel != null ? viewModel.userPassword : null;
			}
		}
		if ((dirtyFlags & 0x8aL) != 0) {
			a.b.l.b_2.h0(this.serverAddress, serverAddrString);
		}
		// Listeners are attached only on a full rebind, so they are set once per j() and not on
		// every field change.
		if ((dirtyFlags & 0x80L) != 0) {
			a.b.l.b_2.j0(this.serverAddress, null, null, null, this.serverAddressAttrChanged);
			a.b.l.b_2.j0(this.password, null, null, null, this.passwordAttrChanged);
			a.b.l.b_2.j0(this.username, null, null, null, this.usernameAttrChanged);
			this.container.setOnClickListener(this.containerClickListener);
			this.loginButton.setOnClickListener(this.loginClickListener);
		}
		if ((dirtyFlags & 0xa2L) != 0) {
			a.b.l.b_2.h0(this.password, passwordString);
		}
		if ((dirtyFlags & 0x92L) != 0) {
			a.b.l.b_2.h0(this.username, usernameString);
		}
		// 0x81 is the state bit or a full rebind. State goes to the progress binding even when
		// viewModel is null.
		if ((dirtyFlags & 0x81L) != 0) {
			this.progress.setStatusInfo(state);
		}
		if ((dirtyFlags & 0x86L) != 0) {
			this.container.setVisibility(containerVisibility);
		}
		if ((dirtyFlags & 0xc2L) != 0) {
			a.b.l.b_2.h0(this.errorText, errorTextString);
		}
		this.progress.g();
	}

	@Override
	public void setState(StatusInfo state) {
		// Local id 0 matches the state case in n. Bit 1 lies outside 0xfe, so this change alone
		// only updates the progress binding.
		r(0, state);
		this.state = state;
		synchronized (this) {
			this.dirtyFlags |= 1L;
		}
		d(13);
		super.q();
	}

	@Override
	public void setViewModel(LoginActivity.LoginViewModel viewModel) {
		// Local id 1 matches the view model case in n. Bit 2 is in every view model mask, so a new
		// model refreshes all three fields, the error text and the container visibility.
		r(1, viewModel);
		this.viewModel = viewModel;
		synchronized (this) {
			this.dirtyFlags |= 2L;
		}
		d(19);
		super.q();
	}

	/**
	 * Source 1 (container tap) finishes the view model's activity; source 2 (login button) calls
	 * attemptLogin. A null view model ignores both.
	 */
	@Override
	public final void onItemClick(int sourceId, View callbackArg_0) {
		switch (sourceId) {
			case 1: {
				// localize variables for thread safety
				LoginActivity.LoginViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					viewModel.activity.finish();
				}
				break;
			}
			case 2: {
				// localize variables for thread safety
				LoginActivity.LoginViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					viewModel.attemptLogin();
				}
				break;
			}
		}
	}
}
