// Stand-in for the platform's channel to the browser: what the server sends for a control's property.
package kd.bos.form;

public interface IClientViewProxy {
    void setEntryProperty(String key, String property, Object value);
}
