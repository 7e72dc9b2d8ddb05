package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the support library's AppCompatTextView. */
public class AppCompatTextView extends TextView {
    /**
     * A plain TextView, without the library's tint or auto-size support.
     */
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
