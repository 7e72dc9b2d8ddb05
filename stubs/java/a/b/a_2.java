package a.b;

import android.databinding.ViewDataBinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the data-binding library's observable base class (its BaseObservable), which no
 * registry serves under this name. The bindings that observe an instance register here.
 */
public class a_2 {
    public final List<ViewDataBinding> observers = new CopyOnWriteArrayList<>();

    /** Tells every binding that observes this object that the field fieldId changed (0: all). */
    public void d(int fieldId) {
        for (ViewDataBinding binding : observers) {
            binding.changed(this, fieldId);
        }
    }
}
