// Stand-in for the platform's entry grid: keeps the rows the user selected.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user selects rows of the grid. */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}
