/*
 * Data access for the to-do calendar events in htm_calendarevent, shared through one static
 * instance and helper. An event holds eventtype, eventdate, billid, org and baffiliateadminorg.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName CalendarRepository
 * @Description 待办日历事件DAO
 */
public class CalendarRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_calendarevent");
    private static final CalendarRepository CALENDAR_REPOSITORY = new CalendarRepository();

    public static CalendarRepository getInstance() {
        return CALENDAR_REPOSITORY;
    }

    public DynamicObject generateDy() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void saveOneEvent(DynamicObject eventDy) {
        SERVICE_HELPER.saveOne(eventDy);
    }

    /**
     * The events matching the filters (callers pass an eventdate range); an empty array when none.
     */
    public DynamicObject[] getEventsByDate(String fields, QFilter[] filters) {
        return SERVICE_HELPER.query(fields, filters);
    }
}
