// Replacement for the HR base module's common numbers.
package kd.hdtc.hrdbs.common.constants;

public class AppConstants {
    public static final int TEN_THOUSAND = 10000;
}
