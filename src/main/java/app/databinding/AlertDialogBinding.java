package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import app.syrotro.DialogBuilder;

/**
 * Title and message views for the alert layout. ActivityMainBinding fills the DialogParams texts
 * before passing them to setAlert.
 */
public abstract class AlertDialogBinding extends ViewDataBinding {
	public final TextView messageText;
	public final TextView titleText;
	public DialogBuilder.DialogParams alertData;

	public abstract void setAlert(DialogBuilder.DialogParams alert);

	public AlertDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
							  TextView txtTitle, TextView txtMessage) {
		super(_bindingComponent, _root, _localFieldCount);
		this.titleText = txtTitle;
		this.messageText = txtMessage;
	}
}
