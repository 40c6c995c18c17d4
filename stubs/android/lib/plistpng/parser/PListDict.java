/* Stand-in for the maker's lib.plistpng.parser.PListDict, which can't be had: a plist <dict>. */
package lib.plistpng.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist {@code <dict>}: keys in document order, each mapped to a String, Long ({@code <integer>}),
 * Double ({@code <real>}), Boolean, java.util.Date, byte[] ({@code <data>}), PListDict or PListArray.
 */
public class PListDict {

    private final Map<String, Object> map = new LinkedHashMap<>();

    void put(String key, Object value) {
        map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    /** The value under {@code key}, or null. */
    public Object get(String key) {
        return map.get(key);
    }

    /** The value under {@code key} as text (a number or boolean is given as its text). */
    public String getString(String key) throws PListException {
        Object v = require(key);
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        throw new PListException("\"" + key + "\" is not a string but " + v.getClass().getSimpleName());
    }

    /**
     * The boolean under {@code key}: {@code <true/>}/{@code <false/>}, a non-zero number, or the
     * text "true"/"yes"/"1". A missing key is false.
     */
    public boolean getBool(String key) throws PListException {
        Object v = map.get(key);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
        }
        throw new PListException("\"" + key + "\" is not a boolean");
    }

    /** The {@code <array>} under {@code key}. */
    public PListArray getPListArray(String key) throws PListException {
        Object v = require(key);
        if (v instanceof PListArray) {
            return (PListArray) v;
        }
        throw new PListException("\"" + key + "\" is not an array");
    }

    /** The {@code <dict>} under {@code key}. */
    public PListDict getPListDict(String key) throws PListException {
        Object v = require(key);
        if (v instanceof PListDict) {
            return (PListDict) v;
        }
        throw new PListException("\"" + key + "\" is not a dict");
    }

    private Object require(String key) throws PListException {
        Object v = map.get(key);
        if (v == null) {
            throw new PListException("no \"" + key + "\" in the dict");
        }
        return v;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
