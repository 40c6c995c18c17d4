/* Stand-in for the maker's lib.plistpng.parser.PListArray, which can't be had: a plist <array>. */
package lib.plistpng.parser;

import java.util.ArrayList;
import java.util.List;

/** A plist {@code <array>}; its items are of the kinds listed in {@link PListDict}. */
public class PListArray {

    private final List<Object> items = new ArrayList<>();

    void add(Object value) {
        items.add(value);
    }

    public int size() {
        return items.size();
    }

    /** The item at {@code index}. */
    public Object get(int index) {
        return items.get(index);
    }

    /** The {@code <dict>} at {@code index}. */
    public PListDict getPListDict(int index) throws PListException {
        Object v = at(index);
        if (v instanceof PListDict) {
            return (PListDict) v;
        }
        throw new PListException("item " + index + " is not a dict");
    }

    private Object at(int index) throws PListException {
        if (index < 0 || index >= items.size()) {
            throw new PListException("no item " + index + " in an array of " + items.size());
        }
        return items.get(index);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
