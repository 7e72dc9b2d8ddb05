package a.b;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding library's entry point (its DataBindingUtil). It finds bindings
 * through the app's mapper and the mappers that it lists, as the library's generated mapper does.
 */
public class f {
    private static final d MAPPER = new com.zenlevik.authentication.DataBinderMapperImpl();

    /** Sets the activity's content view and returns its binding. */
    public static <T extends ViewDataBinding> T d(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0), layoutId);
    }

    /** Inflates the layout and returns its binding. */
    public static <T extends ViewDataBinding> T c(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root, layoutId);
    }

    /** The binding of an inflated layout, from the app's mapper or one that it depends on. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        ViewDataBinding binding = MAPPER.b(null, root, layoutId);
        for (d mapper : MAPPER.a()) {
            if (binding == null) {
                binding = mapper.b(null, root, layoutId);
            }
        }
        return (T) binding;
    }
}
