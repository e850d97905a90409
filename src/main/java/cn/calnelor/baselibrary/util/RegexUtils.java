package cn.calnelor.baselibrary.util;

import java.util.regex.Pattern;

/**
 * Input checks for the forms.
 */
public class RegexUtils {

    /**
     * Null, empty or only blanks.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * The 6-digit SMS code.
     */
    public static boolean checkAuthCode(String authCode) {
        return authCode != null && authCode.matches("\\d{6}");
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean isContainsChinese(String str) {
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }
}
