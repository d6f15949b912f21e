// Stand-in for the platform's tree entry grid: an entry grid whose rows nest by parent id.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }
}
