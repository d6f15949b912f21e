// Replacement for the HR base module's metadata service over the form definitions: an extension is a
// definition whose "parent" is the metadata (the metadata generation writes it so).
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.Optional;

import kd.bos.metadata.FormDefs;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;

public class MetadataEntityServiceImpl implements IMetadataEntityService {
    @Override
    public Optional<MetadataBo> getIsvMetadataBo(String metaId) {
        return FormDefs.allIds().stream().filter(id -> metaId.equals(FormDefs.get(id).getString("parent")))
                .findFirst().map(MetadataBo::new);
    }
}
