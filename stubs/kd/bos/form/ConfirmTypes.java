// Stand-in for the platform's kinds of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save
}
