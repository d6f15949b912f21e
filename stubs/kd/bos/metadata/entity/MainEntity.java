// Stand-in for the platform's main entity item of an entity's metadata.
package kd.bos.metadata.entity;

public class MainEntity extends EntityItem<MainEntity> {
}
