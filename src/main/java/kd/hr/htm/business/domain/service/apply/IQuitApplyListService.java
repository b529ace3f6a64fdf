/*
 * Builds the header and row content of three Excel exports for the resignation handling list. The
 * first is the confirmation sheet shown before committing applications, the second is the one
 * shown before withdrawing them, and the third reports the results of confirm, revoke or terminate
 * operations. Each export pairs a head method that returns HRExportHeadObject columns with a data
 * method that returns one map per row. Per-record validation outcomes and failure text arrive in
 * Integer-keyed maps alongside the DynamicObject arrays. The deprecated overloads take a separate
 * error log, while their replacements carry the message inside a Boolean-String tuple.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyListServiceImpl;

/**
 * <p>
 * 离职业务申请经办列表服务接口
 */
public interface IQuitApplyListService {

    /**
     * All callers go through this accessor, so they share the one QuitApplyListServiceImpl that
     * InstanceGenUtil hands out instead of constructing the implementation themselves.
     */
    static IQuitApplyListService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitApplyListServiceImpl.class);
    }

    /**
     * 初始化生成确认单头部
     *
     * @return 头部名称
     */
    List<HRExportHeadObject> initCommitConfirmExcelHead();

    /**
     * 初始化生成确认单内容
     *
     * @param dys            带导出记录
     * @param validateResult 校验结果
     * @param errorLog       失败日志
     * @return 内容
     */
    @Deprecated
    List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] dys,
                                                          Map<Integer, Tuple<Boolean,String>> validateResult, Map<Integer, String> errorLog);

    /**
     * 初始化生成确认单内容
     *
     * @param dys            带导出记录
     * @param validateResult 校验结果
     * @return 内容
     */
    List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] dys,
                                                          Map<Integer, Tuple<Boolean, String>> validateResult);

    /**
     * 初始化生成撤回确认单头部
     *
     * @return 头部
     */
    List<HRExportHeadObject> inituncommitConfirmExcelHead();

    /**
     * 初始化生成撤回确认单内容
     *
     * @param selectedRows 选取数据
     * @param errorLog     失败日志
     * @return 头部
     */
    @Deprecated
    List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] selectedRows, Map<Integer, String> errorLog);

    /**
     * 初始化生成撤回确认单内容
     *
     * @param selectedRows      选取数据
     * @param errorLogWithBosId 失败日志，含bos id
     * @return 头部
     */
    List<Map<String, Object>> initUncommitConfirmExportData(DynamicObject[] selectedRows, Map<Integer,
            Tuple<Boolean, String>> errorLogWithBosId);

    /**
     * 初始化生成经办结果头部
     *
     * @return 头部
     */
    List<HRExportHeadObject> initOperateResultExcelHead();

    /**
     * 初始化经办结果内容
     *
     * @param successIds 成功的申请id
     * @param faildIds   失败的申请id
     * @return map<操作类型（confirm/revoke/terminate）+ 成功/失败（successResult /faildResult） , 内容>
     */
    List<Map<String, Object>> initOperateResutlExportData(List<Object> successIds, List<Object> faildIds);

    /**
     * 构建经办结果Map
     * @param successApplyIds 操作（confirm/revoke/terminate）成功的所有申请id
     * @param faildApplyIds 操作（confirm/revoke/terminate）失败的所有申请id
     * @return successResult  successResult
     */
    Map<String,Object> buildOperateResultMap(List<Object> successApplyIds, List<Object> faildApplyIds);

    }
