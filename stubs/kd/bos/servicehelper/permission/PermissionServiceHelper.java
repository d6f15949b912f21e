// Stand-in for the platform's permission service (a sign-in service, not rebuilt): every user holds every
// permission item except those the setting hrbm.denied lists as entity/item, comma separated.
package kd.bos.servicehelper.permission;

import java.util.Arrays;

public class PermissionServiceHelper {
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return checkPermission(userId, appId, entityNum, permItemId);
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Arrays.stream(System.getProperty("hrbm.denied", "").split(",")).noneMatch((entityNum + "/" + permItemId)::equals);
    }
}
