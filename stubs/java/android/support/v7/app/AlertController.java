package android.support.v7.app;

import android.view.View;

/** Stand-in for the support library's AlertController, of which the app sets the parameters. */
public class AlertController {
    /** The dialog's parameters: l cancelable, s the custom view, r its layout id, t view spacing. */
    public static class b_2 {
        public boolean l = true;
        public View s;
        public int r;
        public boolean t;
    }
}
