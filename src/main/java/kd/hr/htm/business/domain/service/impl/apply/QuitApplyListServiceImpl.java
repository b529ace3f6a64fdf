/*
 * Builds column headers and row maps for Excel exports that confirm quit-application submit and
 * withdraw actions, and for a report of operation results. Head methods and data methods work in
 * pairs that share column keys: a head method lists each key with a localized title, and the
 * matching data method fills one map per bill under the same keys. Bill rows follow array order,
 * and a bill's array position is the key used to find its result in the error logs, so callers
 * must index their logs the same way. The operation-result path instead queries bills by id and
 * marks each one as a success or a failure. buildOperateResultMap then packs the counts, headers,
 * rows and a file name into one parameter map.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;
import kd.hr.htm.common.utils.EnumValueUtils;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 接口实现
 */
public class QuitApplyListServiceImpl implements IQuitApplyListService {
    /**
     * Column keys reused by both head lists and row maps, so both sides name the same column.
     */
    private static final String FIELD_ISLEGAL = "islegal";
    private static final String FIELD_REASON = "reason";
    private static final String FIELD_ISSUCCESS = "issuccess";
    private static final String FIELD_OTHER = "other";


    /**
     * Submit-confirmation columns. Their keys match those set by setSubmitExcel, which also stores
     * an id that has no column here.
     */
    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead(){
        List<HRExportHeadObject> headObjectList = new ArrayList<>();

        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitApplyListServiceImpl_0", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("personnumber", ResManager.loadKDString("工号", "QuitApplyListServiceImpl_1", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("org", ResManager.loadKDString("人事管理组织", "QuitApplyListServiceImpl_2", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("quitstatus", ResManager.loadKDString("离职状态", "QuitApplyListServiceImpl_3", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "QuitApplyListServiceImpl_4", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, ResManager.loadKDString("是否可提交", "QuitApplyListServiceImpl_5", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("不可提交原因", "QuitApplyListServiceImpl_6", "hr-htm-business")));

        return headObjectList;
    }

