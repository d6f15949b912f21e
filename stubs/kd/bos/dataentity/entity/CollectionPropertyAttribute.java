// Stand-in for the platform's annotation that names the item type of a serialized collection.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CollectionPropertyAttribute {
    Class<?> collectionItemPropertyType();
}
