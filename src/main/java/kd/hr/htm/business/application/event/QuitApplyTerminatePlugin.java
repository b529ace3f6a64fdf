/*
 * Handles a business event for terminated quit applications. Each business key of the EntityEvent
 * is parsed as a long id and put into an empty dynamic object of the event's entity with only its
 * id set. If a workflow is in process for that id, the workflow is terminated; otherwise the
 * termination is handled directly. The method always returns null, and any exception is logged and
 * rethrown to the event framework.
 */
package kd.hr.htm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

/**
 * 离职申请终止 监听插件
 */
public class QuitApplyTerminatePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(QuitApplyTerminatePlugin.class);
    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            String source = kdBizEvent.getSource();
            LOG.info("start QuitApplyTerminatePlugin source:{}", source);

            // Any event passed in must be an EntityEvent; otherwise the cast throws, and the catch
            // block logs and rethrows.
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            if(entityEvent.getBusinesskeys().size()==0){
                LOG.warn("QuitApplyTerminatePlugin businessKeys is empty, nothing to process");
                return null;
            }
            // A non-numeric key throws here before any id is handled, because all keys are parsed
            // before the loop starts.
            List<Long> quitApplyIds = entityEvent.getBusinesskeys().stream().map(obj -> Long.valueOf(obj)).collect(Collectors.toList());
            quitApplyIds.forEach(quitApplyId -> {
                // Each id gets a fresh empty object of the event's entity, so the services see
                // nothing but the id.
                DynamicObject quitapplyDy = new HRBaseServiceHelper(entityEvent.getEntityNumber()).generateEmptyDynamicObject();
                quitapplyDy.set("id", quitApplyId);
                if (WorkflowServiceHelper.inProcess(quitApplyId.toString())) {
                    IQuitApplyService.getInstance().terminateWorkFlow(quitapplyDy);
                } else {
                    IQuitApplyService.getInstance().handleApplyTermination(quitapplyDy);
                }
            });
            return null;
        }catch (Exception e){
            LOG.error("QuitApplyTerminatePlugin error:",e);
            throw e;
        }
    }
}
