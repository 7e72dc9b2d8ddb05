package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the support library's TabLayout: one numbered tab a page of its pager; a tap on a
 * tab shows that page, and the selected tab follows the pager.
 */
public class TabLayout extends LinearLayout {
    private ViewPager pager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Takes its tabs from the pager. */
    public void n(ViewPager viewPager, boolean autoRefresh, boolean implicitSetup) {
        // autoRefresh and implicitSetup are ignored here, whereas the library, given autoRefresh,
        // also rebuilds the tabs whenever the adapter's data changes.
        pager = viewPager;
        pager.tabs = this;
        if (pager.S == null) {
            pager.S = new ArrayList<>();
        }
        pager.S.add(new ViewPager.h() {
            @Override
            public void a(int position) {
                select(position);
            }

            @Override
            public void b(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void c(int state) {
            }
        });
        rebuild();
    }

    /** One tab a page. */
    public void rebuild() {
        removeAllViews();
        for (int i = 0; pager.adapter != null && i < pager.adapter.c(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            // Tabs are labelled with their page number here; the library takes each label from the
            // adapter's page title.
            tab.setText(String.valueOf(i + 1));
            tab.setPadding(24, 8, 24, 8);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            tab.setBackgroundColor(i == position ? Color.rgb(0, 121, 107) : Color.LTGRAY);
        }
    }
}
