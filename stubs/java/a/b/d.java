package a.b;

import android.databinding.ViewDataBinding;
import android.view.View;

import java.util.List;

/** Stand-in for the data-binding library's mapper from layout ids to binding classes. */
public abstract class d {
    /** The mappers of the libraries this one depends on. */
    public abstract List<d> a();

    public abstract ViewDataBinding b(e bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding c(e bindingComponent, View[] views, int layoutId);
}
