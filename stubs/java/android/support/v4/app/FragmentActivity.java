package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which no registry serves under these member
 * names: an Activity whose fragment manager (d.a.d) hears of its resumes and pauses.
 */
public class FragmentActivity extends Activity {
    public final Controller d = new Controller(new a.c.f.a.g(this));

    /** The fragment controller; a is its host. */
    public static class Controller {
        public final Host a;

        Controller(a.c.f.a.g manager) {
            a = new Host(manager);
        }
    }

    /** The fragment host; d is its fragment manager. */
    public static class Host {
        public final a.c.f.a.g d;

        Host(a.c.f.a.g manager) {
            d = manager;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        d.a.d.setResumed(true);
    }

    @Override
    protected void onPause() {
        d.a.d.setResumed(false);
        super.onPause();
    }
}
