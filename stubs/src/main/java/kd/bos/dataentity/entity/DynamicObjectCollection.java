// Stand-in for the platform's row collection (entries and multi-value fields): a list of rows kept inline in the parent row.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String entity;

    public DynamicObjectCollection() {
        this(null);
    }

    /** A collection whose new rows get the given entity number (store internals). */
    public DynamicObjectCollection(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entity);
        add(row);
        return row;
    }
}
