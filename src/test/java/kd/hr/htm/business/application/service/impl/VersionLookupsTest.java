/*
 * Covers two lookups reached through getInstance. IQueryVidService maps a business object id and a
 * date to the id of the version whose bsed..bsled range holds that date. A null bsled leaves the
 * range open. Its answers are cached per id and per day, so a later read on the same day ignores
 * changes to the store. IDevParamConfigExternalService reads a value by businesskey and falls back
 * to a given default when the stored value is empty.
 */
package kd.hr.htm.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.hr.htm.business.application.service.IQueryVidService;
import standin.Store;
import standin.Values;

/** IQueryVidService (its cache outlives the store: boids of its own), IDevParamConfigExternalService. */
class VersionLookupsTest extends StoreTestBase {
    /**
     * One shared instance, so its cache carries over between calls within a test.
     */
    private final IQueryVidService vids = IQueryVidService.getInstance();
    private final Date y2021 = Values.toDate("2021-06-01");
    private final Date y2024 = Values.toDate("2024-06-01");

    /**
     * Saves one version of a business object. The name repeats the start date, and a null end
     * leaves the version open.
     */
    private long version(String entity, long boid, String start, String end) {
        return save(entity, "boid", boid, "name", start, "bsed", start, "bsled", end).getLong("id");
    }

    @Test
    void theVersionValidOnTheDateGivesTheVidAndIsCachedPerDay() {
        // The org has two consecutive versions: 2020-01-01 to 2022-12-31, then from 2023-01-01
        // with no end. 2021-06-01 falls in the first and 2024-06-01 in the second.
        long old = version("haos_adminorg", 9110001L, "2020-01-01", "2022-12-31");
        long now = version("haos_adminorg", 9110001L, "2023-01-01", null);
        long job = version("hbjm_job", 9110001L, "2023-01-01", null);
        // A null org id gives 0L rather than null.
        assertEquals(Arrays.asList(old, now, job, 0L), Arrays.asList(vids.queryOrgVid(9110001L, y2021), vids.queryOrgVid(9110001L, y2024),
                vids.queryJobVid(9110001L, y2024), vids.queryOrgVid(null, y2024)));
        // The only job version starts in 2023, so 2021 finds none.
        assertNull(vids.queryJobVid(9110001L, y2021));
        // The org rows are removed, yet the next org lookup still expects the old id. That answer
        // can only come from the cache.
        Store.delete("haos_adminorg", null);
        version("hbjm_job", 9110001L, "2020-01-01", "2022-12-31");
        // y2024 plus 3600000 ms is one hour later on the same day, so it hits the same cached
        // entry. The job miss for 2021 is expected as 0L, even though a 2020-2022 job version now
        // exists.
        assertEquals(Arrays.asList(now, 0L), Arrays.asList(vids.queryOrgVid(9110001L, new Date(y2024.getTime() + 3600000L)), vids.queryJobVid(9110001L, y2021)));
    }

    @Test
    void aDevParameterOrTheDefaultWhenItHasNoValue() {
        // "days" has a value, so its default "7" is ignored. "empty" stores "", so its default "7"
        // is returned.
        IDevParamConfigExternalService params = IDevParamConfigExternalService.getInstance();
        save("hpfs_devparamconfig", "businesskey", "days", "businessvalue", "30");
        save("hpfs_devparamconfig", "businesskey", "empty", "businessvalue", "");
        assertEquals(Arrays.asList("30", "30", "7"), Arrays.asList(params.getValueByKey("days"), params.getValueByKey("days", "7"), params.getValueByKey("empty", "7")));
    }
}
