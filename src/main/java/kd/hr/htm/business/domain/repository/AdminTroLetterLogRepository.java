/*
 * Data access for print logs of administrative transfer letters, stored in htm_admintroletterlog
 * and reached through one shared instance. Besides the plain save, query and empty-record helpers,
 * getLastPrintDateAndPerson combines a log row with the letter's employee to build display values.
 */
package kd.hr.htm.business.domain.repository;

import java.util.Date;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @ClassName AdminTroLetterLogRepository
 * @Description 行政调动通知书打印DAO
 */
public class AdminTroLetterLogRepository {
    private HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_admintroletterlog");
    private final static AdminTroLetterLogRepository LOG_REPOSITORY = new AdminTroLetterLogRepository();

    public static AdminTroLetterLogRepository getInstance() {
        return LOG_REPOSITORY;
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Looks at the letter's logs whose modifytime is set and takes the newest row by createtime.
     * It returns the employee name, that row's creation date as yyyy-MM-dd and its issuance
     * type. It returns null when no such log exists, so callers must check for null.
     */
    public HashMap<String, String> getLastPrintDateAndPerson(Long pk) {
        QFilter filter = new QFilter("troletterid", "=", pk).and(QFilter.isNotNull("modifytime"));
        DynamicObject[] adminTroLetterLog = SERVICE_HELPER.query("createtime,issuancetype", new QFilter[]{filter}, "createtime desc");
        if (adminTroLetterLog.length == 0) {
            return null;
        }
        DynamicObject adminTroLetter = AdminTroLetterRepository.getInstance().queryOne("employee", pk);
        HashMap<String, String> map = new HashMap<>();

        Date date = adminTroLetterLog[0].getDate("createtime");
        DynamicObject employee = adminTroLetter.getDynamicObject("employee");

        map.put("personname", employee.getString("name"));
        map.put("logcreatetime", HRDateTimeUtils.format(date, "yyyy-MM-dd"));
        map.put("issuancetype", adminTroLetterLog[0].getString("issuancetype"));

        return map;
    }

    public DynamicObject[] query(String fields, Long troLetterId) {
        // Newest log first, since rows are sorted by createtime descending.
        return SERVICE_HELPER.query(fields, new QFilter[]{new QFilter("troletterid", "=", troLetterId)}, "createtime desc");
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters, String orderBys) {
        return SERVICE_HELPER.query(fields, qFilters, orderBys);
    }

}
