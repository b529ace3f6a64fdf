/*
 * Fills fields on a quit-application bill from related records: blacklist data, barcode, person,
 * job, labour relation, service length, contact details, default organisations and contract-based
 * dates. Each setter writes straight into the DynamicObject it is given, and most return quietly
 * when either argument is null. setDefaultInfo reads b_effectivedate to choose an org version, and
 * setDate writes that field. Calling setDate first therefore changes which version setDefaultInfo
 * picks.
 */
package kd.hr.htm.business.domain.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IQueryVidService;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hrmp.hrpi.business.application.service.IPerSerLenApplicationService;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

public class QuitApplyChangeValueUtil {


    private static final Log LOGGER = LogFactory.getLog(QuitApplyChangeValueUtil.class);

    // 企业正式员工
    private static final Long EMPLOYEE_1010 = 1010L;

    // 实习生
    private static final Long INTERN_1020 = 1020L;

    // 已离职
    private static final Long RESIGNED_1080 = 1080L;

    // 实习结束
    private static final Long INTERNSHIP_END_1110 = 1110L;

    /**
     * A null flag falls back to the bill's istoblacklist value. A true flag records the current
     * user as operator. Anything else, including a non-Boolean object, clears the operator,
     * blacklist id and reason.
     */
    public static void handleBlackList(Object isBlackList, DynamicObject dataEntity) {
        if (null == isBlackList) {
            isBlackList = dataEntity.getBoolean("istoblacklist");
        }
        if (Boolean.TRUE.equals(isBlackList)) {
            dataEntity.set("toblacklistoperator", RequestContext.get().getCurrUserId());
        } else {
            dataEntity.set("toblacklistoperator", null);
            dataEntity.set("toblacklistid", null);
            dataEntity.set("toblacklistreasondes", null);
        }
    }

    /**
     * barcode为空时以单据编号填充
     * @param dataEntity 单据数据包
     */
    public static void setBarCode(DynamicObject dataEntity) {
        String barCode = dataEntity.getString("barcode");
        if (HRStringUtils.isEmpty(barCode)) {
            dataEntity.set("barcode", dataEntity.getString("billno"));
        }
    }


    /**
     * 人员信息赋值：性别、国籍
     * @param dy            单据数据包
     * @param firstEmployee 首个人员数据包
     */
    public static void setEmployeeInfo(DynamicObject dy, DynamicObject firstEmployee) {
        if (Objects.isNull(dy) || Objects.isNull(firstEmployee)) {
            return;
        }
        dy.set("gender", firstEmployee.get("gender"));
        dy.set("gender_id", firstEmployee.get("gender_id"));
        dy.set("nationality", firstEmployee.get("nationality"));
        dy.set("nationality_id", firstEmployee.get("nationality_id"));
    }

    public static void setEmpJobRel(DynamicObject dy, DynamicObject firstEmpJob) {
        if (Objects.isNull(dy) || Objects.isNull(firstEmpJob)) {
            return;
        }
        dy.set("joblevel",firstEmpJob.get("joblevel"));
        dy.set("joblevel_id",firstEmpJob.get("joblevel_id"));
    }

    public static void setEmpEntrelInfo(DynamicObject dy, DynamicObject empentrelInfo) {
        if (Objects.isNull(dy) || empentrelInfo == null) {
            return;
        }
        // Both ids arrive as objects and are parsed from their string form, so they must be
        // present and numeric.
        Long laborreltypeId = Long.parseLong(empentrelInfo.get("laborreltype_id").toString());
        Long laborreltypeclsId = Long.parseLong(empentrelInfo.get("laborreltype.laborreltypecls_id").toString());
        dy.set("ba_e_laborreltype_id", laborreltypeId);
        // The record's own status is copied first and overridden only for two relation type
        // classes: class 1010 becomes status 1080, and class 1020 becomes 1110. Any other class
        // keeps the copied status.
        dy.set("ba_e_laborrelstatus_id", empentrelInfo.get("laborrelstatus_id"));
        // 员工雇佣类型
        if (EMPLOYEE_1010.equals(laborreltypeclsId)){
            dy.set("ba_e_laborrelstatus_id", RESIGNED_1080);
        }
        // 实习类型-实习生
        if (INTERN_1020.equals(laborreltypeclsId)){
            dy.set("ba_e_laborrelstatus_id", INTERNSHIP_END_1110);
        }
        dy.set("bb_e_entrydate", empentrelInfo.get("entrydate"));

    }

    public static void setPerSerLen(DynamicObject dy, DynamicObject perSerLenDy) {
        if (Objects.isNull(dy) || Objects.isNull(perSerLenDy)) {
            return;
        }
        dy.set("companylen", calCompanyWorkAge(perSerLenDy));
    }


