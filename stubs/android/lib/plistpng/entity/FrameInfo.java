/* Stand-in for the maker's lib.plistpng.entity.FrameInfo, which can't be had: one frame of a sprite-sheet animation. */
package lib.plistpng.entity;

/**
 * One frame of a sprite sheet, as the room screens read it from the plist: where it lies in the
 * sheet image {@link #png} ({@link #x}, {@link #y}, {@link #width}, {@link #height}, already
 * swapped back when {@link #rotated}), where it is drawn inside the sprite's source size
 * ({@link #offx}, {@link #offy}) and a horizontal shift ({@link #transx}).
 * <p>
 * Frames sort by {@link #name} in natural order, digits compared as numbers, so "gift_2.png"
 * comes before "gift_10.png"; that is the play order.
 */
public class FrameInfo implements Comparable<FrameInfo> {

    public String name;
    public String png;
    public float x;
    public float y;
    public float width;
    public float height;
    public float offx;
    public float offy;
    public float transx;
    public boolean rotated;

    @Override
    public int compareTo(FrameInfo other) {
        return compareNatural(name, other.name);
    }

    static int compareNatural(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                String na = strip(a.substring(si, i));
                String nb = strip(b.substring(sj, j));
                if (na.length() != nb.length()) {
                    return na.length() - nb.length();
                }
                int c = na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        int c = (a.length() - i) - (b.length() - j);
        return c != 0 ? c : a.compareTo(b);
    }

    private static String strip(String digits) {
        int k = 0;
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }

    @Override
    public String toString() {
        return "FrameInfo{" + name + " " + x + "," + y + " " + width + "x" + height + (rotated ? " rotated" : "")
                + " off " + offx + "," + offy + "}";
    }
}
