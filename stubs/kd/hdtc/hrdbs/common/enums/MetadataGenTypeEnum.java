// Replacement for the HR base module's kinds of metadata generation.
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
    NEW_METADATA, EXTEND_METADATA
}
