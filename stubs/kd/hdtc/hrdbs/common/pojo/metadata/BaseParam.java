// Replacement for the HR base module's header of a metadata to generate.
package kd.hdtc.hrdbs.common.pojo.metadata;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

public class BaseParam {
    private String metadataNumber;
    private String metadataName;
    private MetadataGenTypeEnum type;
    private String parentId;
    private String modelType;
    private String bizUnitId;
    private String appId;

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public MetadataGenTypeEnum getType() {
        return type;
    }

    public void setType(MetadataGenTypeEnum type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getModelType() {
        return modelType;
    }

    public void setBizUnitId(String bizUnitId) {
        this.bizUnitId = bizUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
