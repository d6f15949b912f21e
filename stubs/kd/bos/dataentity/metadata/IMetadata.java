// Stand-in for the platform's metadata element contract: an element with a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
