/* Stand-in for the maker's lib.plistpng.parser.PListParser, which can't be had: reads Apple XML property lists. */
package lib.plistpng.parser;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses an XML property list (the sprite-sheet descriptions of the gift animations) with a pull
 * parser. The result is the root value: usually a {@link PListDict}; see PListDict for the kinds
 * of values. The DOCTYPE is not fetched. Binary plists ("bplist00") are refused.
 */
public final class PListParser {

    private PListParser() {
    }

    /** The root value of the plist read from {@code in} (the stream is not closed). */
    public static Object parse(InputStream in) throws PListException {
        if (in == null) {
            throw new PListException("no input");
        }
        try {
            BufferedInputStream bin = new BufferedInputStream(in);
            bin.mark(8);
            byte[] magic = new byte[6];
            int n = bin.read(magic);
            bin.reset();
            if (n == 6 && new String(magic, "ISO-8859-1").equals("bplist")) {
                throw new PListException("binary plists are not supported");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(bin, null);
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    throw new PListException("empty plist");
                }
                event = parser.next();
            }
            Object root;
            if ("plist".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.END_TAG) {
                    throw new PListException("empty plist");
                }
                root = parseValue(parser);
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, "plist");
            } else {
                root = parseValue(parser);
            }
            return root;
        } catch (XmlPullParserException e) {
            throw new PListException("bad plist: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PListException("cannot read the plist: " + e.getMessage(), e);
        }
    }

    /** Parses the element at the parser's START_TAG; leaves the parser on its END_TAG. */
    private static Object parseValue(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        String tag = parser.getName();
        switch (tag) {
            case "dict":
                return parseDict(parser);
            case "array":
                return parseArray(parser);
            case "string":
                return parser.nextText();
            case "key":
                throw new PListException("<key> outside a dict at line " + parser.getLineNumber());
            case "integer": {
                String text = parser.nextText().trim();
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    throw new PListException("bad integer \"" + text + "\" at line " + parser.getLineNumber());
                }
            }
            case "real": {
                String text = parser.nextText().trim();
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    throw new PListException("bad real \"" + text + "\" at line " + parser.getLineNumber());
                }
            }
            case "true":
            case "false":
                skipToEnd(parser);
                return "true".equals(tag);
            case "date": {
                String text = parser.nextText().trim();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    throw new PListException("bad date \"" + text + "\" at line " + parser.getLineNumber());
                }
            }
            case "data": {
                String text = parser.nextText();
                try {
                    return Base64.decode(text.replaceAll("\\s+", ""), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    throw new PListException("bad data at line " + parser.getLineNumber());
                }
            }
            default:
                throw new PListException("unknown element <" + tag + "> at line " + parser.getLineNumber());
        }
    }

    private static PListDict parseDict(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        PListDict dict = new PListDict();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (!"key".equals(parser.getName())) {
                throw new PListException("expected <key> in a dict at line " + parser.getLineNumber());
            }
            String key = parser.nextText();
            if (parser.nextTag() != XmlPullParser.START_TAG) {
                throw new PListException("no value for key \"" + key + "\"");
            }
            dict.put(key, parseValue(parser));
        }
        parser.require(XmlPullParser.END_TAG, null, "dict");
        return dict;
    }

    private static PListArray parseArray(XmlPullParser parser) throws XmlPullParserException, IOException, PListException {
        PListArray array = new PListArray();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            array.add(parseValue(parser));
        }
        parser.require(XmlPullParser.END_TAG, null, "array");
        return array;
    }

    private static void skipToEnd(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }
}
