/*
 * Shows a StatusInfo as a block that is visible only while refreshing. The block holds a text line
 * that is visible only while loading and shows the message. Setting the object, or a property
 * change that n() reports, sets bits in mDirtyFlags, and f() turns those bits into visibility and
 * text updates on the two views.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.syrotro.StatusInfo;

public class HintBinding
		extends ProgressBindingBase {
	public long mDirtyFlags = -1L;
	public final LinearLayout mboundView0;
	public final TextView mboundView1;

	public HintBinding(a.b.e bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 2, null, null));
	}

	private HintBinding(a.b.e bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 1
		);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (TextView) bindings[1];
		this.mboundView1.setTag(null);
		root.setTag(c.a.a.a.a_2.dataBinding, this);
		j();
	}

	@Override
	public void j() {
		synchronized (this) {
			// 0x10 is the full-rebind bit and is part of all three view masks, so the next pass
			// sets both visibilities and the text.
			mDirtyFlags = 0x10L;
		}
		q();
	}


	/**
	 * Checks if any bindings have pending updates.
	 * @return {@code true} if there are pending updates.
	 */
	@Override
	public boolean i() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setStatusInfo(StatusInfo statusInfo) {
		// Local field id 0 matches case 0 in n(). Bit 0x1 makes f() reread refreshing, loading and
		// message.
		r(0, statusInfo);
		this.statusInfo = statusInfo;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		d(13);
		super.q();
	}

	@Override
	public boolean n(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
		case 0:
			return onChangeStatusInfo((StatusInfo) object, fieldId);
		}
		return false;
	}

	// fieldId is the BR id of the changed property, 0 meaning all of them
	private boolean onChangeStatusInfo(StatusInfo statusInfo, int fieldId) {
		// A whole-object change sets 0x1. Ids 20, 15 and 14 set 0x2 for refreshing, 0x4 for
		// loading and 0x8 for message.
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		} else if (fieldId == 20) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		} else if (fieldId == 15) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		} else if (fieldId == 14) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void f() {
		long dirtyFlags = 0;
		int mboundView0VISIBLEViewGONE = 0;
		int mboundView1VISIBLEViewGONE = 0;
		synchronized (this) {
			// Cleared under the lock, so changes made during the pass wait for the next one.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		boolean refreshing = false;
		boolean loading = false;
		StatusInfo statusInfo = this.statusInfo;
		String statusInfoMessage = null;

		if ((dirtyFlags & 0x1fL) != 0) {


			if ((dirtyFlags & 0x13L) != 0) {

				// A null statusInfo leaves refreshing false, so the block is set to GONE rather
				// than left as it was.
				if (statusInfo != null) {
					refreshing = statusInfo.refreshing;
				}
				if ((dirtyFlags & 0x13L) != 0) {
					if (refreshing) {
						dirtyFlags |= 0x100L;
					} else {
						dirtyFlags |= 0x80L;
					}
				}


				// statusInfo.refreshing ? View.VISIBLE : View.GONE
				mboundView0VISIBLEViewGONE = ((refreshing) ? (View.VISIBLE) : (View.GONE));
			}
			if ((dirtyFlags & 0x15L) != 0) {

				if (statusInfo != null) {
					loading = statusInfo.loading;
				}
				if ((dirtyFlags & 0x15L) != 0) {
					if (loading) {
						dirtyFlags |= 0x40L;
					} else {
						dirtyFlags |= 0x20L;
					}
				}


				// statusInfo.loading ? View.VISIBLE : View.GONE
				mboundView1VISIBLEViewGONE = ((loading) ? (View.VISIBLE) : (View.GONE));
			}
			// The message is reread on 0x8, on 0x1 or on the full-rebind bit 0x10. It is written
			// even while its view is GONE.
			if ((dirtyFlags & 0x19L) != 0) {

				if (statusInfo != null) {
					statusInfoMessage = statusInfo.message;
				}
			}
		}
		// For example, a loading change alone (0x4) matches only 0x15, so just the text view's
		// visibility is set.
		if ((dirtyFlags & 0x13L) != 0) {

			this.mboundView0.setVisibility(mboundView0VISIBLEViewGONE);
		}
		if ((dirtyFlags & 0x15L) != 0) {

			this.mboundView1.setVisibility(mboundView1VISIBLEViewGONE);
		}
		if ((dirtyFlags & 0x19L) != 0) {

			a.b.l.b_2.h0(this.mboundView1, statusInfoMessage);
		}
	}
}
