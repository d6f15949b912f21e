// Stand-in for the platform's ORM helper: the data entity type of a plain class is its name.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return type::getName;
    }
}
