/*
 * Unchecked exception that carries only a message, so callers do not have to declare it.
 */
package kd.hdtc.hrbm.common.exception;

/**
 * 业务模型业务异常
 */
public class HRBMBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRBMBizException(String message) {
        super(message);
    }
}