    /**
     * 初始化提交确认导导出数据
     *
     * @param quitBills
     * @return
     */
    @Override
    public List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] quitBills, Map<Integer, Tuple<Boolean, String>> errorLog, Map<Integer, String> perChgLog) {
        // Produces one row per bill in array order; index is both the row position and the key
        // into errorLog and perChgLog.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(quitBills.length);
        Map<String, Object> exportData;

        for (int index = 0; index < quitBills.length; index++) {
            exportData = setSubmitExcel(quitBills[index], errorLog, index);
            String otherMsg = perChgLog.get(index);
            // A bill with no entry in perChgLog, or with an empty message, gets the localized
            // placeholder instead of a blank cell.
            exportData.put(FIELD_OTHER, HRStringUtils.isEmpty(otherMsg) ? ResManager.loadKDString("无", "QuitApplyListServiceImpl_17", "hr-htm-business") : otherMsg);
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Same as the overload above, but rows carry no other-message column.
     */
    @Override
    public List<Map<String, Object>> initCommitConfirmExportData(DynamicObject[] quitBills, Map<Integer, Tuple<Boolean, String>> errorLog) {
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(quitBills.length);
        Map<String, Object> exportData;

        for (int index = 0; index < quitBills.length; index++) {
            exportData = setSubmitExcel(quitBills[index], errorLog, index);
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Builds one submit row. If the errorLog entry is null, there is no check result: the bill
     * shows as submittable and gets no reason. If item1 is FALSE, the bill is not submittable and
     * item2 is the reason. Any other item1, TRUE or null, shows as submittable but still copies
     * item2 as the reason. Example: with {0: (false, "x")}, row 0 says no with reason x, while row
     * 1, having no entry, only says yes.
     */
    private Map<String, Object> setSubmitExcel(DynamicObject quitBill, Map<Integer, Tuple<Boolean, String>> errorLog, int index) {
        Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
        exportData.put("id", quitBill.getLong("id"));
        exportData.put("name", quitBill.getString("bb_em_tid.name"));
        exportData.put("personnumber", quitBill.getString("bb_em_tid.empnumber"));
        // org must be set on every bill; its locale name value is stored as plain text.
        exportData.put("org", quitBill.getDynamicObject("org").getLocaleString("name").toString());
        // The stored status code must be a key of STATUS_CACHE, and the row holds the enum's
        // display value rather than the code.
        exportData.put("quitstatus", QuitStatusEnum.STATUS_CACHE.get(quitBill.getString("quitstatus")).getValue());
        exportData.put("billstatus", EnumValueUtils.getBillStatusValue(quitBill.getString("billstatus")));
        Tuple<Boolean, String> validateRes = errorLog.get(index);
        // Boolean.FALSE.equals keeps a null item1 out of this branch, so such an entry falls to
        // the next one.
        if(validateRes != null && Boolean.FALSE.equals(errorLog.get(index).item1)) {
            exportData.put(FIELD_REASON, errorLog.get(index).item2);
            exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否","QuitApplyListServiceImpl_7","hr-htm-business"));
        } else if (validateRes != null){
            exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是","QuitApplyListServiceImpl_8","hr-htm-business"));
            exportData.put(FIELD_REASON, errorLog.get(index).item2);
        } else {
            exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是","QuitApplyListServiceImpl_8","hr-htm-business"));
        }
        return exportData;
    }

    /**
     * 初始化撤销确认导表头
     *
     * @return
     */
    @Override
    public List<HRExportHeadObject> inituncommitConfirmExcelHead() {
        // Withdraw-confirmation columns, filled by setUncommitExcel plus the islegal and reason
        // keys added by the data methods.
        List<HRExportHeadObject> headObjectList = new ArrayList<>();

        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitApplyListServiceImpl_0", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("applytype", ResManager.loadKDString("离职申请类型", "QuitApplyListServiceImpl_9", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("quitstatus", ResManager.loadKDString("离职状态", "QuitApplyListServiceImpl_3", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, ResManager.loadKDString("是否可撤销", "QuitApplyListServiceImpl_10", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("不可撤销原因", "QuitApplyListServiceImpl_11", "hr-htm-business")));

        return headObjectList;
    }

    /**
     * 初始化撤销确认导出Excel数据
     *
     * @param quitBills
     * @return
     */
    @Override
    public List<Map<String,Object>> inituncommitConfirmExportData(DynamicObject[] quitBills, Map<Integer, String> errorlog) {
        // Indexing works as in submit: the array position of each bill is the key into errorlog.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(quitBills.length);
        Map<String, Object> exportData;

        for (int index = 0; index < quitBills.length; index++) {
            exportData = setUncommitExcel(quitBills[index]);
            // In this overload any non-null message means the bill cannot be withdrawn, and the
            // message itself becomes the reason.
            if(errorlog.get(index) != null) {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否","QuitApplyListServiceImpl_7","hr-htm-business"));
                exportData.put(FIELD_REASON, errorlog.get(index));
            } else {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是","QuitApplyListServiceImpl_8","hr-htm-business"));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }


    @Override
    public List<Map<String, Object>> initUncommitConfirmExportData(DynamicObject[] quitBills, Map<Integer, Tuple<Boolean, String>> errorLog) {

        // In the Tuple variant, a reason is copied whenever an entry exists, and only item1
        // decides between yes and no.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(quitBills.length);
        Map<String, Object> exportData;
        for (int index = 0; index < quitBills.length; index++) {
            exportData = setUncommitExcel(quitBills[index]);
            if (errorLog.get(index) != null) {
                exportData.put(FIELD_REASON, errorLog.get(index).item2);
                // item1 is unboxed here, so any entry present must carry a non-null item1.
                if (!errorLog.get(index).item1) {
                    exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否", "QuitApplyListServiceImpl_7", "hr-htm-business"));
                } else {
                    exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是", "QuitApplyListServiceImpl_8", "hr-htm-business"));
                }

            }else {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是", "QuitApplyListServiceImpl_8", "hr-htm-business"));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    @Override
    public List<HRExportHeadObject> initOperateResultExcelHead() {
        // Operation-result columns: person name, number, success flag and error reason.
        List<HRExportHeadObject> headObjectList = new ArrayList<>();

        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "QuitApplyListServiceImpl_0", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("personnumber", ResManager.loadKDString("工号", "QuitApplyListServiceImpl_1", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_ISSUCCESS, ResManager.loadKDString("是否成功", "QuitApplyListServiceImpl_13", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("错误原因", "QuitApplyListServiceImpl_14", "hr-htm-business")));

        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> initOperateResutlExportData(List<Object> successIds, List<Object> failIds) {
        // The raw cast lets failIds be appended into the caller's successIds list itself, so after
        // this call successIds also contains every failed id.
        List<Long> queryIds = (List) successIds;
        queryIds.addAll((Collection) failIds);

        // Runs a single query over all ids. Rows are produced only for bills the query returns, in
        // the order it returns them, so an id with no matching bill yields no row.
        QFilter filter = new QFilter("id", "in", queryIds);
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query("bb_em_tid.name,bb_em_tid.empnumber", new QFilter[]{filter});
        List<Map<String, Object>> operateResultList = Lists.newArrayListWithExpectedSize(successIds.size() + quitApplyDys.length);
        Long id;
        Map<String, Object> operateResultMap;
        for (DynamicObject quitApplyDy : quitApplyDys) {
            id = quitApplyDy.getLong("id");
            operateResultMap = new HashMap<>(16);
            operateResultMap.put("name", quitApplyDy.getString("bb_em_tid.name"));
            operateResultMap.put("personnumber", quitApplyDy.getString("bb_em_tid.empnumber"));
            // contains compares with equals against a Long, so failIds must hold Long values for a
            // bill to be marked failed; any other bill is reported as a success. Failed rows get a
            // fixed reason text, not a message specific to the bill.
            if (failIds.contains(id)) {
                operateResultMap.put(FIELD_ISSUCCESS, ResManager.loadKDString("否", "QuitApplyListServiceImpl_7", "hr-htm-business"));
                operateResultMap.put(FIELD_REASON, ResManager.loadKDString("该人员还有未检测通过的信息。", "QuitApplyListServiceImpl_15", "hr-htm-business"));

            } else {
                operateResultMap.put(FIELD_ISSUCCESS, ResManager.loadKDString("是", "QuitApplyListServiceImpl_8", "hr-htm-business"));
            }
            operateResultList.add(operateResultMap);
        }
        return operateResultList;
    }

    @Override
    public Map<String, Object> buildOperateResultMap(List<Object> successIds, List<Object> failIds) {
        // Collects the parameters for the result export, keyed by the names the caller reads.
        Map<String, Object> params = new HashMap<>(16);
        // Counts are read before the export call on the next lines, which extends successIds with
        // failIds; reading them afterwards would inflate successperson. Example: 3 successes and 2
        // failures give successperson 3 and failperson 2.
        params.put("successperson", successIds.size());
        params.put("failperson", failIds.size());
        // Goes through getInstance rather than this, so rows and headers come from whatever
        // implementation that call returns.
        List<Map<String, Object>> excelDataList = IQuitApplyListService.getInstance().initOperateResutlExportData(successIds, failIds);
        List<HRExportHeadObject> headObjectList = IQuitApplyListService.getInstance().initOperateResultExcelHead();
        params.put("headDataList", headObjectList);
        params.put("exportDataList", excelDataList);
        params.put("filename", ResManager.loadKDString("操作结果", "QuitApplyListServiceImpl_16", "hr-htm-business"));
        return params;
    }

    /**
     * Shared withdraw row with no org or person number. applytype holds the description looked up
     * from the stored type code, and quitstatus is resolved as in the submit row.
     */
    private  Map<String, Object> setUncommitExcel(DynamicObject quitBill) {
        Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
        exportData.put("id", quitBill.getLong("id"));
        exportData.put("name", quitBill.getString("bb_em_tid.name"));
        exportData.put("applytype", QuitApplyTypeEnum.getDescription(quitBill.getString("applytype")));
        exportData.put("quitstatus", QuitStatusEnum.STATUS_CACHE.get(quitBill.getString("quitstatus")).getValue());
        return exportData;
    }
}
