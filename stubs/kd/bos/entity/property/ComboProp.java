// Stand-in for the platform's combo property: a field with the options its definition lists
// ("items": [[value, caption], ...]).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(FieldProp field, JSONArray items) {
        super(field.getName(), field.getType(), field.getRef(), field.getDisplayName().getLocaleValue(), field.isDbIgnore());
        for (int i = 0; i < items.size(); i++) {
            JSONArray item = items.getJSONArray(i);
            comboItems.add(new ValueMapItem(new LocaleString(item.getString(1)), item.getString(0)));
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
