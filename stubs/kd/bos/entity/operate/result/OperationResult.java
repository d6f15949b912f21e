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
        return validateResult.getValidateErrors().isEmpty();
    }
}
