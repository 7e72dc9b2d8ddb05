/*
 * Shows a one-time code split over three text views, plus a seconds counter, from an
 * OtpFragment.ViewState, and passes a StatusInfo on to an included progress binding. Each setter,
 * or a property change that n() reports, sets bits in mDirtyFlags, and f() refreshes only the
 * views those bits cover. Tapping the code layout copies a newly computed code to the clipboard
 * and shows a toast. Tapping the sync layout starts a new TimeSyncTask on the fragment. Both click
 * handlers read viewState at click time.
 */
package app.databinding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.syrotro.DynamicCodeClient;
import app.syrotro.OtpFragment;
import app.syrotro.StatusInfo;
import app.ui.listeners.PositionClickListener;

import com.zenlevik.authentication.R;

import net.zenlevik.vpn.NativeLib;

public class PairingBinding
		extends PairingBindingBase
		implements PositionClickListener.ItemClickCallback {
	public long mDirtyFlags = -1L;
	public final RelativeLayout mboundView0;
	public final ProgressBindingBase progressBinding;
	public final LinearLayout codeLayout;
	public final TextView secondsText;

	public final View.OnClickListener mCallback1;
	public final View.OnClickListener mCallback2;

	public static final ViewDataBinding.e includedLayouts;
	public static final SparseIntArray sViewsWithIds;

	static {
		// Eight binding slots, matching the count passed to m() in the constructor. Only the root
		// slot 0 carries an included layout.
		includedLayouts = new ViewDataBinding.e(8);
		// the "progress" layout is included as binding index 7
		includedLayouts.a[0] = new String[] {"progress"};
		includedLayouts.b[0] = new int[] {7};
		includedLayouts.c[0] = new int[] {R.layout.progress};
		sViewsWithIds = null;
	}

	public PairingBinding(a.b.e bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 8, includedLayouts, sViewsWithIds));
	}

	private PairingBinding(a.b.e bindingComponent, View root, Object[] bindings) {
		// Slot layout: 0 is the root, 1 codeLayout, 2 to 4 part1Text to part3Text, 5 syncLayout, 6
		// secondsText and 7 the included progress binding.
		super(bindingComponent, root, 2
				, (LinearLayout) bindings[5]
				, (TextView) bindings[2]
				, (TextView) bindings[3]
				, (TextView) bindings[4]);
		this.syncLayout.setTag(null);
		this.mboundView0 = (RelativeLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.progressBinding = (ProgressBindingBase) bindings[7];
		if (this.progressBinding != null) {
			this.progressBinding.l = this;
		}
		this.codeLayout = (LinearLayout) bindings[1];
		this.codeLayout.setTag(null);
		this.secondsText = (TextView) bindings[6];
		this.secondsText.setTag(null);
		this.part1Text.setTag(null);
		this.part2Text.setTag(null);
		this.part3Text.setTag(null);
		root.setTag(c.a.a.a.a_2.dataBinding, this);
		this.mCallback1 = new PositionClickListener(this, 1);
		this.mCallback2 = new PositionClickListener(this, 2);
		j();
	}

	@Override
	public void j() {
		synchronized (this) {
			mDirtyFlags = 0x40L;
		}
		// Resets the included binding too, so both do a full pass. 0x40 is this class's
		// full-rebind bit.
		progressBinding.j();
		q();
	}


	/**
	 * Checks if this binding or the included progress binding has pending updates.
	 * @return {@code true} if there are pending updates.
	 */
	@Override
	public boolean i() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (progressBinding.i()) {
			return true;
		}
		return false;
	}

	@Override
	public void setStatusInfo(StatusInfo statusInfo) {
		// Local field ids 0 here and 1 in setViewState match the two cases in n().
		r(0, statusInfo);
		this.statusInfo = statusInfo;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		d(13);
		super.q();
	}

	@Override
	public void setViewState(OtpFragment.ViewState viewState) {
		r(1, viewState);
		this.viewState = viewState;
		synchronized (this) {
			mDirtyFlags |= 0x2L;
		}
		d(19);
		super.q();
	}

	@Override
	public boolean n(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		case 0:
			return onChangeStatusInfo((StatusInfo) object, fieldId);
		case 1:
			return onChangeViewState((OtpFragment.ViewState) object, fieldId);
		}
		return false;
	}

	// fieldId is the BR id of the changed property, 0 meaning all of them
	private boolean onChangeStatusInfo(StatusInfo statusInfo, int fieldId) {
		// Only a whole-object change is tracked. Single StatusInfo properties are not mapped to
		// bits here.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewState(OtpFragment.ViewState viewState, int fieldId) {
		// Bit 0x2 marks a whole-viewState change. Ids 5, 6, 7 and 16 set 0x4 for part1, 0x8 for
		// part2, 0x10 for part3 and 0x20 for part4, and 0x40 is the full rebind.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		} else if (fieldId == 5) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		} else if (fieldId == 6) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		} else if (fieldId == 7) {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		} else if (fieldId == 16) {
			synchronized (this) {
				mDirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void f() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		StatusInfo statusInfo = this.statusInfo;
		String viewStatePart3 = null;
		String viewStatePart4 = null;
		OtpFragment.ViewState viewState = this.viewState;
		String viewStatePart1 = null;
		String viewStatePart2 = null;

		// 0x7e is every viewState bit plus 0x40. Each part is reread on its own bit, on 0x2 or on
		// 0x40; for example, 0x62 = 0x40 | 0x20 | 0x2 for part4.
		if ((dirtyFlags & 0x7eL) != 0) {


			if ((dirtyFlags & 0x62L) != 0) {

				if (viewState != null) {
					viewStatePart4 = viewState.part4;
				}
			}
			if ((dirtyFlags & 0x52L) != 0) {

				if (viewState != null) {
					viewStatePart3 = viewState.part3;
				}
			}
			if ((dirtyFlags & 0x46L) != 0) {

				if (viewState != null) {
					viewStatePart1 = viewState.part1;
				}
			}
			if ((dirtyFlags & 0x4aL) != 0) {

				if (viewState != null) {
					viewStatePart2 = viewState.part2;
				}
			}
		}
		// syncLayout starts a refresh (id 2) and codeLayout copies the code (id 1).
		if ((dirtyFlags & 0x40L) != 0) {

			this.syncLayout.setOnClickListener(mCallback2);
			this.codeLayout.setOnClickListener(mCallback1);
		}
		// The StatusInfo is handed to the included binding on 0x1 or on a full rebind, rather than
		// shown by views of this layout.
		if ((dirtyFlags & 0x41L) != 0) {

			this.progressBinding.setStatusInfo(statusInfo);
		}
		if ((dirtyFlags & 0x62L) != 0) {

			// part4 goes to secondsText, not to a fourth code view.
			a.b.l.b_2.h0(this.secondsText, viewStatePart4);
		}
		if ((dirtyFlags & 0x46L) != 0) {

			a.b.l.b_2.h0(this.part1Text, viewStatePart1);
		}
		if ((dirtyFlags & 0x4aL) != 0) {

			a.b.l.b_2.h0(this.part2Text, viewStatePart2);
		}
		if ((dirtyFlags & 0x52L) != 0) {

			a.b.l.b_2.h0(this.part3Text, viewStatePart3);
		}
		progressBinding.g();
	}

	@Override
	public final void onItemClick(int sourceId, View callbackArg_0) {


		switch(sourceId) {
		case 1: {
			final OtpFragment.ViewState viewState1 = this.viewState;
			if (viewState1 != null) {
				// copy the current six-digit code to the clipboard
				ClipboardManager clipboard = (ClipboardManager) viewState1.fragment.h().getSystemService(Context.CLIPBOARD_SERVICE);
				DynamicCodeClient client = viewState1.fragment.generator;
				// The copied code is computed at the moment of the tap from the client's server
				// time, its data and the shared interval, not taken from the displayed parts.
				int optValue = NativeLib.getOptValue(client.getServerTime(), client.data, DynamicCodeClient.interval);
				// %06d pads with leading zeros; for example, 4217 becomes 004217.
				clipboard.setPrimaryClip(ClipData.newPlainText("dcode",
						String.format("%06d", optValue)));
				OtpFragment fragment = viewState1.fragment;
				// One toast is created lazily and kept on the fragment for reuse.
				if (fragment.toast == null) {
					fragment.toast = Toast.makeText(fragment.h(), R.string.code_copied, Toast.LENGTH_SHORT);
				}
				Toast copiedToast = viewState1.fragment.toast;
				// The toast is shown only when it has no view or its view is not on screen, so
				// repeated taps do not show the same message again while it is visible.
				if (copiedToast != null && (copiedToast.getView() == null || !copiedToast.getView().isShown())) {
					copiedToast.show();
				}
			}
			break;
		}
		case 2: {
			final OtpFragment.ViewState viewState2 = this.viewState;
			if (viewState2 != null) {
				// Each tap creates a new task and stores it in fragment.syncTask, replacing the
				// previous reference. The null argument goes to the TimeSyncTask constructor.
				viewState2.fragment.syncTask = viewState2.fragment.new TimeSyncTask(null);
				viewState2.fragment.syncTask.execute((Void) null);
			}
			break;
		}
		}
	}
}
