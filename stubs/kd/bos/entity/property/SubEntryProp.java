// Stand-in for the platform's sub-entry property (an entry inside an entry row); the stand-in's forms have none.
package kd.bos.entity.property;

public class SubEntryProp extends FieldProp {
    public SubEntryProp(String name) {
        super(name, "subentry", null, null, false);
    }
}
