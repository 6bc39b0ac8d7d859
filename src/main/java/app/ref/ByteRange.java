package app.ref;

/**
 * A byte interval covering start to start+length-1 inclusive. Both fields are boxed, so a null
 * field throws when unboxed.
 */
public class ByteRange {

    /**
     * The start of this interval
     */
    public Long start;

    /**
     * The length of this interval in bytes.
     */
    public Long length;

    @Override
    public Object clone() {
        return new ByteRange(start, length);
    }

    /**
     * @param index The index of a byte within this range.
     * @return True if the given byte within this range. False otherwise.
     */
    public boolean contains(long index) {
        // For example, start 10 and length 5 contain 10 through 14.
        return index >= this.start && index <= (((this.start + this.length) - 1));
    }

    /**
     * Combines this interval with an overlapping interval into one interval spanning both.
     * @param interval The interval to combine with this one.
     * @return A new interval or {@code null} if the intervals do not overlap.
     */
    public ByteRange union(ByteRange interval) {
        // Null means they do not overlap.
        ByteRange result = new ByteRange(0L, 0L);
        // Both branches compare against the inclusive last byte, end-1.
        if (this.start > interval.start && this.start <= (interval.start + interval.length) - 1) {
            result.start = interval.start;
            result.length = (this.start + this.length) <= (interval.start + interval.length) ?
                    interval.length :
                    (this.start + this.length) - interval.start;
        } else if (interval.start >= this.start && interval.start <= (this.start + this.length) - 1) {
            result.start = this.start;
            result.length = (interval.start + interval.length) <= (this.start + this.length) ?
                    this.length : (interval.start + interval.length) - this.start;
        }

        // A zero length means no branch matched.
        return result.length <= 0 ? null : result;
    }

    public ByteRange(Long start, Long length) {
        this.start = start;
        this.length = length;
    }
}
