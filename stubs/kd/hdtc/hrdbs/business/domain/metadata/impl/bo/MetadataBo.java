// Replacement for the HR base module's view of a metadata: its id.
package kd.hdtc.hrdbs.business.domain.metadata.impl.bo;

public class MetadataBo {
    private final String id;

    public MetadataBo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
