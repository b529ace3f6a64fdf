package kd.hr.htm.business.infrastructure.client.haos;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;
import standin.Values;

class HaosDataServiceTest extends StoreTestBase {

    @Test
    void subOrgsAreTheGivenOrgsAndAllBelowThemOnTheDate() {
        IHaosDataService service = IHaosDataService.getInstance();
        for (long boid = 1; boid <= 4; boid++) {
            save("haos_adminorg", "boid", boid, "parentorg", boid == 4 ? 1L : boid - 1, "bsed", "2020-01-01", "bsled", boid == 4 ? "2022-12-31" : null);
        }
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), new HashSet<>(service.batchGetAllSubOrgIds(Arrays.asList(2L), Values.toDate("2024-01-01"))));
        assertEquals(4, service.batchGetAllSubOrgIds(Arrays.asList(1L), Values.toDate("2021-01-01")).size());
        assertEquals(Collections.singletonMap("orgId", 3L), service.batchGetAllSubOrg(Arrays.asList(3L), null).get(0));
        assertTrue(service.batchGetAllSubOrgIds(Collections.emptyList(), null).isEmpty());
    }
}
