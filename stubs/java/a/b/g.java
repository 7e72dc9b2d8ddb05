package a.b;

/** Stand-in for the data-binding library's listener of a two-way binding attribute. */
public interface g {
    void a();
}
