// Stand-in for the platform's combo option metadata, as a combo field stores it.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private final int seq;
    private final LocaleString caption;
    private final String value;
    private final String imageKey;
    private final boolean itemVisible;

    public ComboItem(int seq, LocaleString caption, String value, String imageKey, boolean itemVisible) {
        this.seq = seq;
        this.caption = caption;
        this.value = value;
        this.imageKey = imageKey;
        this.itemVisible = itemVisible;
    }

    public int getSeq() {
        return seq;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }

    public String getImageKey() {
        return imageKey;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }
}
