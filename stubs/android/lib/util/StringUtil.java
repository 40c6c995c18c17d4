/* Stand-in for the maker's lib.util.StringUtil, which can't be had: number formatting and map-to-JSON. */
package lib.util;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/** Text helpers. */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * {@code value} formatted with a DecimalFormat pattern, rounding halves up, with '.' as the
     * decimal point whatever the locale: formatDecimal(2.5, "0.00") is "2.50",
     * formatDecimal(2.5, "0") is "3", formatDecimal(1234.5, "#,##0.0") is "1,234.5".
     */
    public static String formatDecimal(double value, String pattern) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Through the decimal text, so 1.005 rounds to 1.01 as written, not as its binary value.
        return format.format(new BigDecimal(Double.toString(value)));
    }

    /** The map as a JSON object text (nested maps, lists and arrays become JSON too); "{}" for null. */
    public static String map2Json(Map<String, ?> map) {
        if (map == null) {
            return "{}";
        }
        return new JSONObject(map).toString();
    }
}
