package a.c.g.a;

import android.content.Context;
import android.support.v7.app.AlertController;
import android.view.Window;

/** Stand-in for the support library's AlertDialog, and its builder a. */
public class f extends android.app.Dialog {
    public f(Context context) {
        super(context);
    }

    /** The dialog builder: a_5 its parameters, a() the dialog made from them. */
    public static class a {
        public final Context context;
        public final AlertController.b_2 a_5 = new AlertController.b_2();

        public a(Context context) {
            this.context = context;
        }

        public f a() {
            f dialog = new f(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(a_5.l);
            if (a_5.s != null) {
                dialog.setContentView(a_5.s);
            } else if (a_5.r != 0) {
                dialog.setContentView(a_5.r);
            }
            return dialog;
        }
    }
}
