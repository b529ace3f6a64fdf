package kd.hr.htm.business;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import standin.Store;

/** Empties the stand-in store and app caches before each test, runs as user 1, and seeds and reads rows. */
public abstract class StoreTestBase {
    protected static final long USER = 1L;

    @BeforeEach
    void resetStore() {
        Store.clear();
        HRPlugInProxyFactory.clear();
        HRAppCache.clearAll();
        RequestContext.set(RequestContext.create(USER, "HR Admin"));
        save("bos_user", "id", USER, "name", "HR Admin", "enable", "1");
    }

    @AfterEach
    void waitForPools() throws InterruptedException {
        ThreadPools.awaitIdle(10000L);
    }

    /** Saves a row of the entity from name/value pairs and returns it with its id. */
    protected static DynamicObject save(String entity, Object... pairs) {
        DynamicObject row = Store.newRow(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return Store.save(row);
    }

    protected static DynamicObject load(String entity, long id) {
        return Store.load(entity, id);
    }

    protected static List<DynamicObject> rows(String entity, QFilter... filters) {
        return Store.query(entity, filters, null, 0);
    }

    /** A multi-value user field such as an activity instance's handlers: one row a user id, under fbasedataid. */
    protected static DynamicObjectCollection users(long... userIds) {
        DynamicObjectCollection users = new DynamicObjectCollection();
        for (long id : userIds) {
            users.addNew().set("fbasedataid", id);
        }
        return users;
    }

    protected static void awaitPools() throws InterruptedException {
        ThreadPools.awaitIdle(10000L);
    }
}
