// Stand-in for the platform's form data model contract.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    int createNewEntryRow(String entry);

    int[] batchCreateNewEntryRow(String entry, int count);

    void deleteEntryRows(String entry, int[] rows);

    void deleteEntryData(String entry);

    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String key);

    kd.bos.entity.MainEntityType getDataEntityType();

    void beginInit();

    void endInit();

    void setDataChanged(boolean dataChanged);
}
