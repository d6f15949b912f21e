// Stand-in for the platform's hyperlink listener of a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
