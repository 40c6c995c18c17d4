/* Stand-in for the maker's lib.util.ninepatch.Div, which can't be had: one stretchable range of a nine-patch. */
package lib.util.ninepatch;

/** A stretchable range of pixel columns (x) or rows (y): from {@code start} (inclusive) to {@code stop} (exclusive). */
public class Div {

    public int start;
    public int stop;

    public Div() {
    }

    public Div(int start, int stop) {
        this.start = start;
        this.stop = stop;
    }

    @Override
    public String toString() {
        return "Div[" + start + ", " + stop + ")";
    }
}
