// Replacement for the HR base module's metadata helper: entity types come from the platform stand-in.
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataUtils {
    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }
}
