// Stand-in for the platform's drop-down option of a combo control.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private final LocaleString caption;
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    private boolean itemVisible = true;

    /**
     * The image key is ignored in this stub, while the platform's combo option keeps it for the
     * option's icon.
     */
    public ComboItem(String imageKey, LocaleString caption, String value, boolean itemVisible) {
        this(caption, value);
        this.itemVisible = itemVisible;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + "=" + caption + (itemVisible ? "" : "(not offered)");
    }
}
