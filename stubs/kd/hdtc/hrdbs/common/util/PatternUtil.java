// Replacement for the HR base module's pattern helper.
package kd.hdtc.hrdbs.common.util;

public class PatternUtil {
    public static boolean containsUppercase(String text) {
        return text != null && text.chars().anyMatch(Character::isUpperCase);
    }
}
