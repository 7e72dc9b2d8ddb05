package app.syrotro;

import android.app.Activity;
import android.content.DialogInterface;

import app.databinding.AlertDialogBinding;

/**
 * Builds a dialog with the alertdialog layout: a title, a message, and a cancel and a confirm
 * button.
 */
public class DialogBuilder extends a.c.g.a.f.a {
    public final Activity activity;
    public final DialogParams params;
    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener confirmListener;
    public AlertDialogBinding binding;
    public a.c.g.a.f dialog;

    public DialogBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        this.params = new DialogParams();
    }

    public class DialogParams extends a.b.a_2 {
        public String title;
        public String message;
        public String cancelText;
        public String confirmText;
        public DialogBuilder builder = DialogBuilder.this;
    }
}
