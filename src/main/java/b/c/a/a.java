/*
 * Abstract subclass of b.c.a.q.a whose c always returns null and whose b is left abstract.
 */
package b.c.a;

import java.util.Set;

public abstract class a extends b.c.a.q.a {

    public b.c.a.p.l_2.b_2 c() {
        return null;
    }

    public abstract Set<Class<?>> b();
}
