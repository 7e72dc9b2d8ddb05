package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.syrotro.OtpFragment;
import app.syrotro.StatusInfo;

/**
 * Holds four views plus the statusInfo and viewState variables for the pairing layout. Subclasses
 * supply the setters and the change tracking.
 */
public abstract class PairingBindingBase extends ViewDataBinding {
    // views
    public final LinearLayout container;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView footerText;
    // variables

    public StatusInfo statusInfo;
    public OtpFragment.ViewState viewState;


    public PairingBindingBase(Object bindingComponent, View root, int localFieldCount
            , LinearLayout container, TextView titleText, TextView messageText, TextView footerText) {
        // PairingBinding passes 2, which matches local fields 0 and 1 in its n().
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.titleText = titleText;
        this.messageText = messageText;
        this.footerText = footerText;


    }

    public abstract void setStatusInfo(StatusInfo statusInfo);

    public abstract void setViewState(OtpFragment.ViewState viewState);

}
