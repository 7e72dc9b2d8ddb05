package android.support.v4.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager: it holds one page a fragment of its adapter and
 * shows the current one; the listeners in S hear when another page is selected.
 */
public class ViewPager extends FrameLayout {
    /** The page change listeners; null until the first one is added. */
    public List<h> S;
    public a.c.f.a.m adapter;
    public TabLayout tabs;
    private final List<Fragment> pages = new ArrayList<>();
    private int current;

    /** A page change listener: a, page selected; b, scrolled; c, scroll state changed. */
    public interface h {
        void a(int position);

        void b(int position, float positionOffset, int positionOffsetPixels);

        void c(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(a.c.f.a.m adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        current = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Shows that page and, where it is another one, tells the listeners. */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, pages.size() - 1));
        boolean changed = item != current;
        current = item;
        show();
        if (changed && S != null) {
            for (h listener : new ArrayList<>(S)) {
                listener.a(item);
            }
        }
    }

    /** Makes the pages anew from the adapter. */
    public void rebuild() {
        for (Fragment fragment : pages) {
            adapter.manager.remove(fragment);
        }
        pages.clear();
        removeAllViews();
        for (int i = 0; i < adapter.c(); i++) {
            Fragment fragment = adapter.getServer(i);
            pages.add(fragment);
            addView(adapter.manager.add(fragment, this));
        }
        current = Math.max(0, Math.min(current, pages.size() - 1));
        show();
        if (tabs != null) {
            tabs.rebuild();
        }
    }

    private void show() {
        for (int i = 0; i < pages.size(); i++) {
            getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
            pages.get(i).R(i == current);
        }
    }
}
