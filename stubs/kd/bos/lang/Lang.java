// Stand-in for the platform's language of the current request: always the default language here.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
