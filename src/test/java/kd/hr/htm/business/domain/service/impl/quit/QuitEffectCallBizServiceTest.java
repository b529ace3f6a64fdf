/*
 * Tests the quit-effect and quit-revoke RPC services for an employee with a contract, a signing
 * process of protocol type 2, an assignment, and one bill of each entity in BILLS. callRpcService
 * covers both halves of the work; callBizService only closes the bills and the assignment, and
 * callContractService only ends the contract and the signing process. An application without an
 * employee makes the called side fail, which surfaces as a KDBizException carrying a sync-failure
 * message. The revoke service is checked to reopen hdm_regbill rows only.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.quit.IQuitEffectCallBizRpcService;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;

class QuitEffectCallBizServiceTest extends StoreTestBase {
    private final IQuitEffectCallBizRpcService service = IQuitEffectCallBizRpcService.getInstance();
    private final Date end = new Date();
    private long employee;
    private long contract;
    private long signing;
    private long assignment;
    /**
     * Bill entities paired by index with bills; seed gives bill i the i-th letter of DBA, so
     * statuses D, B and A.
     */
    private static final String[] BILLS = {"hdm_partbill", "hdm_transferbill", "hdm_regbill"};
    private final long[] bills = new long[3];

    @BeforeEach
    void seed() {
        employee = save("hrpi_employee", "name", "Ann").getLong("id");
        contract = save("hlcm_contract", "employee", employee, "status", "1").getLong("id");
        signing = save("hlcm_signprocess", "employee", employee, "protocoltype", "2", "status", "1").getLong("id");
        assignment = save("ham_assignment", "employee", employee, "status", "1").getLong("id");
        for (int i = 0; i < 3; i++) {
            bills[i] = save(BILLS[i], "employee", employee, "billstatus", "DBA".substring(i, i + 1)).getLong("id");
        }
    }

    private DynamicObject apply(Object employeeId) {
        // employeeId may be null, which builds an application the services reject.
        return load("htm_quitapply", save("htm_quitapply", "bb_em_tid", employeeId, "contractenddate", end).getLong("id"));
    }

    private static String status(String entity, long id, String field) {
        return load(entity, id).getString(field);
    }

    /**
     * Closed means assignment status 2 and every bill at F; open means assignment 1 and no bill at
     * F. The entity name is the assertion message, so a failure names the bill.
     */
    private void assertBillsClosed(boolean closed) {
        assertEquals(closed ? "2" : "1", status("ham_assignment", assignment, "status"));
        for (int i = 0; i < 3; i++) {
            assertEquals(closed, "F".equals(status(BILLS[i], bills[i], "billstatus")), BILLS[i]);
        }
    }

    /**
     * Ended means contract status 2 and signing status 3; otherwise both are 1.
     */
    private void assertContractsEnded(boolean ended) {
        assertEquals(ended ? "2" : "1", status("hlcm_contract", contract, "status"));
        assertEquals(ended ? "3" : "1", status("hlcm_signprocess", signing, "status"));
    }

    @Test
    void callRpcServiceEndsContractsAndClosesTheEmployeesBills() {
        service.callRpcService(apply(employee));

        assertContractsEnded(true);
        // The contract's actualenddate is the application's contractenddate.
        assertEquals(end, load("hlcm_contract", contract).getDate("actualenddate"));
        assertBillsClosed(true);
    }

    @Test
    void callBizServiceAndCallContractServiceEachDoOnlyTheirPart() {
        service.callBizService(Collections.singletonList(apply(employee)));
        assertContractsEnded(false);
        assertBillsClosed(true);

        // Seeding again creates a new employee with fresh rows and reassigns the fields, so later
        // checks see only the second set.
        seed();
        service.callContractService(Collections.singletonList(apply(employee)));
        assertContractsEnded(true);
        assertBillsClosed(false);

        // no applies: nothing is called
        service.callBizService(null);
        service.callContractService(null);
        // The null calls leave the second set as callContractService left it.
        assertContractsEnded(true);
        assertBillsClosed(false);
    }

    @Test
    void aServiceAnsweringFailureRaisesTheSyncError() {
        DynamicObject noEmployee = apply(null);
        // callRpcService reports the contract-signing sync message, and callBizService the HR-bill
        // one.
        assertEquals("同步合同签订失败。",
                assertThrows(KDBizException.class, () -> service.callRpcService(noEmployee)).getMessage());
        assertEquals("同步人事业务单据失败。", assertThrows(KDBizException.class,
                () -> service.callBizService(Collections.singletonList(noEmployee))).getMessage());
        // In a batch with one valid and one invalid application, the valid contract is still ended
        // before the exception, as the last assertion shows.
        assertEquals("同步合同签订失败。", assertThrows(KDBizException.class,
                () -> service.callContractService(Arrays.asList(apply(employee), noEmployee))).getMessage());
        assertContractsEnded(true);
    }

    @Test
    void revokeReopensTheRegularizationBillsTheQuitClosed() {
        long other = save("hrpi_employee", "name", "Bob").getLong("id");
        // The other employee's hdm_regbill starts at C and is closed to F by the quit.
        long otherReg = save("hdm_regbill", "employee", other, "billstatus", "C").getLong("id");
        service.callBizService(Arrays.asList(apply(employee), apply(other)));
        assertEquals("F", status("hdm_regbill", otherReg, "billstatus"));

        // Revoking restores each hdm_regbill to its status before the quit (A and C), while the
        // hdm_partbill stays at F.
        IQuitRevokeCallBizRpcService.getInstance().callRpcService(new DynamicObject[]{apply(employee), apply(other)});

        assertEquals("A", status("hdm_regbill", bills[2], "billstatus"));
        assertEquals("C", status("hdm_regbill", otherReg, "billstatus"));
        assertEquals("F", status("hdm_partbill", bills[0], "billstatus"));
        // An application without an employee fails the revoke with the HR-bill sync message.
        assertEquals("同步人事业务单据失败。", assertThrows(KDBizException.class,
                () -> IQuitRevokeCallBizRpcService.getInstance().callRpcService(new DynamicObject[]{apply(null)})).getMessage());
    }
}
