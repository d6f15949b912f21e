// Stand-in for the platform's operation result: the keys it succeeded on and its validation errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    private boolean success = true;
    private String message;

    /** Succeeded unless a validation error came up or the operation set it failed. */
    public boolean isSuccess() {
        return success && validateResult.getValidateErrors().isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
