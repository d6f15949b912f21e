// Stand-in for the platform's open style of a form: how it shows and in which container.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
