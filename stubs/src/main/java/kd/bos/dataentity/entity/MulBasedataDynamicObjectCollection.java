// Stand-in for the platform's multi-value field collection: rows that each hold an fbasedataid reference.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection() {
        super();
    }

    public MulBasedataDynamicObjectCollection(String entity) {
        super(entity);
    }
}
