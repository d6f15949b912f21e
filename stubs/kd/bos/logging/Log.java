// Stand-in for the platform's log, written to standard error; "{}" in a message takes the next argument.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        System.err.println("INFO " + name + ": " + format(message, args));
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + " " + e);
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + ": " + e);
    }

    public void warn(String message, Object... args) {
        System.err.println("WARN " + name + ": " + format(message, args));
    }

    public void error(String message, Object... args) {
        System.err.println("ERROR " + name + ": " + format(message, args));
    }

    private static String format(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return text;
    }

    /**
     * Always true in this stub, whereas the platform's log answers by its configured level.
     */
    public boolean isInfoEnabled() {
        return true;
    }
}
