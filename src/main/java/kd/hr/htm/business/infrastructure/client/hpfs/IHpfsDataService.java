/*
 * Contract for reading custom change rules per transaction action id, grouped by change group, and
 * for pulling one field's default rules. getInstance hands out the shared HpfsDataServiceImpl
 * singleton.
 */
package kd.hr.htm.business.infrastructure.client.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.InstanceGenUtil;

public interface IHpfsDataService {

    static IHpfsDataService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HpfsDataServiceImpl.class);
    }

    /**
     * 根据事务变化定义id获取对应的变化分组下的自定义变动规则
     *
     * @param actionIds 事务变化定义ids
     * @return 自定义变动规则map key为事务变化定义id value为key为变化分组名称value为变化规则的dy的map
     */
    Map<Long, Map<String, DynamicObjectCollection>> getNewChgRuleByActionIds(List<Long> actionIds);

    /**
     * 根据事务变化定义id获取默认变动规则
     *
     * @param actionId 事务变化定义id
     * @param fieldKey 字段key 为简单属性的字段名 为分录类型为key_subEntityKey
     * @return 默认变动规则
     */
    DynamicObjectCollection gettNewChgRuleMapDefultValues(Long actionId, String fieldKey);
}
