// Stand-in for the platform's entity metadata, read from a form definition: the main entity, its header
// fields, its entries and their fields, each item with its parent's id (ids are the keys here).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class EntityMetadata {

    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntityMetadata(String number, JSONObject def) {
        MainEntity main = item(new MainEntity(), number, null);
        items.add(main);
        JSONObject fields = def.getJSONObject("fields");
        if (fields != null) {
            fields.keySet().forEach(k -> items.add(item(new EntityItem<>(), k, number)));
        }
        JSONObject entries = def.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((entry, entryFields) -> {
                items.add(item(new EntryEntity(), entry, number));
                ((JSONObject) entryFields).keySet().forEach(k -> items.add(item(new EntityItem<>(), k, entry)));
            });
        }
    }

    private static <T extends EntityItem<?>> T item(T item, String key, String parentId) {
        item.setKey(key);
        item.setId(key);
        item.setParentId(parentId);
        return item;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
