// Stand-in for the platform's entity property contract.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    LocaleString getDisplayName();

    boolean isDbIgnore();

    /** The entity or entry that holds the property. */
    default IDataEntityType getParent() {
        return null;
    }
}
