package a.b;

/** Stand-in for the data-binding library's binding component; nothing in the app uses one. */
public interface e {
}
