// Stand-in for the platform's tip shown on a control.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private final String type;
    private final LocaleString content;

    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, Object style) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public LocaleString getContent() {
        return content;
    }
}
