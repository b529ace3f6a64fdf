/*
 * This tracks coop handling bills linked to a quit application. It exposes the page numbers of the
 * coop forms, looks up activity task ids, and marks the quit application's activity status as
 * completed once its coop handling is done. dealSubmit feeds into dealActivityStaus, which picks a
 * repository check from the application's bill status and writes the completed status when that
 * check passes. The other methods are read-only lookups.
 */
package kd.hr.htm.business.domain.service.impl.coop;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;

public class CoopHandleServiceImpl implements ICoopHandleService {
    /**
     * Built once in the static block and wrapped as unmodifiable, so callers of getCoopPageNumbers
     * cannot change it.
     */
    private static final List<String> COOP_PAGE_LIST;

    static {
        List<String> list = Lists.newArrayList();
        list.add("htm_settlement");
        list.add("htm_workhandover");
        list.add("htm_compensation");
        list.add("htm_noncompete");
        list.add("htm_coopcommon");
        COOP_PAGE_LIST = Collections.unmodifiableList(list);
    }

    @Override
    public Tuple<Boolean, String> dealSubmit(DynamicObject billDy) {
        // Uses the parent application's bill status and id through the quitapply fields. It always
        // reports success with an empty message, whether or not the status was updated.
        this.dealActivityStaus(billDy.getString("quitapply.billstatus"), billDy.getLong("quitapply.id"),
            billDy.getLong("id"));
        return Tuple.create(true, "");
    }

    @Override
    public List<String> getCoopPageNumbers() {
        return COOP_PAGE_LIST;
    }

    @Override
    public List<Long> getActivityInsOfUser(List<Long> ids) {
        List<Long> activityInsIds = new ArrayList<>();

        // Only tasks that list the current user among their handlers are returned.
        Long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("handlers.fbasedataid", "=", userId);
        // With null or empty ids no bill filter is added, so every task of the user is returned.
        // Ids are compared as strings against bindbizbillid.
        if (!ObjectUtils.isCollectionEmpty(ids)) {
            List<String> idList = ids.stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            filter.and(new QFilter("bindbizbillid", "in", idList));
        }
        // This is a remote call to the hrcs activity service that selects only the id of each
        // task.
        DynamicObjectCollection tasks =
            (DynamicObjectCollection)HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "getActivityTasks", new Object[] {"id", filter});

        activityInsIds.addAll(tasks.stream().map(item -> item.getLong("id")).collect(Collectors.toList()));
        return activityInsIds;
    }

    @Override
    public Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids) {
        DynamicObject[] coopHandles = CoopHandleRepository.getInstance().query(selectFields, ids);
        // Yields one task id per coop handle, in the same order as the array, so both tuple parts
        // line up by index.
        List<Long> taskIds =
            Arrays.stream(coopHandles).map(item -> item.getLong("activityins.id")).collect(Collectors.toList());
        return Tuple.create(coopHandles, taskIds);
    }

    @Override
    public boolean dealActivityStaus(String status, Long applyId, Long id) {
        boolean isAllFinished = false;
        // Bill status "C" uses the all-finished check and processing statuses use the in-process
        // check. Any other status leaves the result false, so nothing is written.
        if ("C".equals(status)) {
            isAllFinished = CoopHandleRepository.getInstance().isAllFinished(applyId, id);
        } else if (IQuitApplyValidateService.getInstance().isProcessing(status)) {
            isAllFinished = CoopHandleRepository.getInstance().isFinishedInProcess(applyId, id);
        }
        if (isAllFinished) {
            // Reloads only id and activitystatus before saving, and this happens only when the
            // check passed. The return value therefore tells whether the update was made.
            DynamicObject applyDy = QuitApplyHelper.getInstance().queryOne("id,activitystatus", applyId);
            applyDy.set("activitystatus", ActivityStatusBaseEnum.COMPLETED.getValue());
            QuitApplyHelper.getInstance().update(applyDy);
        }

        return isAllFinished;
    }
}
