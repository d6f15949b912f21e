// Stand-in for the platform's form-rule trigger types.
package kd.bos.entity.datamodel;

public enum RaiseEventType {
    Initialized
}
