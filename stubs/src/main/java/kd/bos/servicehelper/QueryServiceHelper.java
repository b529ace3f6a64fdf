// Stand-in for the platform's flat query service: reads rows of the in-memory store into flat rows keyed by the selected names.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection out = new DynamicObjectCollection(entity);
        for (DynamicObject row : Store.query(entity, filters, null, 0)) {
            DynamicObject flat = out.addNew();
            for (String name : selectFields.split(",")) {
                if (!name.trim().isEmpty()) {
                    flat.values().put(name.trim(), row.get(name.trim()));
                }
            }
            flat.values().put("id", row.get("id"));
        }
        return out;
    }
}
