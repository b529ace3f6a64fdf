/*
 * Static lookups on any entity, each through a new HRBaseServiceHelper for the entity named in the
 * call. The rows come back whole and saveable. An empty field list ("") asks for every field, and
 * the single-row lookups give null when nothing matches, the array lookups an empty array.
 */
package kd.hr.htm.business.domain.repository;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @ClassName CommonRepository
 * @Description 通用DAO
 */
public class CommonRepository {

    private CommonRepository() {
    }

    /**
     * The row of the entity with this primary key, or null.
     */
    public static DynamicObject queryDynamicObjectByPk(String entityNumber, String fields, Object pk) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        if (HRStringUtils.isEmpty(fields)) {
            return serviceHelper.queryOne(pk);
        }
        return serviceHelper.queryOne(fields, pk);
    }

    /**
     * The rows of the entity whose primary key is one of pks.
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entityNumber, String fields, Object[] pks) {
        return queryDynamicObjects(entityNumber, fields, new QFilter("id", "in", pks));
    }

    /**
     * The first row of the entity whose number equals the given one, or null.
     */
    public static DynamicObject queryDynamicObjectByNumber(String entityNumber, String fields, String number) {
        return new HRBaseServiceHelper(entityNumber).queryOne(fields, new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * The matching rows sorted by orderBy, at most top of them (top <= 0 keeps all).
     */
    public static DynamicObject[] queryDynamicObjectByFilters(String entityNumber, String fields, QFilter[] filters,
                                                              String orderBy, int top) {
        DynamicObject[] dys = new HRBaseServiceHelper(entityNumber).query(fields, filters, orderBy);
        return top > 0 && dys.length > top ? Arrays.copyOf(dys, top) : dys;
    }

    /**
     * The rows matching all filters.
     */
    public static DynamicObject[] queryDynamicObjects(String entityNumber, String fields, QFilter... filters) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        if (HRStringUtils.isEmpty(fields)) {
            return serviceHelper.query(filters);
        }
        return serviceHelper.query(fields, filters);
    }
}
