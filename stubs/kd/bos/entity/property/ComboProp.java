// Stand-in for the platform's combo property: a field with the options its definition lists
// ("items": value -> caption).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(FieldProp field, JSONObject items) {
        super(field.getName(), field.getType(), field.getRef(), field.getDisplayName().getLocaleValue(), field.isDbIgnore());
        items.forEach((value, caption) -> comboItems.add(new ValueMapItem(new LocaleString(String.valueOf(caption)), value)));
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
