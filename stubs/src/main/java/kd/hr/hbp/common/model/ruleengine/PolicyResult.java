// Stand-in for the platform's rule-engine policy answer: the matched rules and the policy's default results.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolicyResult {

    private List<RuleResult> ruleResults = new ArrayList<>();
    private Map<String, Object> defaultResults;

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults;
    }
}
