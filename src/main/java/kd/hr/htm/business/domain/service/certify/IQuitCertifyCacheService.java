/*
 * Cache contract for resignation certificate printing, keyed by the application id. Each
 * application holds two independent entries. One is a printed flag, set with a default or
 * caller-supplied lifetime and read back as a boolean. The other is a print-info string. Each
 * entry has its own set, get and remove methods.
 */
package kd.hr.htm.business.domain.service.certify;

import java.util.concurrent.TimeUnit;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.certify.QuitCertifyCacheServiceImpl;

/**
 * 模块：离职-离职管理
 * 功能：离职标记缓存服务接口
 */
public interface IQuitCertifyCacheService {

    /**
     * Returns the shared QuitCertifyCacheServiceImpl from InstanceGenUtil, so all callers use one
     * implementation object.
     */
    static IQuitCertifyCacheService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitCertifyCacheServiceImpl.class);
    }

    /**
     * 缓存标记区域（根据离职申请的id）
     *
     * @param applyId
     */
    void setCacheByPrint(long applyId);

    /**
     * 缓存标记区域（根据离职申请的id）
     *
     * @param applyId
     * @param time
     * @param timeUnit
     */
    void setCachePrintWithTime(long applyId, int time, TimeUnit timeUnit);

    /**
     * 得到标记区域（根据离职申请的id）
     *
     * @param applyId
     */
    boolean getIsPrintedCache(long applyId);

    /**
     * 删除标记区域（根据离职申请的id）
     *
     * @param applyId
     */
    void removePrintedCache(long applyId);

    /**
     * 缓存打印信息（根据离职申请的id）
     *
     * @param applyId
     * @param printInfo
     */
    void setPrintInfo(long applyId, String printInfo);

    /**
     * 获取打印信息（根据离职申请的id）
     *
     * @param applyId
     */
    String getPrintInfo(long applyId);

    /**
     * 删除打印信息（根据离职申请的id）
     *
     * @param applyId
     */
    void removePrintInfo(long applyId);
}
