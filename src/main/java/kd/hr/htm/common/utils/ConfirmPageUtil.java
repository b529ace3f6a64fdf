package kd.hr.htm.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * Builds the confirm page shown after a batch validation in which some rows failed. The page shows
 * the counts and labels, lets the user export the rows (head and data) to an Excel file of the
 * given name, and on close returns a map whose "isconfirm" says whether the user went on.
 */
public class ConfirmPageUtil {

    private static final String BATCH_CONFIRM_FORM = "htm_batchopconfirm";

    private ConfirmPageUtil() {
    }

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, Integer fitNum, String fitLbl,
            Integer noFitNum, String noFitLbl, String finalLbl, String excelName,
            List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(BATCH_CONFIRM_FORM);
        showParameter.setCustomParam("allNumLbl", allNumLbl);
        showParameter.setCustomParam("fitNum", fitNum);
        showParameter.setCustomParam("fitLbl", fitLbl);
        showParameter.setCustomParam("noFitNum", noFitNum);
        showParameter.setCustomParam("noFitLbl", noFitLbl);
        showParameter.setCustomParam("finalLbl", finalLbl);
        showParameter.setCustomParam("excelName", excelName);
        showParameter.setCustomParam("exportDataList", exportDataList);
        showParameter.setCustomParam("headDataList", headDataList);
        return showParameter;
    }
}
