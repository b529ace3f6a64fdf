/*
 * Tests how the activity-generation service terminates, rolls back, withdraws, rejects and revokes
 * the activities of a quit application. seed creates an apply at 20/20 with two handovers and one
 * interview, each owning an instance at task status 20 or 30. state reads record statuses,
 * instance task statuses and the apply's two statuses as one string. ended lists the ids of proof
 * applications terminated, taken from operation log rows. The withdraw test clears the Store and
 * seeds again partway through.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import standin.Store;

class QuitActivityLifeTest extends StoreTestBase {

    private final IQuitActivityGenerateService service = IQuitActivityGenerateService.getInstance();
    private long apply;

    @BeforeEach
    void seed() {
        // Apply's activitystatus and interviewstatus both start at 20.
        apply = save("htm_quitapply", "activitystatus", "20", "interviewstatus", "20").getLong("id");
        save("htm_coophandle", "quitapply", apply, "activityins", ins("20"), "coopstatus", "20");
        save("htm_interviewhandle", "quitapply", apply, "activityins", ins("20"), "interviewstatus", "20");
        save("htm_coophandle", "quitapply", apply, "activityins", ins("30"), "coopstatus", "30");
    }

    private long ins(String status) {
        // Each instance points at the apply through bizbillid, stored as a string, and starts not
        // abandoned.
        return save("hrcs_activityins", "taskstatus", status, "bizbillid", String.valueOf(apply), "isabandon", "0").getLong("id");
    }

    /** Coop, interview, coop record statuses / their task statuses / the apply's statuses, as stored. */
    private String state() {
        DynamicObject a = load("htm_quitapply", apply);
        return join("htm_coophandle", "coopstatus") + join("htm_interviewhandle", "interviewstatus") + "/" + join("hrcs_activityins", "taskstatus")
                + "/" + a.getString("activitystatus") + a.getString("interviewstatus");
    }

    private static String join(String entity, String field) {
        return rows(entity).stream().map(r -> r.getString(field)).collect(Collectors.joining());
    }

    private static String ended() {
        // Keeps only terminate_handle_b operation rows and joins their pk values with commas, in
        // log order.
        return rows("standin_oplog").stream().filter(r -> "terminate_handle_b".equals(r.getString("opkey")))
                .map(r -> r.getString("pk")).collect(Collectors.joining(","));
    }

    /**
     * Proof application of this apply with the given processing status and data source.
     */
    private long proof(String processing, String source) {
        return save("hrom_proofapply", "bizbillid", apply, "processingstatus", processing, "datasource", source).getLong("id");
    }

    @Test
    void terminateEndsRecordsTasksAndProofApplications() {
        // Only the application with processing 1 and source 2 is expected to end; source 3 and
        // processing 2 are left, and the certificate pointing at id 0 adds nothing.
        long proof = proof("1", "2");
        proof("1", "3");
        proof("2", "1");
        save("htm_certify", "bizbillid", apply, "proofapplyid", 0L);
        service.terminateActivity(load("htm_quitapply", apply));
        // Records all 40, instances 40 40 30 (the finished handover's instance keeps 30), and
        // apply 40 40.
        assertEquals("404040/404030/4040", state());
        assertEquals(String.valueOf(proof), ended());
    }

    @Test
    void rollbackLeavesTheApplyAndProofsToTheCaller() {
        proof("1", "1");
        DynamicObject dy = load("htm_quitapply", apply);
        // Records and instances change as in terminate, but the stored apply stays at 20/20 and no
        // proof application ends; activitystatus 40 appears only on the passed object.
        service.terminateActivityByRollback(dy);
        assertEquals("404040/404030/2020", state());
        assertEquals("40", dy.getString("activitystatus") + ended());
    }

    @Test
    void withdrawKeepsTasksOpenRejectEndsThemAndRevocationAbandonsThem() {
        service.unSubmitActivity(load("htm_quitapply", apply));
        // Withdraw ends the records but leaves instance tasks as they were and blanks both apply
        // statuses.
        assertEquals("404040/202030/  ", state());
        service.batchRevocation(new DynamicObject[]{load("htm_quitapply", apply)});
        // Revocation marks the two open instances abandoned and leaves the one at 30 at 0.
        assertEquals("110", join("hrcs_activityins", "isabandon"));
        // Store is reset and reseeded so reject starts from the same state.
        Store.clear();
        seed();
        service.rejectActivity(load("htm_quitapply", apply));
        // Unlike withdraw, reject also ends the open instances.
        assertEquals("404040/404030/  ", state());
    }

    @Test
    void proofApplicationsAreFoundThroughCertifiesOrTheApply() {
        long byCertify = proof("1", "1");
        long byApply = proof("1", "2");
        long settled = save("hrom_proofapply", "processingstatus", "2", "datasource", "1").getLong("id");
        // terminateProofApply follows each certificate's proofapplyid; the settled application
        // with processing 2 is skipped.
        service.terminateProofApply(new DynamicObject[]{save("htm_certify", "bizbillid", apply, "proofapplyid", byCertify)});
        service.terminateProofApply(new DynamicObject[]{save("htm_certify", "bizbillid", apply, "proofapplyid", settled)});
        assertEquals(String.valueOf(byCertify), ended());
        // With the certificates deleted, lookup by apply ends every processing-1 application of it
        // whatever its source, so byCertify is logged a second time.
        Store.delete("htm_certify", null);
        service.terminateProofApplyByQuitApply(new DynamicObject[]{load("htm_quitapply", apply)});
        assertEquals(byCertify + "," + byCertify + "," + byApply, ended());
    }
}
