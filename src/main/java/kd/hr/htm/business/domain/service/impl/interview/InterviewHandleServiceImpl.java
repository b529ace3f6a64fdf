/*
 * Processes submitted quit-interview handle bills and looks up their related activity tasks.
 * dealSubmit stores answers only for quit-sourced questionnaires. It then passes the linked quit
 * apply's bill status and ids to dealActivityStaus, which decides whether the apply's interviews
 * are finished and, if so, marks the apply's interview status completed. getActivityInsOfUser asks
 * the remote activity service for tasks the current user handles, and getActivityIns reads
 * interview handles and extracts their activity instance ids.
 */
package kd.hr.htm.business.domain.service.impl.interview;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.interview.IInterviewAnswerService;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.common.enums.InterviewSourceEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;

/**
 * 离职面谈处理
 */
public class InterviewHandleServiceImpl implements IInterviewHandleService {
    @Override
    public Tuple<Boolean, String> dealSubmit(DynamicObject billDy) {
        String source = billDy.getString("questionsource");
        // The constant is on the left of equals, so a null questionsource skips saving without
        // throwing.
        if (InterviewSourceEnum.QUIT.getSource().equals(source)) {
            IInterviewAnswerService.getInstance().saveAnswer(billDy);
        }
        // The status and apply id are read through the bill's quitapply reference, and the bill's
        // own id is passed as the handle id.
        dealActivityStaus(billDy.getString("quitapply.billstatus"), billDy.getLong("quitapply.id"), billDy.getLong("id"));
        // The method returns TRUE with an empty message unconditionally.
        return Tuple.create(Boolean.TRUE, "");
    }

    @Override
    public List<Long> getActivityInsOfUser(List<Long> ids) {
        QFilter filter = new QFilter("handlers.fbasedataid", "=", RequestContext.get().getCurrUserId());
        filter.and(new QFilter("bizkey", "in", new String[]{"htm_quitapply", "htm_quitapplyemp"}));
        filter.and(new QFilter("bindbizkey", "=", "htm_interviewhandle"));
        // When no ids are given, no bill id filter is added, so every matching task of the current
        // user is returned.
        if (!ObjectUtils.isCollectionEmpty(ids)) {
            // The bound bill ids are compared as strings, so each Long is converted, for example
            // 100 becomes "100".
            List<String> idList = ids.stream().map(item -> String.valueOf(item)).collect(Collectors.toList());
            filter.and(new QFilter("bindbizbillid", "in", idList));
        }
        // The remote service receives the select field "id" and the combined filter, and returns
        // rows whose ids are collected below.
        DynamicObjectCollection tasks = (DynamicObjectCollection)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivityTasks", new Object[]{"id", filter});
        return tasks.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids) {
        DynamicObject[] interviewHandles = InterviewRepository.getInstance().query(selectFields, ids);
        // One task id is produced per handle, in the same order as the returned array.
        List<Long> taskIds = Arrays.stream(interviewHandles).map(item -> item.getLong("activityins.id")).collect(Collectors.toList());
        return Tuple.create(interviewHandles, taskIds);
    }

    @Override
    public boolean dealActivityStaus(String status, Long applyId, Long id) {
        boolean isAllFinished = false;
        // Status "C" uses isAllFinished, processing statuses use isFinishedInProcess, and any
        // other status leaves the flag false, so nothing is updated.
        if ("C".equals(status)) {
            isAllFinished = InterviewRepository.getInstance().isAllFinished(applyId, id);
        } else if (IQuitApplyValidateService.getInstance().isProcessing(status)) {
            isAllFinished = InterviewRepository.getInstance().isFinishedInProcess(applyId, id);
        }
        if (isAllFinished) {
            // Only id and interviewstatus are loaded, and only interviewstatus is changed before
            // the update.
            DynamicObject applyDy = QuitApplyHelper.getInstance().queryOne("id,interviewstatus", applyId);
            applyDy.set("interviewstatus", ActivityStatusBaseEnum.COMPLETED.getValue());
            QuitApplyHelper.getInstance().update(applyDy);
        }
        return isAllFinished;
    }
}
