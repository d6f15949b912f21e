/*
 * Immutable flat view of a business object: its id, number and name, plus the name of the app it
 * belongs to and of that app's cloud. The constructor fills every field at once, and they are only
 * read afterwards.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

/**
 * 业务对象及其所属应用、云
 */
public class BizObjBean {

    private final Long id;

    private final String number;

    private final String name;

    private final String appName;

    private final String cloudName;

    public BizObjBean(Long id, String number, String name, String appName, String cloudName) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.appName = appName;
        this.cloudName = cloudName;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public String getCloudName() {
        return cloudName;
    }
}
