package a.c.f.a;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * Stand-in for the support library's fragment pager adapter: c() pages, each page the fragment
 * that getServer gives, and d() tells the pager that they changed.
 */
public abstract class m {
    public final g manager;
    public ViewPager pager;

    public m(g manager) {
        this.manager = manager;
    }

    /** The count of pages. */
    public abstract int c();

    /** The fragment of a page. */
    public abstract Fragment getServer(int index);

    /** The pages changed. */
    public void d() {
        if (pager != null) {
            pager.rebuild();
        }
    }
}
