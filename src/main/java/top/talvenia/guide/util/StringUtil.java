/*
 * Validates resident ID numbers in three checks, format, birth date and check character, and
 * returns false at the first one that fails.
 */
package top.talvenia.guide.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 居民身份证号码校验：18 位，前 17 位为数字，第 7 至 14 位为不晚于今天的出生日期，最后一位为
     * ISO 7064 MOD 11-2 校验码（数字或 X）。
     */
    public static boolean isIDCard(String idcard) {
        // Null, wrong length, non-digits and a lowercase x all fail here, before any date parsing.
        if (idcard == null || !idcard.matches("\\d{17}[\\dX]")) {
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
        // them over.
        format.setLenient(false);
        try {
            Date birthday = format.parse(idcard.substring(6, 14));
            if (birthday.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes the check codes: remainder 0 expects '1', 2 expects 'X',
        // and 10 expects '2'.
        return ID_CHECK_CODES.charAt(sum % 11) == idcard.charAt(17);
    }
}
