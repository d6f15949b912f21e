// Replacement for the HR base module's metadata service.
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;

public interface IMetadataEntityService {
    /** The extension of the metadata that the current developer owns, if there is one. */
    Optional<MetadataBo> getIsvMetadataBo(String metaId);
}
