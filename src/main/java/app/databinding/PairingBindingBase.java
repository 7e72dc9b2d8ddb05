/*
 * Holds the pairing layout's fixed views and its two variables, and leaves both setters to the
 * subclass. The views are set once at construction. statusInfo and viewState are public fields,
 * and the subclass setters assign them while also setting dirty bits.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.syrotro.OtpFragment;
import app.syrotro.StatusInfo;

public abstract class PairingBindingBase extends ViewDataBinding {
    // views
    public final LinearLayout syncLayout;
    public final TextView part1Text;
    public final TextView part2Text;
    public final TextView part3Text;
    // variables

    public StatusInfo statusInfo;
    /**
     * Assigning these fields directly sets no dirty bits, so only the setters lead f() to refresh
     * the views.
     */
    public OtpFragment.ViewState viewState;


    public PairingBindingBase(Object bindingComponent, View root, int localFieldCount
            , LinearLayout syncLayout, TextView part1Text, TextView part2Text, TextView part3Text) {
        super(bindingComponent, root, localFieldCount);
        this.syncLayout = syncLayout;
        this.part1Text = part1Text;
        this.part2Text = part2Text;
        this.part3Text = part3Text;


    }

    public abstract void setStatusInfo(StatusInfo statusInfo);

    public abstract void setViewState(OtpFragment.ViewState viewState);

}
