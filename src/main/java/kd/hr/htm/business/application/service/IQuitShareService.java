package kd.hr.htm.business.application.service;

import java.util.Map;

/**
 * 离职公用服务
 */
public interface IQuitShareService {

    /**
     * 根据活动id获得界面按钮显示状态
     */
    Map<String, Object> getButtonViewByActivityId(Map<String, Object> param);

}
