/*
 * Scheduled quit-effect task: execute ignores its context and parameter map and hands all the work
 * to the IEffectQuitService singleton.
 */
package kd.hr.htm.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;

/**
 * @ClassName EffectQuitTask
 * @Description 离职生效定时任务
 */
public class EffectQuitTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(EffectQuitTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            IEffectQuitService.getInstance().excuteEffectQuit();
        } catch (Exception e) {
            LOGGER.error(e);
            // Wrapping the error as a KDException with the system error code reports the failure
            // to the scheduler instead of ending after the log entry.
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
