package kd.hdtc.hrbm.business.common.metadatafield.parse;

/**
 * 字段附加属性（fieldconfig）解析器
 */
public interface IMetaDataFieldParser {

    /**
     * 附加属性的显示别名，与附加属性弹窗返回的 alias 一致
     */
    String parseAlias(String fieldConfig);

    /**
     * 附加属性弹窗的入参 value
     */
    Object parseItems(String fieldConfig);

    /**
     * 附加属性弹窗的表单编码
     */
    String getMetaDataNumber();
}
