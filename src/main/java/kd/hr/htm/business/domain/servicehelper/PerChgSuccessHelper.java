/*
 * Sets a quit application's status to resigned when its sync result equals YesNo.YES. It logs the
 * error tag and perchg status and then saves the application through QuitApplyHelper. The save
 * happens whether or not the status changed.
 */
package kd.hr.htm.business.domain.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.YesNo;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description: htm调用perchg接口成功处理
 */
public class PerChgSuccessHelper {
    private static final Log LOGGER = LogFactory.getLog(PerChgSuccessHelper.class);

    /**
     * 处理接口调用成功情况
     * @param quitApplyDy 离职申请单
     */
    @Deprecated
    public static void handleSuccess(DynamicObject quitApplyDy) {
        // Compares against the YES value, so a null or any other synresult leaves quitstatus as it
        // was.
        if (YesNo.YES.getValue().equals(quitApplyDy.getString("synresult"))) {
            quitApplyDy.set("quitstatus", QuitStatusEnum.RESIGNED.getStatus());
        }
        LOGGER.info("PerChgSuccessHelper.handleSuccess quitapply update : errmsg_tag: {}, perchgstatus: {}",
                quitApplyDy.get("errmsg_tag"), quitApplyDy.get("perchgstatus"));
        // Runs even when the status was not changed, so every call writes the application back.
        QuitApplyHelper.getInstance().update(quitApplyDy);
    }

}
