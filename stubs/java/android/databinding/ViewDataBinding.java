package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding library's base of the generated bindings, which no registry serves
 * under these names. It fills the binding slots from the tagged views of a layout, observes the view
 * models of its local fields, and applies their changes on the main thread.
 */
public abstract class ViewDataBinding extends a.b.a_2 {
    /** The root view of the layout. */
    public final View g;
    /** The binding that includes this one, or null. */
    public ViewDataBinding l;
    private final Object[] localFields;
    private boolean scheduled;

    public ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.g = root;
        this.localFields = new Object[localFieldCount];
    }

    /** The layouts included under each binding slot: their names, their slots and their layout ids. */
    public static class e {
        public final String[][] a;
        public final int[][] b;
        public final int[][] c;

        public e(int size) {
            a = new String[size][];
            b = new int[size][];
            c = new int[size][];
        }
    }

    /** Walks the inflated views and fills the binding slots. */
    public static Object[] m(Object bindingComponent, View root, int numBindings, e includes,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        fill(root, true, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void fill(View view, boolean isRoot, Object[] bindings, e includes,
            SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        String text = tag instanceof String ? (String) tag : "";
        if (!isRoot && text.startsWith("layout/")) {
            // The root of an included layout becomes the binding of that layout.
            String name = text.substring("layout/".length(), text.lastIndexOf('_'));
            for (int i = 0; includes != null && i < includes.a.length; i++) {
                for (int j = 0; includes.a[i] != null && j < includes.a[i].length; j++) {
                    if (includes.a[i][j].equals(name)) {
                        bindings[includes.b[i][j]] = a.b.f.bind(view, includes.c[i][j]);
                    }
                }
            }
            return;
        }
        if (isRoot) {
            bindings[0] = view;
        } else if (text.startsWith("binding_")) {
            bindings[Integer.parseInt(text.substring("binding_".length()))] = view;
        } else if (viewsWithIds != null && viewsWithIds.get(view.getId(), -1) >= 0) {
            bindings[viewsWithIds.get(view.getId())] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                fill(group.getChildAt(i), false, bindings, includes, viewsWithIds);
            }
        }
    }

    /** Applies the dirty values to the views. */
    public abstract void f();

    /** Whether anything is pending. */
    public abstract boolean i();

    /** Marks everything dirty and asks for a pass. */
    public abstract void j();

    /** A change of field fieldId of the observable in local field localFieldId; true if it is bound. */
    public abstract boolean n(int localFieldId, Object observable, int fieldId);

    /** Runs the pending bindings. */
    public void g() {
        synchronized (this) {
            scheduled = false;
        }
        if (i()) {
            f();
        }
    }

    /** Asks for g() on the main thread, once per pass; an included binding asks its holder. */
    public void q() {
        if (l != null) {
            l.q();
            return;
        }
        synchronized (this) {
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                g();
            }
        });
    }

    /** Observes the observable as local field localFieldId, in place of the one held before. */
    public void r(int localFieldId, Object observable) {
        Object old = localFields[localFieldId];
        if (old == observable) {
            return;
        }
        if (old instanceof a.b.a_2) {
            ((a.b.a_2) old).observers.remove(this);
        }
        localFields[localFieldId] = observable;
        if (observable instanceof a.b.a_2 && !((a.b.a_2) observable).observers.contains(this)) {
            ((a.b.a_2) observable).observers.add(this);
        }
    }

    /** Called by an observed object when its field fieldId changed. */
    public void changed(Object observable, int fieldId) {
        for (int i = 0; i < localFields.length; i++) {
            if (localFields[i] == observable && n(i, observable, fieldId)) {
                q();
            }
        }
    }
}
