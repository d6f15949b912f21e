// Stand-in for the platform's tip shown on a control.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString content;

    public Tips() {
    }

    /**
     * The title, showIcon and style arguments are dropped here; the platform's Tips keeps them.
     */
    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, Object style) {
        this.type = type;
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public void setShowIcon(boolean showIcon) {
    }

    public String getType() {
        return type;
    }

    public LocaleString getContent() {
        return content;
    }
}
