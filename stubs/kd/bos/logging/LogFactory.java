// Stand-in for the platform's log factory: a log that writes to standard error, "{}" taking the arguments.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                String text = message;
                for (Object arg : args) {
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println("INFO " + type.getSimpleName() + ": " + text);
            }

            @Override
            public void error(Throwable e) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + e);
            }
        };
    }
}
