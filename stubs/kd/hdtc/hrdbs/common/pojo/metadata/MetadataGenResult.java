// Replacement for the HR base module's result of a metadata generation.
package kd.hdtc.hrdbs.common.pojo.metadata;

public class MetadataGenResult {
    private final boolean success;
    private final String message;
    private final String entityNumber;
    private final String versionNumber;

    public MetadataGenResult(boolean success, String message, String entityNumber, String versionNumber) {
        this.success = success;
        this.message = message;
        this.entityNumber = entityNumber;
        this.versionNumber = versionNumber;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** Entity ids are the entity numbers here. */
    public String getEntityId() {
        return entityNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }
}
