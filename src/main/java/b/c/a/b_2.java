/*
 * Final generic subclass of l_2 that binds l_2's first type argument to b_2 itself and adds no
 * members.
 */
package b.c.a;

public final class b_2<TranscodeType> extends l_2<b_2<TranscodeType>, TranscodeType> {
}
