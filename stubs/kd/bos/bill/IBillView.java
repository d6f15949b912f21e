// Stand-in for the platform's bill view contract: a form view on one stored row.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
