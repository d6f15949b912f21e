// Stand-in for the platform's developer (ISV) service: the current developer's id comes from the system
// property hrbm.isv (the development environment's setting).
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(kd.bos.isv.ISVService.getISVInfo().getId());
    }
}
