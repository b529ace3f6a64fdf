// Stand-in for the platform's export column header: a field key and the column's display name.
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private final String fieldKey;
    private final String displayName;

    public HRExportHeadObject(String fieldKey, String displayName) {
        this.fieldKey = fieldKey;
        this.displayName = displayName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getDisplayName() {
        return displayName;
    }
}
