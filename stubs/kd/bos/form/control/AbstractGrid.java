// Stand-in for the platform's grid: a container of columns whose state (page, rows, selection) lives in
// the view, so every instance the plug-ins create for the same key shares it.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.mvc.form.FormView;

public class AbstractGrid extends Container {

    /** The grid state the browser keeps: page size, page index and selected rows. */
    public static class GridState {
        private final Map<String, Object> state;

        public GridState(Map<String, Object> state) {
            this.state = state;
        }

        public Map<String, Object> getState() {
            return state;
        }

        public int getPageRows() {
            return (int) state.getOrDefault("pageRows", 1000);
        }

        public void setPageRows(int rows) {
            state.put("pageRows", rows);
        }

        public int getCurrentPageIndex() {
            return (int) state.getOrDefault("pageIndex", 1);
        }

        public void setCurrentPageIndex(int index) {
            state.put("pageIndex", index);
        }

        public int[] getSelectedRows() {
            return (int[]) state.getOrDefault("selectedRows", new int[0]);
        }
    }

    public GridState getEntryState() {
        return new GridState(((FormView) view).getControlState(key));
    }
}
