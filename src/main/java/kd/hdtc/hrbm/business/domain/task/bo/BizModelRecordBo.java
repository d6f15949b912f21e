/*
 * Holds one execution record's biz model id, base data type and parsed result, set and read
 * through plain accessors with no checks.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

/**
 * 业务模型执行记录
 */
public class BizModelRecordBo {

    private Long bizModelId;

    private String baseDatatype;

    private DataResultBo dataResultBo;

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getBaseDatatype() {
        return baseDatatype;
    }

    public void setBaseDatatype(String baseDatatype) {
        this.baseDatatype = baseDatatype;
    }

    public DataResultBo getDataResultBo() {
        return dataResultBo;
    }

    public void setDataResultBo(DataResultBo dataResultBo) {
        this.dataResultBo = dataResultBo;
    }
}
