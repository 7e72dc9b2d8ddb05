package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import app.syrotro.DialogBuilder;

/**
 * The cancel and confirm buttons of the alert layout. ActivityMainBinding fills the DialogParams texts
 * before passing them to setAlert.
 */
public abstract class AlertDialogBinding extends ViewDataBinding {
	public final TextView confirmButton;
	public final TextView cancelButton;
	public DialogBuilder.DialogParams alertData;

	public abstract void setAlert(DialogBuilder.DialogParams alert);

	public AlertDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
							  TextView cancelButton, TextView confirmButton) {
		super(_bindingComponent, _root, _localFieldCount);
		this.cancelButton = cancelButton;
		this.confirmButton = confirmButton;
	}
}
