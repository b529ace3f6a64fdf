/*
 * Records calendar events for quit applications and their follow-up activity bills, and builds the
 * per-day event summaries a worktable calendar shows. Each record method gets a blank event from
 * CalendarRepository, sets its type, copies time, bill id, org and the applicant's admin org from
 * the source bill, then saves it. getQuitCalendar fills one map keyed by yyyy-MM-dd day strings in
 * two passes: stored events grouped by day and type, then quit applications whose contract end
 * date falls in the range. Every day maps to a list of flat string maps holding name, description,
 * link and placeholder id and times. Both passes narrow by org through getAuthorizedBizOrgs, whose
 * null result leaves the org filter off; an empty result leaves the record pass with no events.
 */
package kd.hr.htm.business.domain.service.impl.worktable;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.repository.CalendarRepository;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;
import kd.hr.htm.common.enums.EventTypeEnum;
import kd.hr.htm.common.utils.EventTypeUtil;
import kd.hr.htm.common.utils.ObjectUtils;

public class TodoTaskCalendarServiceImpl implements ITodoTaskCalendarService {

    private static final Log LOGGER = LogFactory.getLog(TodoTaskCalendarServiceImpl.class);

    /**
     * Fields read from a quit application: the employee's name and number, plus the contract end
     * date that the contract end pass groups by.
     */
    private static final String QUITBILL_SELECT_FIELDS =
        "bb_em_tid.name,contractenddate,bb_em_tid.empnumber";

    /**
     * Only the linked quit application reference is selected when an activity bill is loaded to
     * record an event.
     */
    private static final String ACTIVITY_QUERY_SELECT_FIELDS =
        "quitapply";

    /**
     * Paths through the activity bill's quitapply reference, so one query over activity bills
     * yields the employee name and number and the activity name.
     */
    private static final String ACTIVITY_SELECT_FIELDS =
        "quitapply.bb_em_tid.name,quitapply.bb_em_tid.empnumber,activity.name";

    @Override
    public void recordQuitApplyEvent(DynamicObject quitApply) {
        DynamicObject eventObject = CalendarRepository.getInstance().generateDy();
        eventObject.set("eventtype", EventTypeEnum.APPLY_QUIT.getValue());
        // When quitApply is null the common properties are skipped, but the event with only its
        // type is still saved.
        this.recordCommonProperty(eventObject, quitApply);
        CalendarRepository.getInstance().saveOneEvent(eventObject);
    }

    @Override
    public void recordEffectQuitEvent(DynamicObject quitApply) {
        DynamicObject eventObject = CalendarRepository.getInstance().generateDy();
        eventObject.set("eventtype", EventTypeEnum.EFFECT_QUIT.getValue());
        this.recordCommonProperty(eventObject, quitApply);
        CalendarRepository.getInstance().saveOneEvent(eventObject);
    }

    @Override
    public void recordCoopEvent(Long billId) {
        // A null or zero id returns before any event is created or saved.
        if (billId == null || billId == 0L) {
            return;
        }
        DynamicObject eventObject = CalendarRepository.getInstance().generateDy();
        eventObject.set("eventtype", EventTypeEnum.ACTIVITY_COOP.getValue());
        DynamicObject coopObject = CoopHandleRepository.getInstance().queryOne(ACTIVITY_QUERY_SELECT_FIELDS, billId);
        // The coop bill only supplies its own id and the quit application link; org and admin org
        // are read from the linked quit application.
        this.recordCommonPropertyByActivityBill(eventObject, coopObject);
        CalendarRepository.getInstance().saveOneEvent(eventObject);
    }

    @Override
    public void recordActivityEvent(String dataEntityName, Long bindBizId) {
        // The coop page list is checked first, so a name in that list is recorded as a coop event
        // even if it also matches a later branch; names matching no branch record nothing.
        if (ICoopHandleService.getInstance().getCoopPageNumbers().contains(dataEntityName)) {
            recordCoopEvent(bindBizId);
        } else if ("htm_interviewhandle".equals(dataEntityName)) {
            recordInterviewEvent(bindBizId);
        } else if ("htm_filetransletterhandle".equals(dataEntityName) ||
            "htm_admintroletter".equals(dataEntityName)) {
            // 这两类单据不记录日历事件
        }
    }

