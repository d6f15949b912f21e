// Stand-in for the platform's message box answers (OK answers as Yes).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    public int getValue() {
        return ordinal();
    }
}
