// Stand-in for the platform's multi-language text contract.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
