// Stand-in for the platform's validation result of an operation: the error messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<String> validateErrors = new ArrayList<>();

    public List<String> getValidateErrors() {
        return validateErrors;
    }
}
