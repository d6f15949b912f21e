// Stand-in for the platform's log, written to standard error; "{}" in a message takes the next argument.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        String text = message;
        for (Object arg : args) {
            text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + name + ": " + text);
    }

    public void warn(String message, Object... args) {
        info(message, args);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + ": " + message + " " + e);
    }

    public void error(String message, Object... args) {
        System.err.println("ERROR " + name + ": " + message + " " + java.util.Arrays.toString(args));
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + ": " + e);
    }
}
