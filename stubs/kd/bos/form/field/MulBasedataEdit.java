// Stand-in for the platform's multi-select base data field: a base data field whose value is many rows.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
