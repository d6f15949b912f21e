// Stand-in for the platform's selected list rows as the data model names them.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

import kd.bos.list.ListSelectedRow;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
