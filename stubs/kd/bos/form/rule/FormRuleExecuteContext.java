// Stand-in for the platform's form-rule context.
package kd.bos.form.rule;

import kd.bos.form.IFormView;

public class FormRuleExecuteContext {
    public FormRuleExecuteContext(IFormView view) {
    }
}
