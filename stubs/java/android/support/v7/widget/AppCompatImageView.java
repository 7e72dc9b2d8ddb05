package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the support library's AppCompatImageView. */
public class AppCompatImageView extends ImageView {
    /**
     * A plain ImageView, without the library's tint support.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
