package a.c.f.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's fragment manager: it makes the views of the fragments that
 * are added and resumes and pauses them with its activity.
 */
public class g {
    public final FragmentActivity activity;
    public final List<Fragment> fragments = new ArrayList<>();
    public boolean resumed;

    public g(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Adds the fragment and returns its view. */
    public View add(Fragment fragment, ViewGroup container) {
        fragment.activity = activity;
        fragments.add(fragment);
        View view = fragment.w(activity.getLayoutInflater(), container, null);
        if (resumed) {
            fragment.z();
        }
        return view;
    }

    /** Removes the fragment, pausing it first. */
    public void remove(Fragment fragment) {
        if (fragments.remove(fragment) && resumed) {
            fragment.y();
        }
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (resumed) {
                fragment.z();
            } else {
                fragment.y();
            }
        }
    }
}
