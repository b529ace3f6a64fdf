/*
 * Backs the resignation certificate bill. It supplies an employee's credential numbers and the
 * dates of a finished non-compete cooperation activity. On submit it creates or reuses a proof
 * application in the proof centre and links it back. dealSubmit is the main path: it loads the
 * resignation application behind the certificate, picks a proof type from the labour relation type
 * class, and looks for a pending proof application through getProofApplyDy. It then calls the
 * remote newProofApply service, points the matching workflow task at the resulting proof
 * application id, and saves the certificate with that id and status B.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

/**
 * 离职证明处理
 */
public class QuitCertifyServiceImpl implements IQuitCertifyService {
    private static final Log LOGGER = LogFactory.getLog(QuitCertifyServiceImpl.class);
    private static final HRBaseServiceHelper PROOFAPPLY_SERVICE_HELPER =
        new HRBaseServiceHelper("hrom_proofapply");
    private static final HRBaseServiceHelper PROOFTYPE_SERVICE_HELPER =
        new HRBaseServiceHelper("hrom_prooftype");
    private static final HRBaseServiceHelper CERTIFY_SERVICE_HELPER =
        new HRBaseServiceHelper("htm_certify");

    /**
     * 离职证明发起时获取证件号码
     * 
     * @param personId 人员id
     * @param type 证件类型id
     * @return 证件号码
     */
    @Override
    public String getCertifyNumber(long personId, final long type) {
        // Searches all credentials of the person for one whose type id equals type. findAny may
        // return any one of several rows of the same type, and no match gives an empty string
        // rather than null.
        final List<HashMap<String, Object>> certifyAllNumber = getCertifyAllNumber(personId);
        final Optional<HashMap<String, Object>> certifyNumberOpt = certifyAllNumber.stream()
            .filter(row -> {
                final Long certifyTypeId =
                    HRJSONUtils.getLongValOfCustomParam(row.get("certificatetype"));
                if (null != certifyTypeId) {
                    return certifyTypeId.equals(type);
                }
                return false;
            }).findAny();
        // Example: with credentials of types 10 and 20, asking for type 20 returns the number of
        // the type-20 row, while type 30 returns "".
        return certifyNumberOpt.isPresent() ? (String)certifyNumberOpt.get().get("number") : "";
    }

    /**
     * Flattens each credential record of the employee into a map with the keys certificatetype
     * (the type id), number and ismajor. The list keeps the repository's order, has one map per
     * record, and is empty when the employee has none.
     */
    @Override
    public List<HashMap<String, Object>> getCertifyAllNumber(final Long employeeId) {
        final DynamicObject[] percres =
            EmployeeRepository.getInstance().getAllPercre(employeeId);
        final List<HashMap<String, Object>> returnList = new ArrayList<>(percres.length);
        for (final DynamicObject dy : percres) {
            final HashMap<String, Object> map = new HashMap<>(4);
            map.put("certificatetype", dy.get("credentialstype.id"));
            map.put("number", dy.get("number"));
            map.put("ismajor", dy.get("ismajor"));
            returnList.add(map);
        }
        return returnList;
    }

    /**
     * 查询离职申请已完成的竞业协同活动的起止时间
     * 
     * @param certify 本次离职证明单
     * @return map
     */
    @Override
    public Map<String, Date> getIsCom(DynamicObject certify) {
        // The map stays empty when no matching activity exists, so callers must check that the
        // starttime and endtime keys are present.
        HashMap<String, Date> map = new HashMap<>();
        //查询是否存竞业活动，存则取锁定期开始-结束时间
        long quitApplyid = certify.getLong("quitapply.id");
        QFilter quitApplyFilter = new QFilter("quitapply", "=", quitApplyid);
        QFilter competeFilter = new QFilter("isnoncompete", "=", Boolean.TRUE);
        QFilter finishedFilter = new QFilter("coopstatus", "=", ActivityStatusEnum.FINISHED.getStatus());

        // The three filters together select cooperation rows of this resignation application that
        // are finished and flagged as non-compete.
        DynamicObject[] coops = CoopHandleRepository.getInstance().query("activityins.bindbizkey,startdate,enddate", new QFilter[]{quitApplyFilter, finishedFilter, competeFilter});
        // Of those rows, only an activity bound to htm_noncompete counts. If several match, the
        // first in query order supplies both dates.
        Optional<DynamicObject> first =
            Arrays.stream(coops).filter(row -> "htm_noncompete".equals(row.getString("activityins.bindbizkey")))
                .findFirst();
        first.ifPresent(row -> {
            map.put("starttime", row.getDate("startdate"));
            map.put("endtime", row.getDate("enddate"));
        });

        return map;
    }

