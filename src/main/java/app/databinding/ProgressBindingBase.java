/*
 * Base for bindings that show a StatusInfo. It holds the current object and leaves setStatusInfo
 * to subclasses such as HintBinding, which also set dirty bits.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import app.syrotro.StatusInfo;

public abstract class ProgressBindingBase extends ViewDataBinding {
    // variables
    public StatusInfo statusInfo;


    public ProgressBindingBase(Object bindingComponent, View root, int localFieldCount
    ) {
        super(bindingComponent, root, localFieldCount);

    }

    public abstract void setStatusInfo(StatusInfo statusInfo);

}
