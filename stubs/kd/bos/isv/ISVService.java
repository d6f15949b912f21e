// Stand-in for the platform's developer (ISV) service: the current developer is the setting hrbm.isv.
package kd.bos.isv;

public class ISVService {

    /** The current developer. */
    public static class ISVInfo {
        public String getId() {
            return System.getProperty("hrbm.isv", "hrbmdev");
        }
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo();
    }
}
