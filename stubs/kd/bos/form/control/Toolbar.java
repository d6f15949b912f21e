// Stand-in for the platform's toolbar item: a click calls the item click listeners with the item's key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemListeners.add(listener);
    }

    @Override
    public void click() {
        super.click();
        new ArrayList<>(itemListeners).forEach(l -> l.itemClick(new ItemClickEvent(this, key)));
    }
}
