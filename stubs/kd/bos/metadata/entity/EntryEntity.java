// Stand-in for the platform's entry item of an entity's metadata.
package kd.bos.metadata.entity;

public class EntryEntity extends EntityItem<EntryEntity> {
}
