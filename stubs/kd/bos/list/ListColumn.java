// Stand-in for the platform's list column: whether its cells are hyperlinks.
package kd.bos.list;

import java.util.List;

import kd.bos.form.control.Control;

public class ListColumn extends Control {
    private boolean hyperlink = true;

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    public List<String> render() {
        return hyperlink ? super.render() : List.of(key + " hyperlinks off");
    }
}
