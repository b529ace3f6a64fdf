/*
 * Contract for the resignation application lifecycle: committing and withdrawing applications,
 * rejecting them back to submission, revoking and terminating them, and cancelling the employee's
 * service workflow. It also covers follow-up work after services are cancelled, such as
 * notification messages, blacklist pushes, the staff-release write-back and converting incoming bo
 * ids to vids. Helpers cover person-card parameters, default values, the managing organization of
 * a business unit and a scheduled certification-status update. Revocation, termination and
 * workflow cancellation take a single DynamicObject, while commit, withdraw, messaging and
 * defaulting work on arrays or lists. handleRevokeWithDataModel reports success and a message as a
 * Boolean-String tuple and also fills the error-log map it is given.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;

/**
 * <p>
 * 离职申请-任务服务接口
 */
public interface IQuitApplyService {

    /**
     * Resolves to the one QuitApplyServiceImpl instance that InstanceGenUtil manages, cast to this
     * interface, so callers never create the implementation directly.
     */
    static IQuitApplyService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitApplyServiceImpl.class);
    }

    /**
     * 使用动态实体处理撤回申请
     *
     * @param selectedApply 选取数据
     * @param applyErrorLog 错误日志
     * @return 撤回结果
     */
    Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] selectedApply, Map<String,Object> applyErrorLog);

    /**
     * 处理终止离职
     *
     * @param applyId 申请id
     */
    void handleTermination(Long applyId);

    /**
     * 处理撤回申请
     * <p>
     * 说明，1：直接回退到提交，
     * <p>
     * 2：删除员工离职记录，删除直接下级调岗流程，取消意外险报停（走异步）
     * <p>
     * 3：删除离职确认简历，黑名单，内推，识别领用记录，异动，中间表，服务信息登记单，用工令（非最近）
     * <p>
     * 4：删除专场流程，校验取消服务流程是否存在算薪单，取消服务流程
     *
     * @param apply 离职申请
     */
    void handleApplyRevoke(DynamicObject apply);

    /**
     * 处理终止离职申请
     * <p>
     * 说明：发消息，取消流程，删除组织特殊角色、员工特殊角色、员工兼职信息、调岗、业务批集中台
     *
     * @param apply 离职申请
     */
    void handleApplyTermination(DynamicObject apply);

    /**
     * 员工取消服务流程
     *
     * @param apply 离职申请
     * @return 处理结果
     */
    Tuple<Boolean, String> terminateWorkFlow(DynamicObject apply);

    /**
     * 离职申请-提交
     *
     * @param applies 提交的离职申请
     */
    void commitQuitApply(DynamicObject[] applies);

    /**
     * 发送消息
     *
     * @param applies 离职申请
     */
    void asyncSendMsg(DynamicObject[] applies);

    /**
     * 离职申请-撤回
     *
     * @param applies 撤回的离职申请
     */
    void uncommitQuitApply(DynamicObject[] applies);

    /**
     * 离职申请驳回
     *
     * @param apply 离职申请
     */
    void rejectToSubmit(DynamicObject apply);

    /**
     * 构建人员名片所需参数
     *
     * @param apply 离职申请
     * @return 参数
     */
    Map<String, Object> buildPersonCardParams(DynamicObject apply);

    /**
     * 判断是否员工自主申请的离职申请
     *
     * @param apply 离职申请
     * @return 是否
     */
    Boolean isEmpApply(DynamicObject apply);

    /**
     * 根据人事业务单元获取主管组织
     *
     * @param businessUnitId 人事业务单元
     * @return 主管组织
     */
    Long getOrgByAdminOrg(Long businessUnitId);

    /**
     * 更新认证状态，使用定时任务调度
     */
    void executeCertificationStatusUpdate();

    /**
     * 设置默认值
     *
     * @param appliesObj 离职申请
     */
    void setDefaultValue(DynamicObject[] appliesObj);

    /**
     * 取消相关服务成功后并且有直接下级信息集
     * @param appliesList 离职申请
     */
    void sendQuitEffectMessage(List<DynamicObject> appliesList);

    /**
     * 判断是否推送过员工黑名单
     * @param appliesList
     */
    void addToBlackList(List<DynamicObject> appliesList);

    /**
     * 调用招转服员工信息反写接口：员工离职状态改为“已释放”
     * @param appliesList
     */
    void staffRelease(List<DynamicObject> appliesList);

    /**
     * 将招转服传过来的bo.id转换为vid
     * @param appliesList
     */
    void changeBoIdToVid(List<DynamicObject> appliesList);
}