    @Override
    public void recordInterviewEvent(Long billId) {
        if (billId == null || billId == 0L) {
            return;
        }
        DynamicObject eventObject = CalendarRepository.getInstance().generateDy();
        eventObject.set("eventtype", EventTypeEnum.ACTIVITY_INTERVIEW.getValue());
        DynamicObject interviewObject = InterviewRepository.getInstance().queryOne(ACTIVITY_QUERY_SELECT_FIELDS, billId);
        this.recordCommonPropertyByActivityBill(eventObject, interviewObject);
        CalendarRepository.getInstance().saveOneEvent(eventObject);
    }


    @Override
    public Map<String, List<Map<String, String>>> getQuitCalendar(Date rangestart, Date rangeEnd) {
        // An empty map means no admin org filter and an org filter taken only from the user's
        // permissions.
        Map<String, Object> params = new HashMap<>(0);
        return getQuitCalendar(rangestart, rangeEnd, params);
    }

    @Override
    public Map<String, List<Map<String, String>>> getQuitCalendar(Date rangestart, Date rangeEnd, Map<String, Object> params) {
        LOGGER.info(String.format(Locale.ROOT,
            "getQuitCalendar====rangestart:%s====rangeEnd:%s",
            HRDateTimeUtils.format(rangestart), HRDateTimeUtils.format(rangeEnd)
        ));
        // Key is a yyyy-MM-dd day; each value is that day's list of display maps, one per event
        // type or contract end group.
        Map<String, List<Map<String, String>>> calendarMap = Maps.newHashMapWithExpectedSize(30);
        // 三层map结构，第一层按照天，第二层按照事件类型，第三层是具体的单据id集合
        addCalendarRecordEvent(calendarMap, rangestart, rangeEnd, params);
        // Runs after the record pass so its entries are appended to any list that pass already
        // created for the same day, rather than replacing it.
        addContractEnddateQuitApplyEvent(calendarMap, rangestart, rangeEnd, params);
        return calendarMap;
    }

