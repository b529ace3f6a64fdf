// Stand-in for the platform's metadata service: an entity's properties are the names found on its stored rows.
package kd.bos.servicehelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import standin.Store;

public class MetadataServiceHelper {

    public static DataEntityType getDataEntityType(String entity) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject row : Store.query(entity, null, null, 0)) {
            names.addAll(row.values().keySet());
        }
        return new DataEntityType(entity, names);
    }
}
