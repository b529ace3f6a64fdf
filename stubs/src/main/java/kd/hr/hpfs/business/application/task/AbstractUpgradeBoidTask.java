// Stand-in for the platform's version-upgrade task base: pages through a bill entity in the store, lets the subclass rewrite references to versions, and saves the bills.
package kd.hr.hpfs.business.application.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Store;

public abstract class AbstractUpgradeBoidTask extends AbstractTask {

    private static final int BATCH_SIZE = 500;

    public abstract String getBillEntity();

    public abstract String getBillFiledStr();

    public abstract List<String> getFieldList();

    public abstract Map<String, List<String>> getEntryFieldListMap();

    public abstract DynamicObject[] upgradeVid(DynamicObject[] batch);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long lastId = 0L;
        while (true) {
            List<DynamicObject> batch = Store.query(getBillEntity(),
                    new QFilter[]{new QFilter("id", ">=", lastId + 1)}, "id", BATCH_SIZE);
            if (batch.isEmpty()) {
                return;
            }
            lastId = batch.get(batch.size() - 1).getLong("id");
            for (DynamicObject bill : upgradeVid(batch.toArray(new DynamicObject[0]))) {
                Store.save(bill);
            }
        }
    }

    /** Admin-org version rows grouped by boid. */
    protected Map<Long, List<DynamicObject>> getAdminorgMapByIdSet(Set<Long> boids) {
        return getVersionMapByBoids(boids);
    }

    /** Position version rows grouped by boid. */
    protected Map<Long, List<DynamicObject>> getPositionMapByIdSet(Set<Long> boids) {
        return getVersionMapByBoids(boids);
    }

    /**
     * The id of the boid's version valid on the date (bsed <= date <= bsled, by calendar day; an
     * empty bsled is open-ended); 0 for boid 0 and the boid itself when no version covers the date.
     */
    protected long getVidByBoid(long boid, Date date, Map<Long, List<DynamicObject>> boidToVersions) {
        if (boid == 0L) {
            return 0L;
        }
        for (DynamicObject version : boidToVersions.getOrDefault(boid, Collections.emptyList())) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if (date != null && !HRDateTimeUtils.dayAfter(bsed, date) && !HRDateTimeUtils.dayBefore(bsled, date)) {
                return version.getLong("id");
            }
        }
        return boid;
    }

    /** Rows sharing each boid, read from the entity of the row whose id is that boid. */
    private Map<Long, List<DynamicObject>> getVersionMapByBoids(Set<Long> boids) {
        Map<String, List<Long>> entityToBoids = new HashMap<>();
        for (Long boid : boids) {
            DynamicObject boRow = boid == null || boid == 0L ? null : Store.byId(boid);
            if (boRow != null) {
                entityToBoids.computeIfAbsent(boRow.getDataEntityType().getName(), k -> new ArrayList<>()).add(boid);
            }
        }
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        entityToBoids.forEach((entity, ids) -> {
            for (DynamicObject version : Store.query(entity, new QFilter[]{new QFilter("boid", "in", ids)}, "id", 0)) {
                result.computeIfAbsent(version.getLong("boid"), k -> new ArrayList<>()).add(version);
            }
        });
        return result;
    }
}
