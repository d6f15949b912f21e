// Stand-in for the platform's request context: the signed-in user is the setting hrbm.user (default 1).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Long.getLong("hrbm.user", 1L);
    }
}
