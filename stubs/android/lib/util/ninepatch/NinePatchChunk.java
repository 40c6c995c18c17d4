/* Stand-in for the maker's lib.util.ninepatch.NinePatchChunk, which can't be had: builds the nine-patch chunk that NinePatch/NinePatchDrawable take. */
package lib.util.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The stretch data of a nine-patch bitmap, serialised by {@link #toBytes()} in the layout of
 * Android's {@code Res_png_9patch} (native byte order): a 32-byte header (wasDeserialized,
 * the counts of x divs, y divs and colors, the offsets of the x divs and y divs, the padding
 * left/right/top/bottom, the offset of the colors), then the x divs, y divs and colors as
 * 32-bit ints. {@code android.graphics.NinePatch.isNinePatchChunk} accepts it and
 * {@code new NinePatchDrawable(bitmap, chunk, padding, name)} stretches the bitmap by it.
 * <p>
 * Fill {@link #xDivs} / {@link #yDivs} with the stretchable column / row ranges, {@link #padding}
 * with the content padding (left, top, right, bottom in the Rect's fields), and {@link #colors}
 * with one entry per region ({@link #NO_COLOR} where the region is not one solid colour,
 * {@link #TRANSPARENT_COLOR} where it is fully transparent); an empty {@code colors} makes
 * {@link #toBytes()} give every region NO_COLOR.
 */
public class NinePatchChunk {

    /** A region that is not one solid colour (it is drawn stretched). */
    public static final int NO_COLOR = 0x00000001;
    /** A region that is fully transparent (drawing it may be skipped). */
    public static final int TRANSPARENT_COLOR = 0x00000000;

    private static final int HEADER_SIZE = 32;

    /** Stretchable column ranges, left to right. */
    public ArrayList<Div> xDivs = new ArrayList<>();
    /** Stretchable row ranges, top to bottom. */
    public ArrayList<Div> yDivs = new ArrayList<>();
    /** Content padding: left, top, right, bottom. */
    public Rect padding = new Rect();
    /** One entry per region, row by row. */
    public int[] colors = new int[0];

    /** A chunk with no divs, no padding and no colours, to be filled in. */
    public static NinePatchChunk createEmptyChunk() {
        return new NinePatchChunk();
    }

    /** The number of regions the divs cut the bitmap into (what {@link #colors} describes). */
    private int regionCount() {
        return regionsAlong(xDivs) * regionsAlong(yDivs);
    }

    /** The chunk in the binary form of Android's Res_png_9patch (native byte order). */
    public byte[] toBytes() {
        int[] cols = colors;
        if (cols == null || cols.length == 0) {
            cols = new int[regionCount()];
            java.util.Arrays.fill(cols, NO_COLOR);
        }
        int numX = xDivs.size() * 2;
        int numY = yDivs.size() * 2;
        if (numX > 255 || numY > 255 || cols.length > 255) {
            throw new IllegalStateException("too many divs or colors for a nine-patch chunk");
        }
        int xOffset = HEADER_SIZE;
        int yOffset = xOffset + numX * 4;
        int colorsOffset = yOffset + numY * 4;
        ByteBuffer buffer = ByteBuffer.allocate(colorsOffset + cols.length * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1); // wasDeserialized: anything but -1
        buffer.put((byte) numX);
        buffer.put((byte) numY);
        buffer.put((byte) cols.length);
        buffer.putInt(xOffset);
        buffer.putInt(yOffset);
        Rect p = padding != null ? padding : new Rect();
        buffer.putInt(p.left);
        buffer.putInt(p.right);
        buffer.putInt(p.top);
        buffer.putInt(p.bottom);
        buffer.putInt(colorsOffset);
        for (Div d : xDivs) {
            buffer.putInt(d.start);
            buffer.putInt(d.stop);
        }
        for (Div d : yDivs) {
            buffer.putInt(d.start);
            buffer.putInt(d.stop);
        }
        for (int c : cols) {
            buffer.putInt(c);
        }
        return buffer.array();
    }

    private static int regionsAlong(ArrayList<Div> divs) {
        // Each div splits off the range before it and is a region itself; one more follows.
        return divs.isEmpty() ? 1 : divs.size() * 2 + 1;
    }
}
