// Stand-in for the platform's resource manager: the text given is the text shown, with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
