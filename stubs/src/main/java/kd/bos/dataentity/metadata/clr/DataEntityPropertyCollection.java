// Stand-in for the platform's property collection of an entity type: the property names.
package kd.bos.dataentity.metadata.clr;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityPropertyCollection {

    private final Set<String> names;

    public DataEntityPropertyCollection(Collection<String> names) {
        this.names = new LinkedHashSet<>(names);
    }

    public boolean containsKey(String name) {
        return names.contains(name);
    }
}