    /**
     * 组装RECORD结构的事件
     * 一天可能有多种事件类型，一个事件类型可能关联多个申请单
     */
    private void addCalendarRecordEvent(Map<String, List<Map<String, String>>> calendarMap, Date rangestart, Date rangeEnd,
                                        Map<String, Object> params) {
        // Both bounds are inclusive, so events stamped exactly at rangestart or rangeEnd are kept.
        QFilter dateFilter =
            new QFilter("eventdate", ">=", rangestart)
                .and(new QFilter("eventdate", "<=", rangeEnd));

        // The value is a JSON array string of ids; it filters stored events on their
        // baffiliateadminorg field.
        Object baffiliateadminorgStr = params.get("baffiliateadminorg");
        if (baffiliateadminorgStr != null) {
            List<Long> baffiliateadminorgIds = ObjectUtils.getObjectsFromJSONStr(baffiliateadminorgStr.toString(), Long.class);
            dateFilter.and("baffiliateadminorg", "in", baffiliateadminorgIds);
        }
        Object orgStr = params.get("org");
        List<Long> orgIds;
        // A null permission result adds no org condition, so every org in the date range is
        // returned; an empty one means no permitted org, so this pass adds nothing.
        if (orgStr == null) {
            //组织未传，按照权限去查
            orgIds = getAuthorizedBizOrgs();
            if (orgIds != null && orgIds.isEmpty()) {
                return;
            }
        } else {
            orgIds = ObjectUtils.getObjectsFromJSONStr(orgStr.toString(), Long.class);
            List<Long> authorizedOrgIds = getAuthorizedBizOrgs();
            // With a null permission result the requested orgs are used unchanged; otherwise an
            // empty request falls back to all permitted orgs.
            if (authorizedOrgIds != null) {
                if (CollectionUtils.isEmpty(orgIds)) {
                    orgIds = authorizedOrgIds;
                } else {
                    // Copied before retainAll so the parsed list is not modified in place.
                    // Example: requested [1,2,3] and permitted [2,3,4] leave [2,3].
                    orgIds = new ArrayList<>(orgIds);
                    orgIds.retainAll(authorizedOrgIds);
                }
                // No overlap, such as requested [5] with permitted [2,3,4], or no permitted org,
                // returns before querying, so this pass adds nothing to the calendar.
                if (orgIds.isEmpty()) {
                    return;
                }
            }
        }
        if (!CollectionUtils.isEmpty(orgIds)) {
            dateFilter.and("org", "in", orgIds);
        }
        // Quit application and quit effect events are excluded here, so only the activity event
        // types reach the grouping below.
        QFilter eventTypeFilter =
            new QFilter("eventtype", "not in", new String[] {EventTypeEnum.APPLY_QUIT.getValue(),
            EventTypeEnum.EFFECT_QUIT.getValue()});

        DynamicObject[] eventsByDate = CalendarRepository.getInstance().getEventsByDate
            ("eventdate,billid,eventtype", new QFilter[]{dateFilter, eventTypeFilter});

        // Day, then event type, then the bill ids of that type on that day; duplicates are kept,
        // so a bill with two events on one day is counted twice.
        Map<String, Map<String, List<Long>>> calendarStructMap = Maps.newHashMapWithExpectedSize(30);
        // 构造第1，2，3层map的结构
        for (DynamicObject event : eventsByDate) {
            // Timestamps are reduced to a day string, so events at different hours of the same day
            // fall into one group.
            String eventDate = HRDateTimeUtils.format(event.getDate("eventdate"), "yyyy-MM-dd");
            String eventType = event.getString("eventtype");
            Long billId = event.getLong("billid");

            Map<String, List<Long>> eventMap = calendarStructMap.get(eventDate);
            if (eventMap == null) {
                eventMap = new HashMap<>(4);
                calendarStructMap.put(eventDate, eventMap);
            }
            List<Long> eventBillIds = eventMap.get(eventType);
            if (eventBillIds == null) {
                eventBillIds = new ArrayList<>(8);
                eventMap.put(eventType, eventBillIds);
            }
            eventBillIds.add(billId);
        }

        // 构造返回给需方的List<Map<String, String>>> calendarMap数据结构
        Iterator<Map.Entry<String, Map<String, List<Long>>>> iterator = calendarStructMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, List<Long>>> mapEntry = iterator.next();
            String date = mapEntry.getKey();
            Map<String, List<Long>> eventMap = mapEntry.getValue();

            // The list for a day may already exist in calendarMap, so new entries are appended to
            // it.
            List<Map<String, String>> eventList = calendarMap.get(date);
            if (eventList == null) {
                eventList = new ArrayList<>(8);
                calendarMap.put(date, eventList);
            }
            // 对每个事件类型组装一个map
            for (Map.Entry<String, List<Long>> entry : eventMap.entrySet()) {
                String eventType = entry.getKey();
                List<Long> eventBillIdList = entry.getValue();

                // The type name serves as a format pattern that receives the bill count, e.g.
                // three bills of one type on a day give a name built with 3.
                String eventTypeName = EventTypeUtil.getNameByValue(eventType);
                int eventNumber = entry.getValue().size();
                String name = String.format(eventTypeName, eventNumber);
                String description = buildCalendarDescription(eventType, eventBillIdList);
                // Every entry of one type links to the same list page, chosen by the type's list
                // form id, not to a single bill.
                String link = getAddressLink(eventType);
                Map<String, String> eventParamMap = getEventParamMap(name, description, link);

                eventList.add(eventParamMap);
            }
        }
    }

    /**
     * Used only for quit application events; a null application leaves every field unset.
     */
    private void recordCommonProperty(DynamicObject eventObject, DynamicObject quitApply) {
        if (quitApply == null) {
            return;
        }
        // The event date is when the event is recorded, not a date taken from the bill, so the
        // calendar shows the day the action happened.
        eventObject.set("eventdate", new Date());
        eventObject.set("billid", quitApply.getLong("id"));
        eventObject.set("org", quitApply.getDynamicObject("org"));
        // The employee's admin org is stored so the calendar query can filter on
        // baffiliateadminorg.
        eventObject.set("baffiliateadminorg",
            quitApply.getDynamicObject("bb_a_tid.adminorg"));
    }

    /**
     * Like recordCommonProperty, but org and admin org are loaded from the quit application that
     * the activity bill points to.
     */
    private void recordCommonPropertyByActivityBill(DynamicObject eventObject, DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return;
        }
        eventObject.set("eventdate", new Date());
        eventObject.set("billid", dynamicObject.getLong("id"));
        long applyBillId = dynamicObject.getLong("quitapply.id");
        // Loads only the id, org and admin org the event needs from the quit application base
        // bill.
        DynamicObject quitApply = CommonRepository.queryDynamicObjectByPk("htm_quitapplybasebill",
            "id,org,bb_a_tid.adminorg", applyBillId);
        eventObject.set("org", quitApply.getDynamicObject("org"));
        eventObject.set("baffiliateadminorg",
            quitApply.getDynamicObject("bb_a_tid.adminorg"));
    }

    private String buildCalendarDescription(String eventType, List<Long> billIdList) {
        StringBuilder description = new StringBuilder();
        // Type "0" builds the pending quit text, "1" the quit effect text, "2" the coop text, "3"
        // the interview text; any other type yields an empty description.
        switch (eventType) {
            case "0":
                this.buildQuitObjectDes(EventTypeEnum.APPLY_QUIT.getValue(), description, billIdList);
                break;
            case "1":
                this.buildQuitObjectDes(EventTypeEnum.EFFECT_QUIT.getValue(), description, billIdList);
                break;
            case "2":
                this.buildCoopHandleDes(description, billIdList);
                break;
            case "3":
                this.buildInterviewAndCertify(EventTypeEnum.ACTIVITY_INTERVIEW.getValue(), description, billIdList);
                break;
            default:
                break;
        }
        return description.toString();
    }

    private void buildQuitObjectDes(String eventType, StringBuilder stringBuilder, List<Long> billIdList) {
        // All bills of the group are loaded in one query by id.
        DynamicObject[] quitApplyDys =
            QuitApplyHelper.getInstance().query(QUITBILL_SELECT_FIELDS, new QFilter[]{new QFilter("id", "in", billIdList)});
        // No matching applications leaves the description empty, with no label.
        if (quitApplyDys.length == 0) {
            return;
        }
        if (EventTypeEnum.APPLY_QUIT.getValue().equals(eventType)) {
            // The label differs by type: pending quit for APPLY_QUIT, completed quit for every
            // other value passed in.
            stringBuilder.append(ResManager.loadKDString("待离职员工：", "TodoTaskCalendarServiceImpl_0", "hr-htm-business"));
        } else {
            stringBuilder.append(ResManager.loadKDString("已离职员工：", "TodoTaskCalendarServiceImpl_1", "hr-htm-business"));
        }
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // Each employee is written as name(number) followed by a full-width semicolon, in
            // query order.
            String eventDescription = String.format("%1$s(%2$s)；",
                quitApplyDy.getString("bb_em_tid.name"),
                quitApplyDy.getString("bb_em_tid.empnumber")
            );
            stringBuilder.append(eventDescription);
        }
    }

    private void buildCoopHandleDes(StringBuilder stringBuilder, List<Long> billIdList) {
        QFilter[] billIdFilter = new QFilter[]{new QFilter("id", "in", billIdList)};
        // One query by bill id returns each coop bill with its employee and activity name.
        DynamicObject[] dynamicObjects = CoopHandleRepository.getInstance().query(ACTIVITY_SELECT_FIELDS, billIdFilter);
        if (dynamicObjects.length == 0) {
            return;
        }
        stringBuilder.append(ResManager.loadKDString("待离职员工：", "TodoTaskCalendarServiceImpl_0", "hr-htm-business"));
        // Groups activity names by employee name, so one person with several coop bills gets a
        // single entry; two employees with the same name are merged.
        Map<String, List<String>> coopHandleMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String personName = dynamicObject.getString("quitapply.bb_em_tid.name");
            String coopName = dynamicObject.getString("activity.name");
            List<String> coopNameList = coopHandleMap.get(personName);
            if (coopNameList != null) {
                coopNameList.add(coopName);
            } else {
                coopNameList = new ArrayList<>(16);
                coopNameList.add(coopName);
                coopHandleMap.put(personName, coopNameList);
            }
        }
        // Map iteration order decides the order of people in the text.
        coopHandleMap.entrySet().stream().forEach(entry -> {
            stringBuilder.append(entry.getKey());
            stringBuilder.append('(');
            List<String> coopNameList = entry.getValue();
            // With several activities only the first name is shown and the localized suffix takes
            // the full count, e.g. three activities show the first name followed by a suffix with
            // 3.
            if (coopNameList.size() > 1) {
                stringBuilder.append(coopNameList.get(0));
                stringBuilder.append(
                    String.format(Locale.ROOT, ResManager.loadKDString("等%s条协作待办)；", "TodoTaskCalendarServiceImpl_2", "hr-htm-business")
                        ,coopNameList.size()));
            } else {
                stringBuilder.append(coopNameList.get(0));
                stringBuilder.append(")；");
            }
        });
    }

    /**
     * Only the interview type triggers a query; any other type leaves the array null and the
     * method returns with no text.
     */
    private void buildInterviewAndCertify(String eventType, StringBuilder stringBuilder, List<Long> billIdList) {
        DynamicObject[] dynamicObjects = null;
        QFilter[] billIdFilter = new QFilter[]{new QFilter("id", "in", billIdList)};
        if (EventTypeEnum.ACTIVITY_INTERVIEW.getValue().equals(eventType)) {
            dynamicObjects = InterviewRepository.getInstance().query(ACTIVITY_SELECT_FIELDS, billIdFilter);
        }
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        stringBuilder.append(ResManager.loadKDString("待离职员工：", "TodoTaskCalendarServiceImpl_0", "hr-htm-business"));
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Interviews are listed per bill, not grouped, so one person with two interview bills
            // appears twice.
            String description = String.format(Locale.ROOT, "%1$s(%2$s)；",
                dynamicObject.getString("quitapply.bb_em_tid.name"),
                dynamicObject.getString("quitapply.bb_em_tid.empnumber"));
            stringBuilder.append(description);
        }
    }

    /**
     * Builds a list page link under the current domain context, using the list form id of the
     * event type's enum entry.
     */
    private String getAddressLink(String eventType) {
        String contentUrl = UrlService.getDomainContextUrl();
        contentUrl = contentUrl + "/?type=list&formId=bos_list&billFormId="
                + EventTypeEnum.getEventTypeByValue(eventType).getListFormId();
        return contentUrl;
    }

    /**
     * 合约到期日的离职申请事件
     */
    private void addContractEnddateQuitApplyEvent(Map<String, List<Map<String, String>>> calendarMap, Date rangestart, Date rangeEnd,
        Map<String, Object> params) {
        // Selects quit applications by contract end date, inclusive at both ends, instead of by
        // stored calendar events.
        QFilter dateFilter = new QFilter("contractenddate", ">=", rangestart)
            .and(new QFilter("contractenddate", "<=", rangeEnd));
        // Unlike the record pass, the admin org parameter is read under the key bb_a_tid.adminorg,
        // a JSON array of ids.
        Object baffiliateadminorgStr = params.get("bb_a_tid.adminorg");
        if (baffiliateadminorgStr != null) {
            List<Long> baffiliateadminorgIds = ObjectUtils.getObjectsFromJSONStr(baffiliateadminorgStr.toString(), Long.class);
            dateFilter.and("bb_a_tid.adminorg", "in", baffiliateadminorgIds);
        }
        Object orgStr = params.get("org");
        List<Long> orgIds;
        // Requested orgs are used as given here; permission narrowing comes from the data
        // permission filter added to the query.
        if (orgStr == null) {
            orgIds = getAuthorizedBizOrgs();
        } else {
            orgIds = ObjectUtils.getObjectsFromJSONStr(orgStr.toString(), Long.class);
        }
        if (!CollectionUtils.isEmpty(orgIds)) {
            dateFilter.and("org", "in", orgIds);
        }

        // Applications in billstatus A, G, F or E are left out.
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[] {"A", "G", "F", "E"});

        // The date, status and current user's data permission filters are combined in one query.
        DynamicObject[] quitApplyDys =
            QuitApplyHelper.getInstance().query(QUITBILL_SELECT_FIELDS, new QFilter[]{dateFilter, billStatusFilter, getDataPermissionFilter()});

        // Groups the applicants by contract end day before they are merged into calendarMap.
        Map<String, List<Map<String, String>>> contractEndDateEventMap = Maps.newHashMapWithExpectedSize(30);
        // 构造map结构
        for (DynamicObject quitApplyDy : quitApplyDys) {
            String contractDate = HRDateTimeUtils.format(quitApplyDy.getDate("contractenddate"), "yyyy-MM-dd");

            List<Map<String, String>> personList = contractEndDateEventMap.get(contractDate);
            // A list is only put into the map when it is new, so it is never empty once stored;
            // the empty check only matters for a missing key.
            if (personList == null || personList.isEmpty()) {
                personList = new ArrayList<>(16);
                contractEndDateEventMap.put(contractDate, personList);
            }
            // Each applicant becomes a small map with name and personnumber, read back by
            // getContractEnddateEventDes.
            Map<String, String> personMap = new HashMap<>(16);
            personMap.put("name", quitApplyDy.getString("bb_em_tid.name"));
            personMap.put("personnumber", quitApplyDy.getString("bb_em_tid.empnumber"));

            personList.add(personMap);
        }

        // 构造返回给需方的List<Map<String, String>>> calendarMap数据结构
        contractEndDateEventMap.entrySet().stream().forEach(contractEndDateEventEntry -> {
            String contractEndDateStr = contractEndDateEventEntry.getKey();
            List<Map<String, String>> eventList = calendarMap.get(contractEndDateStr);
            // An existing list for the day, such as one filled by the record pass, is reused so
            // both kinds of entry appear together.
            if (ObjectUtils.isEmpty(eventList)){
                eventList = new ArrayList<>(16);
                calendarMap.put(contractEndDateStr, eventList);
            }
            List<Map<String, String>> personList = contractEndDateEventEntry.getValue();

            // Type value "5" supplies the pattern that receives the applicant count, e.g. two
            // applicants on one day give a name built with 2.
            String eventTypeName = EventTypeUtil.getNameByValue("5");
            int eventNumber = personList.size();
            String name = String.format(eventTypeName, eventNumber);

            String description = getContractEnddateEventDes(personList);
            // The link opens the quit application list with source=1 and the day as
            // contractenddate.
            String link = getContractEndDateQuitApplyLink(contractEndDateStr);
            Map<String, String> eventParamMap = getEventParamMap(name, description, link);
            eventList.add(eventParamMap);
        });
    }

    /**
     * Returns the orgs that restrict the calendar, or null when the user has all org permission,
     * which callers treat as no org filter; a user without any permitted org gets an empty list.
     */
    @Override
    public List<Long> getAuthorizedBizOrgs() {
        // 优先取离职申请的有权组织
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25",
                "htm",
                "htm_quitapply", "47150e89000000ac");
        // The quit application permission result is used only when it is limited to specific orgs
        // and lists at least one; otherwise the second lookup decides.
        if (permOrgResult != null) {
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            if (!permOrgResult.hasAllOrgPerm() && HRCollUtil.isNotEmpty(hasPermOrgs)) {
                return hasPermOrgs;
            } else {
                LOGGER.info("hasPermOrgs:{}", hasPermOrgs);
            }
        }

        // 通过获权来确认有权限的组织
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAuthorizedBizOrg(RequestContext.getOrCreate().getCurrUserId(),
            "25", "1WTT6K3V3TD/", "htm_apphome", "3G8N1MK9/LO2");
        // A null result or all org permission returns null, so callers query every org.
        if (hasPermOrgResult == null || hasPermOrgResult.hasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
        // An empty or null list returns an empty list, so callers filter to nothing.
        if (hasPermOrgs != null && !hasPermOrgs.isEmpty()) {
            return hasPermOrgs;
        }
        LOGGER.info("hasPermOrgs:{}", hasPermOrgs);
        return new ArrayList<>(0);
    }

    private String getContractEndDateQuitApplyLink(String contractEndDate) {
        String contentUrl = UrlService.getDomainContextUrl();
        contentUrl = contentUrl + "/?type=list&formId=bos_list&billFormId="
                + "htm_quitapplybasebill" + "&source=1" + "&contractenddate=" + contractEndDate;
        return contentUrl;
    }

    /**
     * Writes the localized leaver label, then name(number) with a full-width semicolon for each
     * applicant in list order.
     */
    private String getContractEnddateEventDes(List<Map<String, String>> personList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResManager.loadKDString("离职员工：", "TodoTaskCalendarServiceImpl_3", "hr-htm-business"));
        personList.stream().forEach(personMap -> {
            stringBuilder.append(personMap.get("name"));
            stringBuilder.append('(');
            stringBuilder.append(personMap.get("personnumber"));
            stringBuilder.append(")；");
        });
        return stringBuilder.toString();
    }

    /**
     * Builds the flat map each calendar entry uses; name, description and link vary, while id and
     * the -1 start and end times stay fixed.
     */
    private Map<String, String> getEventParamMap(String name, String description, String addressLink) {
        Map<String, String> eventParamMap = new HashMap<>(8);
        // 这里某些属性给一个伪数据
        eventParamMap.put("id", "");
        eventParamMap.put("startTime", "-1");
        eventParamMap.put("endTime", "-1");
        eventParamMap.put("name", name);
        eventParamMap.put("addressOrLink", addressLink);
        eventParamMap.put("description", description);
        return eventParamMap;
    }

    /**
     * @return : QFilter 离职申请的数据权限过滤条件
     * @Title : getDataPermissionFilter
     */
    private QFilter getDataPermissionFilter() {
        // 获取当前用户
        long userId = RequestContext.get().getCurrUserId();
        // 获取数据权限
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // isLookUp is set to false in the custom parameters passed to the data permission lookup.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("isLookUp", Boolean.FALSE);
        // The result is passed straight into the quit application query as one of its filters.
        return permissionService.getDataPermWithOrg(userId, "1WTT6K3V3TD/", "htm_quitapply", customParams);
    }


}
