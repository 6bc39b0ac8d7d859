package app.ref;

/**
 * A mutable holder for an int. Lets a value be changed from inside a callback.
 */
public class IntBox {

    /**
     * The int value that this class will contain.
     */
    public int value;

    public IntBox(int v) {
        this.value = v;
    }
}
