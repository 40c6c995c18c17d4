/* Stand-in for the maker's lib.util.IdcardUtils, which can't be had: checks a mainland Chinese resident ID number. */
package lib.util;

import java.util.Calendar;

/**
 * Checks mainland China resident identity card numbers (GB 11643-1999):
 * <ul>
 * <li>18 characters: a 6-digit region code whose first two digits are a province code, the birth
 * date yyyyMMdd, a 3-digit sequence number, and a check character (0-9 or X) computed from the
 * first 17 digits (weights 2^(17-i) mod 11, sum mod 11 mapped through "10X98765432").</li>
 * <li>15 characters (the old form): the region code, the birth date yyMMdd of the 1900s and the
 * sequence number, all digits, no check character.</li>
 * </ul>
 * The birth date must be a real date, not in the future and not before 1900.
 */
public final class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final int[] PROVINCES = {
            11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    private IdcardUtils() {
    }

    /** Whether {@code idCard} (surrounding spaces ignored, x or X) is a valid 15- or 18-character ID number. */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim();
        if (card.length() == 18) {
            return validateIdCard18(card);
        }
        if (card.length() == 15) {
            return validateIdCard15(card);
        }
        return false;
    }

    private static boolean validateIdCard18(String card) {
        if (card == null || card.length() != 18) {
            return false;
        }
        String first17 = card.substring(0, 17);
        if (!isDigits(first17)) {
            return false;
        }
        if (!isProvince(first17.substring(0, 2))) {
            return false;
        }
        int year = Integer.parseInt(first17.substring(6, 10));
        int month = Integer.parseInt(first17.substring(10, 12));
        int day = Integer.parseInt(first17.substring(12, 14));
        if (!isBirthDate(year, month, day)) {
            return false;
        }
        return Character.toUpperCase(card.charAt(17)) == checkCode(first17);
    }

    private static boolean validateIdCard15(String card) {
        if (card == null || card.length() != 15 || !isDigits(card)) {
            return false;
        }
        if (!isProvince(card.substring(0, 2))) {
            return false;
        }
        int year = 1900 + Integer.parseInt(card.substring(6, 8));
        int month = Integer.parseInt(card.substring(8, 10));
        int day = Integer.parseInt(card.substring(10, 12));
        return isBirthDate(year, month, day);
    }

    /** The check character of the first 17 digits of an 18-character number. */
    private static char checkCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }

    private static boolean isProvince(String code) {
        int p = Integer.parseInt(code);
        for (int province : PROVINCES) {
            if (province == p) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBirthDate(int year, int month, int day) {
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return year <= thisYear && !birth.after(cal);
    }
}
