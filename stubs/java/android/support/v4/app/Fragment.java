package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, with the member names that the app calls: w makes
 * the view, z and y are its resume and pause, R tells whether it is shown to the person.
 */
public class Fragment {
    /** Set by the overrides of z() and y(), as the library's own do. */
    public boolean H;
    public FragmentActivity activity;

    public View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void z() {
        H = true;
    }

    public void y() {
        H = true;
    }

    public void R(boolean isVisibleToUser) {
    }

    /** Its context. */
    public Context n() {
        return activity;
    }

    /** Its activity. */
    public FragmentActivity h() {
        return activity;
    }
}
