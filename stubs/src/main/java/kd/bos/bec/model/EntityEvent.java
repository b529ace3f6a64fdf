// Stand-in for the platform's entity event: a business event about rows (business keys) of one entity.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final String entityNumber;
    private final List<String> businesskeys;

    public EntityEvent(String source, String entityNumber, List<String> businesskeys) {
        super(source);
        this.entityNumber = entityNumber;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
