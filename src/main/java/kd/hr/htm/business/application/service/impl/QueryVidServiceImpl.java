/*
 * Resolves the version id (vid) of an admin org or job business object at an effective date.
 * Results are cached in a shared app cache under keys made of the type, the date formatted as
 * yyyyMMdd, and the boid. On a cache miss the remote service is queried. The result, or 0 when
 * nothing was found, is then cached so later calls for the same key skip the remote call. So a
 * first call that finds nothing returns null, while a repeat call returns the cached 0.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IHrmpExternalService;
import kd.hr.htm.business.application.service.IQueryVidService;

/**
 * 查询vid接口实现类
 */
public class QueryVidServiceImpl implements IQueryVidService {

    private static final Log LOGGER = LogFactory.getLog(QueryVidServiceImpl.class);
    final static String DATE_FORMAT = "yyyyMMdd";
    /**
     * Static and named after the interface, so every instance shares the same entries.
     */
    static IHRAppCache ihrAppCache = HRAppCache.get(IQueryVidService.class.getName());
    static IHrmpExternalService hrmpService = IHrmpExternalService.getInstance();


    @Override
    public Long queryOrgVid(Long orgBoid, Date effectDate) {
        LOGGER.info("###QueryVidServiceImpl.queryOrgVid, boid:{},effectDate:{}", orgBoid, effectDate);
        // Null inputs return 0 without touching the cache.
        if (Objects.isNull(orgBoid) || Objects.isNull(effectDate)) {
            return 0L;
        }
        // 本地缓存取值
        String formatDate = HRDateTimeUtils.format(effectDate, DATE_FORMAT);
        // The key has day precision, "key:org:<yyyyMMdd>:<boid>", so any time on the same day hits
        // the same entry.
        String orgCacheKey = HRStringUtils.format("key:org:{}:{}", formatDate, orgBoid);
        Long vid = ihrAppCache.get(orgCacheKey, Long.class);
        if (Objects.nonNull(vid)) {
            return vid;
        }
        // 调用接口
        Map<Long, DynamicObject> adminOrgMap = hrmpService.invokeAdminOrgInfoQuery(Collections.singletonList(orgBoid), effectDate);
        DynamicObject deptMapInfo = adminOrgMap.get(orgBoid);
        if (Objects.nonNull(deptMapInfo)) {
            // The record's "id" holds the vid for that effective date.
            vid = (Long) deptMapInfo.get("id");
        }
        // 缓存vid
        ihrAppCache.put(orgCacheKey, Optional.ofNullable(vid).orElseGet(() -> 0L));
        return vid;
    }

    @Override
    public Long queryJobVid(Long jobBoid, Date effectDate) {
        LOGGER.info("###QueryVidServiceImpl.queryJobVid, boid:{},effectDate:{}", jobBoid, effectDate);
        if (Objects.isNull(jobBoid) || Objects.isNull(effectDate)) {
            return 0L;
        }
        // 本地缓存取值
        String formatDate = HRDateTimeUtils.format(effectDate, DATE_FORMAT);
        String jobCacheKey = HRStringUtils.format("key:job:{}:{}", formatDate, jobBoid);
        Long vid = ihrAppCache.get(jobCacheKey, Long.class);
        if (Objects.nonNull(vid)) {
            return vid;
        }
        // 调用接口
        HrApiResponse<Map<String, Object>> invokeResult = hrmpService.invokeSelectJobHisinfo(Collections.singletonList(jobBoid), effectDate);
        // A failed response leaves vid null, and 0 is then cached for it the same way as for an
        // empty result.
        if (invokeResult.isSuccess()) {
            // The reply is treated as a list of rows. Only the first row is used, and its "id"
            // arrives as a String that is parsed to a Long.
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) (Object) invokeResult.getData();
            if (HRCollUtil.isNotEmpty(dataList)) {
                Map<String, Object> hisData = dataList.get(0);
                String vidStr = (String) hisData.get("id");
                vid = Long.parseLong(vidStr);
            }
        }
        // 缓存vid
        ihrAppCache.put(jobCacheKey, Optional.ofNullable(vid).orElseGet(() -> 0L));
        return vid;
    }
}
