// Stand-in for the platform's operation result: the keys it succeeded on and its validation errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Succeeded when no validation error came up. */
    public boolean isSuccess() {
        return success != null ? success : validateResult.getValidateErrors().isEmpty();
    }

    private Boolean success;
    private String message;

    /** A plug-in may set the outcome the user sees after the operation ran. */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
