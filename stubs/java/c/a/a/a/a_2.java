package c.a.a.a;

/** Stand-in for the data-binding library's resource ids: the tag key of a binding on its root. */
public final class a_2 {
    public static final int dataBinding = 0x7f7f0001;
}
