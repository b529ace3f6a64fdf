// Stand-in for the platform's code rules: numbers from a per-entity counter kept as a standin_coderule row.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Counter rows of entity "standin_coderule": entitynumber, seq (last number given). Numbers read ENTITY-000001. */
public class CodeRuleServiceHelper {
    public static final String ENTITY = "standin_coderule";

    public static synchronized String getNumber(String entityNumber, DynamicObject obj, String orgId) {
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter[] {new QFilter("entitynumber", "=", entityNumber)}, null, 1);
        DynamicObject counter = rows.isEmpty() ? Store.newRow(ENTITY) : rows.get(0);
        long seq = counter.getLong("seq") + 1;
        counter.set("entitynumber", entityNumber);
        counter.set("seq", seq);
        Store.save(counter);
        return String.format("%s-%06d", entityNumber.toUpperCase(), seq);
    }
}
