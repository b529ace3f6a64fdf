// Stand-in for the HR platform's per-entity data helper: reads and writes whole rows of one entity in the in-memory store (select lists are not needed, rows come back whole).
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newRow(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters, orderBy, 0);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, new QFilter[]{filter});
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject loadOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject saveOne(DynamicObject row) {
        return Store.save(row);
    }

    public DynamicObject[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
        return rows;
    }

    public DynamicObject[] update(DynamicObject[] rows) {
        return save(rows);
    }

    public DynamicObject updateOne(DynamicObject row) {
        return Store.save(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    public void updateDataOne(DynamicObject row) {
        Store.save(row);
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters, null, 0).size();
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters, null, 1).isEmpty();
    }
}
