// Stand-in for the platform's rule-engine scene answer: response code, echoed serial number and policy results.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {

    private String responseCode;
    private String serialNumber;
    private List<PolicyResult> policyResults = new ArrayList<>();

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
