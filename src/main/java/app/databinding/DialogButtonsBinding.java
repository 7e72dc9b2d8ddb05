/*
 * Shows a dialog's title, message and cancel and confirm texts from a DialogBuilder.DialogParams,
 * and sends the two button clicks back to that builder's listeners. Setting the params, or a
 * property change that n() reports, sets bits in mDirtyFlags. f() takes and clears those bits and
 * refreshes only the views they cover. Clicks go through two PositionClickListener objects into
 * onItemClick, which reads alertData at click time, so a later setAlert changes which builder
 * receives the click.
 */
package app.databinding;

import android.content.DialogInterface;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.syrotro.DialogBuilder;
import app.ui.listeners.PositionClickListener;

/**
 * Binds a DialogBuilder.DialogParams to a title, a message and two button texts. Dirty bits: 0x1
 * alert replaced, 0x2 title, 0x4 message, 0x8 cancelText, 0x10 confirmText, 0x20 full rebind.
 */
public class DialogButtonsBinding
        extends AlertDialogBinding
        implements PositionClickListener.ItemClickCallback {

    /**
     * Starts with every bit set, and the constructor's call to j() then narrows it to the
     * full-rebind bit 0x20, so the first f() pass fills every view. Every later read and write
     * happens inside synchronized (this).
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout mboundView0;
    public final AppCompatTextView titleText;
    public final AppCompatTextView messageText;

    /**
     * Both are final and created once in the constructor, so the same listener objects stay
     * attached across rebinds.
     */
    public final View.OnClickListener mCallback3;
    public final View.OnClickListener mCallback4;

    public DialogButtonsBinding(a.b.e bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 5, null, null));
    }

    private DialogButtonsBinding(a.b.e bindingComponent, View root, Object[] bindings) {
        // Views are taken by fixed index. Slots 3 and 4 become cancelButton and confirmButton in the
        // parent, and slots 0 to 2 are kept here.
        super(bindingComponent, root, 1, (TextView) bindings[3], (TextView) bindings[4]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (AppCompatTextView) bindings[1];
        this.titleText.setTag(null);
        this.messageText = (AppCompatTextView) bindings[2];
        this.messageText.setTag(null);
        this.cancelButton.setTag(null);
        this.confirmButton.setTag(null);
        root.setTag(c.a.a.a.a_2.dataBinding, this);
        // Ids 1 and 2 select the case in onItemClick.
        this.mCallback3 = new PositionClickListener(this, 1);
        this.mCallback4 = new PositionClickListener(this, 2);
        j();
    }

    @Override
    public void j() {
        synchronized (this) {
            // The flags are replaced rather than ORed, which drops pending partial bits; 0x20
            // alone already makes f() refresh every view.
            mDirtyFlags = 0x20L;
        }
        q();
    }


    @Override
    public boolean i() {
        // Any nonzero bit counts as pending work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlert(DialogBuilder.DialogParams alert) {
        // Uses local field id 0, which n() routes to onChangeAlert. Bit 0x1 then makes f() reread
        // all four texts from the new object.
        r(0, alert);
        this.alertData = alert;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        d(19);
        super.q();
    }

    @Override
    public boolean n(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeAlert((DialogBuilder.DialogParams) object, fieldId);
        }
        return false;
    }

    // fieldId is the BR id of the changed property, 0 meaning all of them
    private boolean onChangeAlert(DialogBuilder.DialogParams alert, int fieldId) {
        // A whole-object change sets 0x1, which every text mask includes. Other ids set one bit
        // each: 17 for title, 9 for message, 10 for cancelText and 12 for confirmText. An unknown
        // id returns false and leaves the flags as they are.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 17) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 10) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void f() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock, so a change that arrives during this
        // pass sets bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String alertMessage = null;
        String alertTitle = null;
        String alertCancelText = null;
        DialogBuilder.DialogParams alert = this.alertData;
        String alertConfirmText = null;

        // 0x3f covers every bit. Each text is read only when its own bit, 0x1 or 0x20 is set, e.g.
        // 0x29 = 0x20 | 0x8 | 0x1 for cancelText.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x29L) != 0) {

                // With no alert, every text that is read stays null and is still written to its
                // view below.
                if (alert != null) {
                    alertCancelText = alert.cancelText;
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                if (alert != null) {
                    alertMessage = alert.message;
                }
            }
            if ((dirtyFlags & 0x23L) != 0) {

                if (alert != null) {
                    alertTitle = alert.title;
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                if (alert != null) {
                    alertConfirmText = alert.confirmText;
                }
            }
        }
        // Each write uses the same mask as its read, so a view is touched only when its value was
        // reread. For example, a title change alone (0x2) updates titleText and nothing else.
        if ((dirtyFlags & 0x23L) != 0) {

            a.b.l.b_2.h0(this.titleText, alertTitle);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            a.b.l.b_2.h0(this.messageText, alertMessage);
        }
        // The listeners are set only on a full rebind, since mCallback3 and mCallback4 cannot
        // change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.cancelButton.setOnClickListener(mCallback3);
            this.confirmButton.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            a.b.l.b_2.h0(this.cancelButton, alertCancelText);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            a.b.l.b_2.h0(this.confirmButton, alertConfirmText);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // The alert is read at click time, so a click follows whichever params were last set. A
        // null alert or a null listener makes the click do nothing.
        final DialogBuilder.DialogParams alert = alertData;


        switch (sourceId) {
            case 1: {
                if (alert != null) {



                    final DialogBuilder builder = alert.builder;

                    final DialogInterface.OnClickListener cancelListener = builder.cancelListener;
                    if (cancelListener != null) {
                        // The cancel button is reported as BUTTON_NEGATIVE and the confirm button
                        // below as BUTTON_POSITIVE, both against builder.dialog.
                        cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
                break;
            }
            case 2: {
                if (alert != null) {


                    final DialogBuilder builder = alert.builder;

                    final DialogInterface.OnClickListener confirmListener = builder.confirmListener;
                    if (confirmListener != null) {
                        confirmListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
                    }

                }
                break;
            }
        }
    }
}
