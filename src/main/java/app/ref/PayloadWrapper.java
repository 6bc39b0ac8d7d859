package app.ref;

/**
 * Holds one payload so it can be passed where an e.j.a.b_2.i_2 is expected.
 */
public final class PayloadWrapper implements e.j.a.b_2.i_2 {

    public final Payload payload;

    public PayloadWrapper(Payload payload)
    {
        this.payload = payload;
    }
}
