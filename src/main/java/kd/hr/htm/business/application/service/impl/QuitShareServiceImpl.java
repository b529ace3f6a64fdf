/*
 * Supplies button views for activity forms that belong to the collaboration and interview pages,
 * and provides static helpers that build result maps. getButtonViewByActivityId checks the
 * parameters and finds the parent form of activityNumber in the form metadata. Only when that
 * parent is in PAGE_COOP_OR_INTERVIEW does it hand over to getButtonViewCollect. That method loads
 * the activity record and chooses buttons from its task status. Button responses use the
 * "success", "message" and "data" keys, while setErrorResult and setSuccessResult use success,
 * msg, showtype and formshowparameter.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.business.application.service.IQuitShareService;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.common.bean.dto.ButtonDto;

public class QuitShareServiceImpl implements IQuitShareService {
    private static final String SUCCESS = "success";
    private static final String ERRMSG = "msg";
    private static final String SHOW_TYPE = "showtype";
    private static final String FORM_SHOWPARAMETER = "formshowparameter";
    public static final String SHOWTYPE_13 = "13";
    public static final String SHOWTYPE_14 = "14";
    public static final String SHOWTYPE_15 = "15";
    public static final String SHOWTYPE_20 = "20";

    /**
     * Form numbers of the pages whose child activity forms are given buttons here.
     */
    private static final String[] PAGE_COOP_OR_INTERVIEW = {"htm_coopbase", "htm_coopcommon",
            "htm_interviewbase","htm_interviewhandle","htm_interviewmanage"};

    private static final Log LOG = LogFactory.getLog(QuitShareServiceImpl.class);


    @Override
    public Map<String, Object> getButtonViewByActivityId(Map<String, Object> params) {
        LOG.info("QuitShareServiceImpl.getButtonViewByActivityId params:{}", params);
        Map<String, Object> responseMap = new HashMap<>(16);
        // 校验入参
        Long activityId = (Long) params.get("activityId");
        String activityNumber = (String) params.get("activityNumber");
        if (HRObjectUtils.isEmpty(activityId) || HRObjectUtils.isEmpty(activityNumber)) {
            responseMap.put("success", false);
            responseMap.put("message", "activityId || activityNumber is null");
            return responseMap;
        }
        
        // 通过业务实体查在那个页面使用
        DynamicObject dynamicObject = CommonRepository.queryDynamicObjectByNumber("bos_formmeta", "number,parentid.number", activityNumber);

        String parentEntityNumber = dynamicObject == null ? null : dynamicObject.getString("parentid.number");
        // 校验是否为协作或面谈页面的activityNumber
        if (Arrays.stream(PAGE_COOP_OR_INTERVIEW).collect(Collectors.toList()).contains(parentEntityNumber)) {
            // 活动实例的任务状态字段
            String status = "activityins.taskstatus";
            return getButtonViewCollect(activityId, activityNumber, status);
        }
        responseMap.put("success", false);
        responseMap.put("message", "activityNumber is error");
        return responseMap;
    }

    /**
     * 按活动任务状态组装协作或面谈页面的按钮
     *
     * @param activityId 活动id
     * @param actEntityNumber 活动业务实体编码
     * @param activityStatus 任务状态字段
     * @return 按钮视图结果
     */
    private Map<String, Object> getButtonViewCollect(long activityId, String actEntityNumber, String activityStatus) {
        Map<String, Object> responseMap = new HashMap<>(16);
        // The activity record is loaded from the activity's own form by primary key.
        DynamicObject actDy = CommonRepository.queryDynamicObjectByPk(actEntityNumber, "", activityId);
        if (HRObjectUtils.isEmpty(actDy)) {
            responseMap.put("success", false);
            responseMap.put("message", "not find anyone record by activityId");
            return responseMap;
        }
        String status = actDy.getString(activityStatus);
        LOG.info("getButtonViewCollect : actEntityNumber:{}, activityId:{},status:{}", actEntityNumber, activityId, status);
        List<ButtonDto> buttons = new ArrayList<>();
        // Status "20" adds the consent button ahead of close; every other status gets only the
        // close button.
        switch (status) {
            case "20":
                buttons.add(new ButtonDto("consent", "consent", ResManager.loadKDString("处理完成", "QuitShareServiceImpl_6", "hr-htm-business")));
                break;
            default:
                break;
        }
        // Close is always added, and always last.
        buttons.add(new ButtonDto("bar_close", "close", ResManager.loadKDString("退出", "QuitShareServiceImpl_1", "hr-htm-business")));
        Map<String, Object> dataMap = new HashMap<>(16);
        dataMap.put("activityId", activityId);
        dataMap.put("buttons", buttons);
        // Tells the caller which form to show: the business object number of the activity.
        dataMap.put("showform",actDy.getString("activity.bizobj.number"));
        responseMap.put("success", true);
        responseMap.put("data", dataMap);
        return responseMap;
    }

    /**
     * Builds a failure result. The formshowparameter key is always present, holding null.
     */
    public static Map<String, Object> setErrorResult(Object errmsg, String showType) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put(SUCCESS, false);
        resultMap.put(ERRMSG, errmsg);
        resultMap.put(SHOW_TYPE, showType);
        resultMap.put(FORM_SHOWPARAMETER, null);
        return resultMap;
    }

    public static Map<String, Object> setSuccessResult(FormShowParameter formShowParameter, String showtype, String msg) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put(SUCCESS, true);
        resultMap.put(ERRMSG, msg);
        resultMap.put(SHOW_TYPE, showtype);
        // Unlike the error result, a success result leaves the formshowparameter key out entirely
        // when no parameter is given.
        if (formShowParameter != null) {
            resultMap.put(FORM_SHOWPARAMETER, formShowParameter);
        }
        return resultMap;
    }

}
