// Replacement for the HR base module's service of business units (the app groups metadata belongs to).
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

public interface IBizUnitEntityService {
    /** The business unit of the metadata in the app, if the app has one. */
    Optional<Object> getMetadataBizUnit(String entityId, String bizAppId);
}