    /**
     * 离职证明后续处理（提交成功后一次所有相关逻辑）
     * 
     * @param dy 信息
     */
    @Override
    public void dealSubmit(DynamicObject dy) {
        // Parameters for newProofApply. Datasource 2 is also what getProofApplyDy filters on, so a
        // proof application created here is found again on a later submit for the same employee.
        Map<String, Object> params = new HashMap<>(5);
        //调用证明中心接口的数据来源是2
        params.put("datasource", "2");
        params.put("resignprocinstid", dy.getLong("activityins.id"));
        params.put("bizbillid", dy.getLong("bizbillid"));
        String bizbillnumber = dy.getString("bizbillnumber");
        params.put("bizbillnumber", bizbillnumber);
        long bizbillid = dy.getLong("bizbillid");
        //只处理离职申请单
        if (!bizbillnumber.contains("htm_quitapply")) {
            LOGGER.error("\u79bb\u804c\u8bc1\u660e\u63d0\u4ea4\u53ea\u5904\u7406\u79bb\u804c\u7533\u8bf7\u5355\u6d41\u7a0b\u5355\u636e error id:" + dy.getLong("id"));
            return;
        }
        // Only the fields read below are loaded from the business bill, looked up by its entity
        // number and id.
        DynamicObject bizbill =
            CommonRepository.queryDynamicObjectByPk(bizbillnumber, "bb_em_tid,contractenddate,"
                + "ba_e_laborreltype,bb_e_laborrelstatus,bb_e_startdate,bb_po_tid,bb_po_tid.empstage,bb_e_entrydate",
                bizbillid);
        long employeeId = bizbill.getDynamicObject("bb_em_tid").getLong("id");
        // The labour relation type takes precedence; the classification comes from the labour
        // relation status only when the type is absent.
        DynamicObject laborreltypecls =
            (null != bizbill.getDynamicObject("ba_e_laborreltype"))
                ? bizbill.getDynamicObject("ba_e_laborreltype").getDynamicObject("laborreltypecls")
                : bizbill.getDynamicObject("bb_e_laborrelstatus").getDynamicObject("laborreltypecls");
        //员工合同结束时间
        params.put("expectedreceivedate", bizbill.getDate("contractenddate"));
        //最后工作日取合同结束时间
        params.put("lastdate", bizbill.getDate("contractenddate"));
        //按劳动关系类型分类确定证明类型
        DynamicObject prooftype;
        // Example: class 1010_S sends only the id of proof type 1020_S, and class 1020_S sends
        // 1030_S plus internship dates. Any other class adds no prooftype entry to the parameters.
        if ("1010_S".equals(laborreltypecls.getString("number"))) {
            //劳动关系类型分类1010_S对应证明类型1020_S
            prooftype =
                CommonRepository
                    .queryDynamicObjectByFilters("hrom_prooftype", "id,name",
                        new QFilter("number", "=", "1020_S").toArray(), "id", 1)[0];
            params.put("prooftype", prooftype.getLong("id"));
        } else if ("1020_S".equals(laborreltypecls.getString("number"))) {
            //1020_S是实习期
            prooftype =
                CommonRepository
                    .queryDynamicObjectByFilters("hrom_prooftype", "id,name",
                        new QFilter("number", "=", "1030_S").toArray(), "id", 1)[0];
            //实习员工离开需要传实习开始时间
            Date internshipstartdate;
            // 单据上没有入职日期时从入职关系中查找
            if (null == bizbill.get("bb_e_entrydate")) {
                // With no entry date on the bill, the entry relation for the position's employment
                // stage is queried, ordered by id and limited to one row.
                DynamicObject[] empentrels = CommonRepository.queryDynamicObjectByFilters("hrpi_empentrel",
                		"entrydate", new QFilter("empstage", "=", bizbill.getDynamicObject("bb_po_tid").getLong("empstage.id")).toArray(), "id", 1);
                internshipstartdate = empentrels[0].getDate("entrydate");
            } else {
            	internshipstartdate = bizbill.getDate("bb_e_entrydate");
            }
            // The internship runs from the entry date to the contract end date, the same date that
            // fills lastdate and expectedreceivedate.
            params.put("internshipstartdate", internshipstartdate);
            params.put("prooftype", prooftype.getLong("id"));
            //实习结束日期取合同结束时间
            params.put("internshipenddate", bizbill.getDate("contractenddate"));
        }
        //员工信息
        params.put("employee", bizbill.getDynamicObject("bb_em_tid"));
        //调用证明中心接口生成离职证明
        DynamicObject proofApplyDy = getProofApplyDy(employeeId);
        // The workflow task helper starts on wf_task. It switches to WF_HITASKINST only when the
        // pending application's enterprise sign status is 1, right after the resignation activity
        // task is consented through batchConsentTask.
        HRBaseServiceHelper wfTaskServiceHelper = new HRBaseServiceHelper("wf_task");
        if (null != proofApplyDy) {
            String enterprisesignstatus = proofApplyDy.getString("enterprisesignstatus");
            if (enterprisesignstatus.equals("1")) {
                List<Long> activityIns = new ArrayList<>();
                activityIns.add(dy.getLong("activityins.id"));
                HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                    "batchConsentTask", new Object[]{activityIns, ""});
                wfTaskServiceHelper = new HRBaseServiceHelper("WF_HITASKINST");
            }
            params.put("id", proofApplyDy.getLong("id"));
        }
        //返回DynamicObject hrom_proofapply
        Object result =
            HRMServiceHelper.invokeBizService("hros", "hrom", "IProofApplyNewService",
                "newProofApply", new Object[]{params});
        // A null result skips every write-back, so neither the workflow task nor the certificate
        // is changed.
        if (null != result) {
            //proofapplyid须赋值hrom_proofapply 回写到离职证明单
            long id = ((DynamicObject)result).getLong("id");
            // An id of 0 means the returned object carries no id. The proof application is then
            // looked up by bizbillid, ordered by id and limited to one row.
            if (id == 0L) {
                DynamicObject[] proofapply =
                    CommonRepository
                        .queryDynamicObjectByFilters("hrom_proofapply",
                            "id,processingstatus",
                            new QFilter("bizbillid", "=", bizbillid).toArray(), "id", 1);
                id = proofapply.length > 0 ? proofapply[0].getLong("id") : id;
            }
            // If the id is still 0 after the lookup, it is logged and the method returns before
            // touching the workflow task or the certificate.
            if (id == 0L) {
                LOGGER.error("\u8bc1\u660e\u4e2d\u5fc3\u5fae\u670d\u52a1\u63a5\u53e3\u65b0\u589e\u8bc1\u660e\u7533\u8bf7\u5355\u5931\u8d25 billno:" + bizbillnumber);
                return;
            }
            // The task update runs in its own new transaction. Any exception marks it for rollback
            // and is rethrown, and close in finally ends the transaction either way. So the
            // certificate below is only updated after the task update succeeded.
            TXHandle txHandle = TX.requiresNew();
            try {
                //查询证明申请单对应的工作流任务
                DynamicObject wfTask = wfTaskServiceHelper.loadOne(
                    "id,businesskey", new QFilter("billno", "=", dy.getString("billno"))
                        .and(new QFilter("entitynumber", "=", "hrom_proofapply")));

                // The task matched by the certificate's billno and the hrom_proofapply entity has
                // its businesskey set to the proof application id.
                wfTask.set("businesskey", id);
                wfTaskServiceHelper.updateDataOne(wfTask);
            } catch (Exception ex) {
                LOGGER.error(ex);
                txHandle.markRollback();
                throw ex;
            } finally {
                txHandle.close();
            }
            // The certificate write-back happens outside that transaction: proofapplyid and
            // billstatus B are saved through the static certificate helper.
            dy.set("proofapplyid", id);
            dy.set("billstatus", "B");
            CERTIFY_SERVICE_HELPER.update(new DynamicObject[]{dy});
        }
    }

    /**
     * 查询员工待签署的证明申请单dao
     * 
     * @param employeeId 员工id
     * @return 员工待签署的证明申请单 Dao
     */
    @Override
    public DynamicObject getProofApplyDy(final Long employeeId) {
        // The proof type ids for 1020_S and 1030_S are resolved first, the two types dealSubmit
        // can assign.
        final DynamicObject[] proofTypes = PROOFTYPE_SERVICE_HELPER.load("id",
            new QFilter("number", "in", Arrays.asList("1020_S", "1030_S")).toArray());
        final List<Long> proofTypeIds =
            Arrays.stream(proofTypes).map((v) -> v.getLong("id")).collect(Collectors.toList());
        // Matches applications of this employee with one of those types, processing status 0 or 1,
        // and datasource 2. When none match, dealSubmit leaves id out of its parameters.
        //查询到用员工待签署的证明申请单，查询没有就返回null
        return PROOFAPPLY_SERVICE_HELPER.loadOne("id,processingstatus,resignprocinstid,enterprisesignstatus",
                new QFilter("employee", "=", employeeId).and("prooftype", "in",
                        proofTypeIds)
                    .and(new QFilter("processingstatus", "in", Arrays.asList("0", "1")))
                    .and(new QFilter("datasource", "=", "2")));
    }

}
