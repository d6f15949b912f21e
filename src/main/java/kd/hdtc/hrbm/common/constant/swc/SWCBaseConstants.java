package kd.hdtc.hrbm.common.constant.swc;

/**
 * 薪酬福利扩展公共常量
 */
public interface SWCBaseConstants {
}
