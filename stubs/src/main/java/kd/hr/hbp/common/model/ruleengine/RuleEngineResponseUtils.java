// Stand-in for the platform's rule-engine reply parser: reads {responseCode, serialNumber, policyResults:[{ruleResults:[{matchResults}], defaultResults}]}.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Collection;
import java.util.Map;

public class RuleEngineResponseUtils {

    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> responseMap) {
        SceneResult sceneResult = new SceneResult();
        Object code = responseMap.get("responseCode");
        Object serialNumber = responseMap.get("serialNumber");
        sceneResult.setResponseCode(code == null ? null : code.toString());
        sceneResult.setSerialNumber(serialNumber == null ? null : serialNumber.toString());
        Object policies = responseMap.get("policyResults");
        if (policies instanceof Collection) {
            for (Object policy : (Collection<Object>) policies) {
                Map<String, Object> policyMap = (Map<String, Object>) policy;
                PolicyResult policyResult = new PolicyResult();
                policyResult.setDefaultResults((Map<String, Object>) policyMap.get("defaultResults"));
                Object rules = policyMap.get("ruleResults");
                if (rules instanceof Collection) {
                    for (Object rule : (Collection<Object>) rules) {
                        RuleResult ruleResult = new RuleResult();
                        ruleResult.setMatchResults((Map<String, Object>) ((Map<String, Object>) rule).get("matchResults"));
                        policyResult.getRuleResults().add(ruleResult);
                    }
                }
                sceneResult.getPolicyResults().add(policyResult);
            }
        }
        return sceneResult;
    }
}
