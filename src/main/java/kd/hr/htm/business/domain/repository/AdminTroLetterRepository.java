/*
 * Data access for administrative transfer letters in htm_admintroletter, shared through one static
 * instance and helper. The print log repository reads a letter's employee through it.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName AdminTroLetterRepository
 * @Description 行政调动通知书DAO
 */
public class AdminTroLetterRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_admintroletter");
    private static final AdminTroLetterRepository ADMIN_TRO_LETTER_REPOSITORY = new AdminTroLetterRepository();

    public static AdminTroLetterRepository getInstance() {
        return ADMIN_TRO_LETTER_REPOSITORY;
    }

    /**
     * The letter with the given id, or null when there is none.
     */
    public DynamicObject queryOne(String fields, Long pk) {
        return SERVICE_HELPER.queryOne(fields, pk);
    }
}
