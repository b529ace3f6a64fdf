/*
 * Keeps the two certificate-print entries of each quit application in the HR app cache region of
 * IQuitCertifyCacheService. The printed flag is stored as the time (epoch millis) when it lapses,
 * so it reads true only until then; the print info is stored as the text (an empty one reads as
 * null). A removal drops the entry.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import java.util.concurrent.TimeUnit;

import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyCacheService;

/**
 * 模块：离职-离职管理
 * 功能：离职标记缓存服务
 */
public class QuitCertifyCacheServiceImpl implements IQuitCertifyCacheService {

    private static final IHRAppCache CACHE = HRAppCache.get(IQuitCertifyCacheService.class.getName());

    /**
     * Lifetime of a printed flag set without an explicit time: 30 minutes.
     */
    private static final int DEFAULT_PRINTED_MINUTES = 30;

    private static String printedKey(long applyId) {
        return "htm:quitcertify:printed:" + applyId;
    }

    private static String printInfoKey(long applyId) {
        return "htm:quitcertify:printinfo:" + applyId;
    }

    @Override
    public void setCacheByPrint(long applyId) {
        setCachePrintWithTime(applyId, DEFAULT_PRINTED_MINUTES, TimeUnit.MINUTES);
    }

    @Override
    public void setCachePrintWithTime(long applyId, int time, TimeUnit timeUnit) {
        CACHE.put(printedKey(applyId), System.currentTimeMillis() + timeUnit.toMillis(time));
    }

    @Override
    public boolean getIsPrintedCache(long applyId) {
        Long expireTime = CACHE.get(printedKey(applyId), Long.class);
        return expireTime != null && expireTime > System.currentTimeMillis();
    }

    @Override
    public void removePrintedCache(long applyId) {
        CACHE.remove(printedKey(applyId));
    }

    @Override
    public void setPrintInfo(long applyId, String printInfo) {
        CACHE.put(printInfoKey(applyId), printInfo == null ? "" : printInfo);
    }

    @Override
    public String getPrintInfo(long applyId) {
        String printInfo = CACHE.get(printInfoKey(applyId), String.class);
        return HRStringUtils.isEmpty(printInfo) ? null : printInfo;
    }

    @Override
    public void removePrintInfo(long applyId) {
        CACHE.remove(printInfoKey(applyId));
    }
}