    /**
     * Returns zero when there is no start date or when the service returns null. Otherwise the
     * single record is wrapped in a list and measured up to the current time by the service length
     * service.
     */
    private static BigDecimal calCompanyWorkAge(DynamicObject perSerLenDy) {
        Date startdate = perSerLenDy.getDate("startdate");
        if (startdate == null) {
            return BigDecimal.ZERO;
        }
        List<DynamicObject> calSerLenDyList = new ArrayList<>(16);
        calSerLenDyList.add(perSerLenDy);
        BigDecimal companyWorkAge = IPerSerLenApplicationService.getInstance().calCompanyWorkAgeByEndDate(calSerLenDyList, new Date(), null);
        return companyWorkAge == null ? BigDecimal.ZERO : companyWorkAge;
    }

    public static void setPerContact(DynamicObject dy, DynamicObject firstPerContact) {
        if (Objects.isNull(dy) || Objects.isNull(firstPerContact)) {
            return;
        }
        dy.set("bphone", firstPerContact.get("phone"));
        dy.set("bemail", firstPerContact.get("peremail"));
    }


    /**
     * 默认字段赋值：离职申请人、离职申请时间、管理行政组织、业务组织、人员组
     * @param billDy 单据数据包
     */
    public static void setDefaultInfo(DynamicObject billDy) {
        // The applicant always comes from bb_em_tid. The apply date is set to createtime only for
        // apply types other than EMP, so EMP bills keep their existing date.
        billDy.set("quitapplier", billDy.get("bb_em_tid"));
        if (!QuitApplyTypeEnum.EMP.getName().equals(billDy.getString("applytype"))){
            billDy.set("quitapplydate", billDy.get("createtime"));
        }
        // The admin org of bb_a_tid is resolved to the version valid on the effective date.
        // bb_a_manageadminorg is overwritten with that version id only when checkOrgIdChange
        // reports a difference.
        long bbATidAdminOrgId = billDy.getLong("bb_a_tid.adminorg.id");
        Date effectiveDate = getEffectiveDate(billDy);
        Long orgVid = IQueryVidService.getInstance().queryOrgVid(bbATidAdminOrgId, effectiveDate);
        billDy.set("bb_a_manageadminorgbo", billDy.get("bb_a_tid.adminorg"));

        if (checkOrgIdChange(billDy, orgVid)) {
            billDy.set("bb_a_manageadminorg", orgVid);
        }
        billDy.set("bb_a_org", billDy.get("bb_a_tid.org"));
        billDy.set("bb_a_empgroup", billDy.get("bb_a_tid.persongroup"));
    }


    /**
     * 判定是否需要以orgVid覆盖离职申请单中的bb_a_manageadminorg：
     * 二者至少有一个为空时需要赋值，二者都非空时比较两个值是否相等
     * @return true-不相等或者至少有一个为空， false-相等或类型无法比较
     */
    private static boolean checkOrgIdChange(DynamicObject billDy, Long orgVid) {
        // Example: a stored Long 100 against orgVid 100 gives false, so the field is kept. A
        // stored object whose id is 200 against 100 gives true. A null on either side also gives
        // true.
        Object manageAdminOrgIdObj = billDy.get("bb_a_manageadminorg");
        if (manageAdminOrgIdObj == null || orgVid == null) {
            return true;
        }
        if (manageAdminOrgIdObj instanceof Long) {
            return !manageAdminOrgIdObj.equals(orgVid);
        }
        if (manageAdminOrgIdObj instanceof DynamicObject) {
            return !orgVid.equals(billDy.getDynamicObject("bb_a_manageadminorg").getLong("id"));
        }
        return false;
    }

    /**
     *  以合同到期日期的次日作为生效日期、雇佣开始日期和任职开始日期
     */

    public static void setDate(DynamicObject dy, Date contractEndDate) {
        if (null == contractEndDate) {
            contractEndDate = dy.getDate("contractenddate");
        }
        if (contractEndDate == null) {
            return;
        }
        // 合同到期日期加一天
        Date quitDate = HRDateTimeUtils.addDay(contractEndDate, 1L);
        // A contract ending on day D yields day D+1 for the effective date, the employment start
        // and the job start alike. With neither an argument nor a stored contract end date,
        // nothing is written.
        dy.set("b_effectivedate", quitDate);
        dy.set("ba_e_startdate", quitDate);
        dy.set("bb_a_startdate", quitDate);
    }

    /**
     * Priority order: an existing b_effectivedate, else the day after contractenddate, else the
     * current date passed through QuitDateUtils.setDateZero.
     */
    private static Date getEffectiveDate(DynamicObject billDy) {
        if(billDy.getDate("b_effectivedate") != null){
            return billDy.getDate("b_effectivedate");
        }
        if(billDy.getDate("contractenddate") != null){
            return HRDateTimeUtils.addDay(billDy.getDate("contractenddate"),1);
        }
        return QuitDateUtils.setDateZero(new Date());
    }

}
