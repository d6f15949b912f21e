/*
 * Describes one generated metadata item by number, id and version. It has a no-argument
 * constructor for fastjson and a full one used by DataResultBo.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

/**
 * 执行结果-元数据
 */
public class MetadataDataResultBo {

    private String number;

    private String id;

    private String version;

    public MetadataDataResultBo() {
    }

    public MetadataDataResultBo(String number, String id, String version) {
        this.number = number;
        this.id = id;
        this.version = version;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
