// Stand-in for the platform's bill status (the bill's own, beside the form status).
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
