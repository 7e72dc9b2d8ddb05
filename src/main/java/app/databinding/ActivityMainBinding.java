/*
 * Binds the main screen's title text and two action layouts to a MainViewModel, using the same
 * dirty-mask scheme as the login binding. setMain and onChangeViewModel OR bits into dirtyFlags,
 * j() sets the full-rebind bit 4, and f() copies and clears the mask. f() then writes the view
 * model's address to titleText whenever any bit is set, and attaches the click listeners only on a
 * full rebind. Clicks reach onItemClick through PositionClickListener ids: 1 opens LoginActivity
 * to add a server, and 2 builds and shows a confirmation dialog whose buttons use DismissListener
 * and DeleteServerListener.
 */
package app.databinding;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertController;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.syrotro.DeleteServerListener;
import app.syrotro.DialogBuilder;
import app.syrotro.DismissListener;
import app.ui.listeners.PositionClickListener;

import com.zenlevik.authentication.LoginActivity;
import com.zenlevik.authentication.MainActivity;
import com.zenlevik.authentication.R;

public class ActivityMainBinding extends MainBinding implements PositionClickListener.ItemClickCallback {

	/**
	 * Slots 4 to 7 hold views with ids but no bound values; the constructor passes them on to
	 * MainBinding.
	 */
	public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

	static {
		VIEWS_WITH_IDS.put(R.id.top_relativelayout, 4);
		VIEWS_WITH_IDS.put(R.id.txtTitle, 5);
		VIEWS_WITH_IDS.put(R.id.indicator, 6);
		VIEWS_WITH_IDS.put(R.id.pager, 7);
	}

	public final LinearLayout addServerLayout;
	public final LinearLayout deleteServerLayout;
	public final View.OnClickListener addServerClickListener;
	public final View.OnClickListener deleteServerClickListener;
	/**
	 * The constructor's j() replaces this all-bits value with 4 before the first bind.
	 */
	public long dirtyFlags = -1L;
	public final LinearLayout topLayout;

