package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number formatting for prices and counts; the text arguments are decimal numbers. */
public class StringUtils {
    private static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);

    public static boolean isZero(double value) {
        return value == 0;
    }

    /** At most two decimals, no trailing zeros: "12.50" gives "12.5", "30.0" gives "30". */
    public static String formatPrice(String price) {
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatCouponPrice(String price) {
        return formatPrice(price);
    }

    /** Whole below 10000 ("856.0" gives "856"), else in 万 with one decimal ("12345.0" gives "1.2万"). */
    public static String formatCount(String count) {
        BigDecimal value = new BigDecimal(count);
        if (value.compareTo(TEN_THOUSAND) < 0) {
            return value.setScale(0, RoundingMode.DOWN).toPlainString();
        }
        return value.divide(TEN_THOUSAND, 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "万";
    }

    public static int compare(String a, String b) {
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }

    public static double round(String value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
