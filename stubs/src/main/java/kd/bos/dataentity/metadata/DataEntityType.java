// Stand-in for the platform's entity type: an entity number and the property names found on its rows.
package kd.bos.dataentity.metadata;

import java.util.Collection;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties;

    public DataEntityType(String name, Collection<String> propertyNames) {
        this.name = name;
        this.properties = new DataEntityPropertyCollection(propertyNames);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