	public ActivityMainBinding(a.b.e bindingComponent, View root) {
		// Eight slots and no included layouts, so null is passed for the include table.
		this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 8, null, VIEWS_WITH_IDS));
	}

	private ActivityMainBinding(a.b.e bindingComponent, View root, Object[] bindings) {
		// A local field count of 1 matches the single view model id 0. Slot 3 becomes titleText;
		// slots 0 to 2 are the top layout and the two action layouts kept here.
		super(bindingComponent, root, 1, (TabLayout) bindings[6], (ViewPager) bindings[7], (TextView) bindings[3],
				(RelativeLayout) bindings[4], (TextView) bindings[5]);

		topLayout = (LinearLayout) bindings[0];
		topLayout.setTag(null);
		addServerLayout = (LinearLayout) bindings[1];
		addServerLayout.setTag(null);
		deleteServerLayout = (LinearLayout) bindings[2];
		deleteServerLayout.setTag(null);
		titleText.setTag(null);
		root.setTag(c.a.a.a.a_2.dataBinding, this);
		addServerClickListener = new PositionClickListener(this, 1);
		deleteServerClickListener = new PositionClickListener(this, 2);
		// Sets bit 4, so the first f() attaches both click listeners and fills the title.
		j();
	}

	@Override
	public boolean n(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModel((MainActivity.MainViewModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Bits: 1 viewModel replaced, 2 field 4, 4 full rebind from j().
	 */
	private boolean onChangeViewModel(MainActivity.MainViewModel viewModel, int fieldId) {

		// Field id 0 marks bit 1 and id 4 marks bit 2. Any other id returns false without touching
		// the mask.
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					this.dirtyFlags |= 1L;
				}
				return true;
			}
			case 4: {
				synchronized (this) {
					this.dirtyFlags |= 2L;
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * There are no included bindings, so only this binding's own mask decides whether work is
	 * pending.
	 */
	@Override
	public boolean i() {
		synchronized (this) {
			if (this.dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Assigns exactly 4, the full-rebind bit, which both tests in f() include.
	 */
	@Override
	public void j() {
		synchronized (this) {
			this.dirtyFlags = 4L;
		}
		q();
	}

	@Override
	public void f() {
		long dirtyFlags;
		synchronized (this) {
			// Copied and cleared under the lock, so changes made during binding mark bits for the
			// next pass.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// localize variables for thread safety
		String addressstring = null;
		MainActivity.MainViewModel viewModel = this.viewModel;

		// Any of the three bits rebinds the title; a null viewModel sets it to null.
		if ((dirtyFlags & 0x7L) != 0) {
			if (viewModel != null) {
				addressstring = viewModel.address;
			}
		}
		// Only a full rebind attaches the listeners, so they are set once per j().
		if ((dirtyFlags & 0x4L) != 0) {
			this.addServerLayout.setOnClickListener(this.addServerClickListener);
			this.deleteServerLayout.setOnClickListener(this.deleteServerClickListener);
		}
		if ((dirtyFlags & 0x7L) != 0) {
			a.b.l.b_2.h0(this.titleText, addressstring);
		}
	}

	@Override
	public void setMain(MainActivity.MainViewModel viewModel) {
		// Local id 0 matches the only case in n. Bit 1 falls inside 0x7, so a new view model
		// rewrites the title on the next pass.
		r(0, viewModel);
		this.viewModel = viewModel;
		synchronized (this) {
			this.dirtyFlags |= 1L;
		}
		d(19);
		super.q();
	}

	/**
	 * Source ids come from the constructor's listeners: 1 opens the login screen, 2 asks before
	 * deleting. A null viewModel ignores the click.
	 */
	@Override
	public final void onItemClick(int sourceId, View callbackArg_0) {
		switch (sourceId) {
			case 1: {
				// localize variables for thread safety
				MainActivity.MainViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					// open the login screen to add another server
					Activity activity = viewModel.activity;
					Intent intent = new Intent(activity, LoginActivity.class);
					// With REORDER_TO_FRONT, an existing LoginActivity in the task is brought
					// forward instead of a second instance being created.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("ADD_NEW_SERVER", true);
					activity.startActivity(intent);
				}
				break;
			}
			case 2: {
				// localize variables for thread safety
				MainActivity.MainViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					// ask for confirmation before deleting the server
					DialogBuilder builder = new DialogBuilder(viewModel.activity);
					// Each text placed on params is followed by a d call with that text's own id.
					builder.params.message = builder.activity.getString(R.string.no_bind_hint);
					builder.params.d(9);
					builder.params.title = builder.activity.getString(R.string.delete_confirm);
					builder.params.d(17);
					builder.a_5.l = false;
					// Cancel goes to DismissListener and confirm to DeleteServerListener, both
					// given the same viewModel.
					builder.cancelListener = new DismissListener(viewModel);
					builder.params.cancelText = builder.activity.getString(R.string.cancel);
					builder.params.d(10);
					builder.confirmListener = new DeleteServerListener(viewModel);
					builder.params.confirmText = builder.activity.getString(R.string.confirm);
					builder.params.d(12);
					// The dialog content comes from the alertdialog layout, inflated without a
					// parent and filled with the same params through setAlert before being handed
					// to the alert parameters.
					builder.binding = a.b.f.c(builder.activity.getLayoutInflater(), R.layout.alertdialog, null, false);
					builder.binding.setAlert(builder.params);
					View dialogView = builder.binding.g;
					AlertController.b_2 alertParams = builder.a_5;
					alertParams.s = dialogView;
					alertParams.r = 0;
					alertParams.t = false;
					a.c.g.a.f dialog = builder.a();
					dialog.show();
					builder.dialog = dialog;
				}
				break;
			}
		}
	}
}
