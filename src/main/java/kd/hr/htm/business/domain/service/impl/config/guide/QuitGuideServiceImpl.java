/*
 * For each quit application, this asks the rule engine which guide applies and then sends that
 * guide as a message to the departing employee. sendGuideMsg hands the whole batch to a shared
 * cached thread pool, so the caller returns before any message is sent. For each application,
 * getGuideDataByApply builds the engine request and getGuideDataByRuleEngine reads the first
 * matching or default "guide" object from the response. Applications for which no guide comes back
 * get no message. The pool and the scene code are static and shared by all instances.
 */
package kd.hr.htm.business.domain.service.impl.config.guide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.htm.business.domain.service.config.guide.IQuitGuideService;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;
import kd.hr.htm.business.domain.util.SendMessageUtil;

public class QuitGuideServiceImpl implements IQuitGuideService {
    private static final Log LOGGER = LogFactory.getLog(QuitGuideServiceImpl.class);
    /**
     * One pool serves every instance, and each sendGuideMsg call queues exactly one task on it.
     */
    private static final ThreadPool THREAD_POOL =
        ThreadPools.newCachedThreadPool("kd.hr.htm.business.domain.service.impl.config.guide.QuitGuideServiceImpl", 5,
            1000);
    /**
     * Sent as sceneNumber in every rule engine request, so it selects which rule scene evaluates
     * the applications.
     */
    private static final String SCENECODE_QUITGUIDE = "SCENE202201140001";

    @Override
    public void sendGuideMsg(DynamicObject[] quitapplys) {
        // The loop runs on a pool thread after this method has returned, so an exception here
        // never reaches the caller. The array is also read by reference at that later time.
        THREAD_POOL.execute(() -> {
            for (DynamicObject quitapply : quitapplys) {
                List<Map<String, Object>> ruleDatas = getGuideDataByApply(quitapply);
                DynamicObject guide = getGuideDataByRuleEngine(ruleDatas);
                if (guide != null) {
                    List<Long> employeeIds = new ArrayList<>();
                    // The employee id from bb_em_tid is the only recipient; SendMessageUtil
                    // converts it to user ids before the message is built.
                    employeeIds.add(quitapply.getLong("bb_em_tid.id"));
                    Long pkId = guide.getLong("id");
                    String billNo = quitapply.getString("billno");
                    // The message is keyed by the guide's id, so the form it opens shows that
                    // guide, with the bill number and the localized title attached.
                    MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId,
                            "htm_quitguidepc_submit",
                            SendMessageUtil.getBosUserIdsByPersonIds(employeeIds), billNo,
                            ResManager.getLocaleString("离职指引","QuitGuideServiceImpl_0","hr-htm-business"));
                    // Both form numbers go into one URL, and that single URL is then used for both
                    // the PC and the mobile content.
                    String contentUrl = MessageServiceHelper.buildMessageUrl("htm_quitguide_context",
                            "htm_quitguide_context_mob", pkId, null);
                    messageInfo.setContentUrl(contentUrl);
                    messageInfo.setMobContentUrl(contentUrl);
                    // 设置嵌入实体
                    messageInfo.setNestEntityNumber("htm_quitapply");
                    // Ties the message to this quit application so the nested htm_quitapply entity
                    // can be shown with it.
                    messageInfo.setNestBillId(quitapply.getLong("id"));
                    MessageServiceHelper.sendMessage(messageInfo);
                }
            }
            // Logged once per batch, only after every application has been handled without an
            // exception.
            LOGGER.info("###QuitGuideServiceImpl.sendGuideMsg end");
        });
    }

    /**
     * 调用规则引擎-批量
     *
     * @return map data
     */
    private List<Map<String, Object>> getGuideDataByApply(DynamicObject quitapply) {
        // The call is batch-shaped, but this list always holds exactly one input map, for the
        // single application passed in.
        List<Map<String, Object>> inputParamsList = new ArrayList<>(16);
        /** 入参 */
        Map<String, Object> baseRequestMap = new HashMap<>(16);
        baseRequestMap.put("bizApp", "htm");
        baseRequestMap.put("sceneNumber", SCENECODE_QUITGUIDE);
        // The organisation number of the application is passed as buNumber alongside the fixed app
        // and scene codes.
        baseRequestMap.put("buNumber", quitapply.getString("org.number"));

        HashMap<String, Object> map = new HashMap<>(16);
        // The rules can test the admin org of bb_a_tid, the nationality and isviewflow, and the
        // whole bill is passed as quitapplybasebill so they can read any other field.
        map.put("baffiliateadminorg", quitapply.getDynamicObject("bb_a_tid.adminorg"));
        map.put("nationality",quitapply.getDynamicObject("nationality"));
        map.put("isviewflow", quitapply.getBoolean("isviewflow"));
        map.put("quitapplybasebill",quitapply);
        inputParamsList.add(map);
        // Only the base request is logged here, not the input maps carrying the bill.
        LOGGER.info("beforeRuleEngine----inputParams->: " + baseRequestMap);
        // This is a remote call to the brm IBRMRuleService. Its result is cast unchecked to a list
        // of maps and returned as is, so a null result would fail later in
        // getGuideDataByRuleEngine.
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("brm","IBRMRuleService","batchCallRuleEngine",new Object[]{baseRequestMap,inputParamsList});
    }

    private DynamicObject getGuideDataByRuleEngine(List<Map<String, Object>> list) {
        // Response maps with no policy results are skipped. The first map that has one decides the
        // outcome, and an empty list returns null.
        for (Map<String, Object> responseMap : list) {
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            // 获取规则引擎的结果
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            if (policyResults.isEmpty()) {
                continue;
            }
            // Only the first policy and its first rule are read. For example, if response A has no
            // policies and response B has a policy with no rule results but default results
            // {guide: G}, then A is skipped and G is returned.
            PolicyResult policyResult = policyResults.get(0);
            List<RuleResult> ruleResults = policyResult.getRuleResults();
            if (HRCollUtil.isNotEmpty(ruleResults)) {
                Map<String, Object> matchResults = ruleResults.get(0).getMatchResults();
                return (DynamicObject)matchResults.get("guide");
            } else if (!HRMapUtils.isEmpty(policyResult.getDefaultResults())) {
                Map<String, Object> defaultResults = policyResults.get(0).getDefaultResults();
                return (DynamicObject)defaultResults.get("guide");
            } else {
                // A policy with neither rule results nor defaults ends the search with null, even
                // if later responses remain.
                return null;
            }
        }
        return null;
    }
}
