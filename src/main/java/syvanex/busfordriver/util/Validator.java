package syvanex.busfordriver.util;

import java.util.regex.Pattern;

/**
 * Format checks for the values the screens read and the replies they get.
 */
public class Validator {
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    /** 至少6位的数字或字母 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,}$");
    /** 11位手机号 */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isInteger(String value) {
        return value != null && INTEGER.matcher(value).matches();
    }

    public static boolean isPassword(String value) {
        return value != null && PASSWORD.matcher(value).matches();
    }

    public static boolean isMobile(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }
}
