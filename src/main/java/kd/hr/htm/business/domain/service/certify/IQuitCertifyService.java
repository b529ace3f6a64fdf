/*
 * Contract for resignation certificate applications. It looks up the certificate number for one
 * application and person, or all numbers of an application. During submit and save it returns a
 * name-to-date map used to decide page breaks. It also handles submission and loads the submitted
 * certificate application by id.
 */
package kd.hr.htm.business.domain.service.certify;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.certify.QuitCertifyServiceImpl;

/**
 * 模块：离职-离职管理
 * 功能：离职证明接口
 **/
public interface IQuitCertifyService {

    /**
     * Returns the shared QuitCertifyServiceImpl held by InstanceGenUtil.
     */
    static IQuitCertifyService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitCertifyServiceImpl.class);
    }

    /**
     * 获取申请单相对应的证明编码
     *
     * @param personId 员工ID
     * @param type     证明类型ID
     */
    String getCertifyNumber(long personId, long type);
    /**
     * 获取证书所有编码
     *
     * @param employeeId 员工ID
     */
    List<HashMap<String, Object>> getCertifyAllNumber(Long employeeId);

    /**
     * 提交保存时判断是否换页显示
     *
     * @param dy
     */
    Map<String, Date> getIsCom(DynamicObject dy);

    /**
     * 提交,
     *
     * @param certifyApply
     */
    void dealSubmit(DynamicObject certifyApply);
    
    /**
     * 查询当前提交的离职证明申请
     * 
     */
    DynamicObject getProofApplyDy(Long employeeId);
   
}
