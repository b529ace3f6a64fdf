/*
 * Validation contract used before resignation applications are submitted. It checks whether an
 * application's bill status permits submission and whether a quit status means handling is in
 * progress. It also checks whether employees are still incumbent, whether transfers still under
 * approval block the applications, and whether planned leave dates pass the contract end-date
 * check, which is documented to run before pre-validation. Batch results come back keyed by
 * application or employee id. The deprecated transfer check and batch submit validation remain
 * beside their newer forms.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyValidateServiceImpl;
import kd.hr.htm.common.enums.QuitApplySubmitTypeEnum;

/**
 * <p>
 * 离职申请-校验接口
 */
public interface IQuitApplyValidateService {

    /**
     * Returns the shared QuitApplyValidateServiceImpl from InstanceGenUtil, so every validation
     * call goes through this one object.
     */
    static IQuitApplyValidateService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitApplyValidateServiceImpl.class);
    }

    /**
     * 批量提交校验 每条数据一个事务
     *
     * @param applies        提交的离职申请
     * @param validateResult 校验结果
     * @param errorLog       失败日志
     * @param submitEnum     提交类型
     */
    @Deprecated
    void batchSubmitValidate(DynamicObject[] applies, Map<Integer, Tuple<Boolean,String>> validateResult, Map<Integer,
            String> errorLog, QuitApplySubmitTypeEnum submitEnum);

    /**
     * 判断申请状态是否可提交
     *
     * @param apply 离职申请
     * @return 判断结果
     */
    boolean isEnableSubmiteByBillStatus(DynamicObject apply);

    /**
     * 离职状态是否处于办理中
     *
     * @param billStatus 离职状态
     * @return 判断结果
     */
    boolean isProcessing(String billStatus);

    /**
     * 员工是否生效中
     *
     * @return Tuple<FailReason,FailReasonParams>
     */
    Tuple<String, Map<String, Object>> empApplyValidate();

    /**
     * 存在审批中的调岗
     *
     * @param applies 离职申请
     * @return 判断结果
     */
    @Deprecated
    Map<Long, Tuple<String, String>> perchgValidate(DynamicObject[] applies);

    /**
     * 存在审批中的调岗
     *
     * @param applies 离职申请
     * @return 判断结果
     */
    Map<Long,Map<String,String>> newPerchgValidate(DynamicObject[] applies);

    /**
     * 判断员工是否为在职员工
     *
     * @param empIds 员工id
     * @return 判断结果
     */
    Map<Long, Boolean> isIncumbentEmployee(List<Long> empIds);

    /**
     * 计划离职日期校验（运行在预校验之前）
     *
     * @param applies 离职申请
     * @return 判断结果
     */
    Map<Long, Tuple<Boolean, String>> contractEnddateValidate(DynamicObject[] applies);

	}
