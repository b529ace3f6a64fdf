/*
 * Looks up change rules for transaction action ids through a remote HR service and narrows them to
 * one action and one field. gettNewChgRuleMapDefultValues calls getNewChgRuleByActionIds with a
 * single id, then picks that id's per-field collection. Empty input, an empty reply or a reply
 * flagged unsuccessful all yield an empty map.
 */
package kd.hr.htm.business.infrastructure.client.hpfs;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;

public class HpfsDataServiceImpl implements IHpfsDataService {

    private static final Log LOGGER = LogFactory.getLog(HpfsDataServiceImpl.class);

    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> getNewChgRuleByActionIds(List<Long> actionIds) {
        if (HRCollUtil.isEmpty(actionIds)) {
            LOGGER.warn("###HpfsDataDomainServiceImpl.getChgRuleByActionIds, actionIds is empty!");
            return Collections.emptyMap();
        }
        LOGGER.info("###HpfsDataDomainServiceImpl.getNewChgRuleByActionIds, invoke param:{}", actionIds);
        Map<String, Object> invokeResult = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSNewChgService",
                "getNewChgRuleByActionIds",
                new Object[]{actionIds});
        // A reply counts as failed only when it is empty or its success entry is exactly FALSE. A
        // missing success key falls through, and data is returned.
        if (HRMapUtils.isEmpty(invokeResult) || Boolean.FALSE.equals(invokeResult.get("success"))) {
            LOGGER.error("###HpfsDataDomainServiceImpl.getNewChgRuleByActionIds, getNewChgRuleByActionIds fail!");
            return Collections.emptyMap();
        }
        // The data entry is cast without checking, and null comes back if the entry is absent.
        return (Map<Long, Map<String, DynamicObjectCollection>>) invokeResult.get("data");
    }

    @Override
    public DynamicObjectCollection gettNewChgRuleMapDefultValues(Long actionId, String fieldKey) {
        Map<Long, Map<String, DynamicObjectCollection>> newChgRuleMap = getNewChgRuleByActionIds(
                Collections.singletonList(actionId));
        if (HRMapUtils.isEmpty(newChgRuleMap)) {
            return new DynamicObjectCollection();
        }
        // The outer map is keyed by the same Long actionId that was passed in.
        Map<String, DynamicObjectCollection> defultValuesMap = newChgRuleMap.get(actionId);
        if (HRMapUtils.isEmpty(defultValuesMap)) {
            return new DynamicObjectCollection();
        }
        // An empty collection too when fieldKey has no entry.
        return defultValuesMap.getOrDefault(fieldKey, new DynamicObjectCollection());
    }
}
