/*
 * Exercises two repositories. Rows are created through generateEmptyDynamicObject and save.
 * FileTransLetterRepository finds file-transfer letters by id, by activity instance and by the
 * task status of the linked instance, and reports whether an apply's letters are finished.
 * AdminTroLetterLogRepository keeps issuance logs per admin transfer letter. It summarises the
 * most recent log together with the name of the letter's employee.
 */
package kd.hr.htm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import standin.Values;

/** FileTransLetterRepository and AdminTroLetterLogRepository. */
class LetterRepositoriesTest extends StoreTestBase {

    /**
     * Collects one field from each row, in array order.
     */
    private static List<Object> values(DynamicObject[] rows, String field) {
        return Stream.of(rows).map(r -> r.get(field)).collect(Collectors.toList());
    }

    @Test
    void fileTransferLettersAreSavedAndFoundByTaskStatusAndHandler() {
        FileTransLetterRepository repository = FileTransLetterRepository.getInstance();
        long[] ids = new long[2];
        long[] ins = new long[2];
        // Two letters on apply 7. The first is linked to an instance with status 20 and the second
        // to one with status 30.
        for (int i = 0; i < 2; i++) {
            DynamicObject row = repository.generateEmptyDynamicObject();
            row.set("quitapply", 7L);
            row.set("activityins", ins[i] = save("hrcs_activityins", "taskstatus", i == 0 ? "20" : "30").getLong("id"));
            repository.save(row);
            ids[i] = row.getLong("id");
        }
        List<Long> both = Arrays.asList(ids[0], ids[1]);
        // Without an instance list and with true, only the letter whose instance has status 20 is
        // returned.
        assertEquals(Arrays.asList(ids[0]), values(repository.query("id", both, null, "20", true), "id"));
        assertEquals(Arrays.asList(ids[0]), values(repository.query("id", both, Arrays.asList(ins[0]), "20", false), "id"));
        // The instance list names the status-30 instance while status 20 is requested, so nothing
        // matches.
        assertEquals(0, repository.query("id", both, Arrays.asList(ins[1]), "20", false).length);
        // Apply 7 still has the letter at status 20, and the call is expected to answer false.
        assertFalse(repository.isAllFinished(7L, ids[0]));
    }

    @Test
    void theIssuanceLogsOfAnAdminTransferLetterAndItsPrintSummary() {
        AdminTroLetterLogRepository repository = AdminTroLetterLogRepository.getInstance();
        long letter = save("htm_admintroletter", "employee", save("hrpi_employee", "name", "Ann")).getLong("id");
        // No logs exist yet, so there is no summary.
        assertNull(repository.getLastPrintDateAndPerson(letter));
        // Three logs belong to the letter, dated 2024-01-15, 2024-02-01 and 2024-03-01. The
        // February one has no issuance type and no modify time. The fourth log belongs to letter 9
        // and must not count.
        for (Object[] log : new Object[][]{{letter, "2024-03-01 09:00:00", "mail"}, {letter, "2024-02-01 09:00:00", null}, {letter, "2024-01-15 09:00:00", "post"}, {9L, "2024-01-01", "x"}}) {
            DynamicObject row = repository.generateEmptyDynamicObject();
            row.set("troletterid", log[0]);
            row.set("createtime", Values.toDate(log[1]));
            row.set("modifytime", log[2] == null ? null : row.get("createtime"));
            row.set("issuancetype", log[2]);
            repository.save(row);
        }
        // The latest log wins: mail on 2024-03-01, with its time dropped. The TreeMap sorts the
        // keys so the string comparison is stable.
        assertEquals("{issuancetype=mail, logcreatetime=2024-03-01, personname=Ann}", new TreeMap<>(repository.getLastPrintDateAndPerson(letter)).toString());
    }
}
