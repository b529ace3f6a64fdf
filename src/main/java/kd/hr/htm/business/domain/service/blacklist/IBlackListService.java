/*
 * Blacklist contract for resignation applications: it builds blacklist entities from one
 * application during standard submission, and it adds them in bulk from the handling list,
 * reporting overall success as a boolean.
 */
package kd.hr.htm.business.domain.service.blacklist;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.blacklist.BlackListServiceImpl;

/**
 * <p>
 * 离职申请-黑名单服务接口
 */
public interface IBlackListService {

    /**
     * Returns the shared BlackListServiceImpl held by InstanceGenUtil.
     */
    static IBlackListService getInstance() {
        return InstanceGenUtil.getSingletonInstance(BlackListServiceImpl.class);
    }

    /**
     * 标准提交：构建黑名单实体
     *
     * @param apply 离职申请
     * @return 黑名单
     */
    List<DynamicObject> buildBlackListObject(DynamicObject apply);

    /**
     * 离职管理经办：批量新增黑名单
     *
     * @param applies
     * @return
     */
    boolean batchAddBlackListByOP(List<DynamicObject> applies);
}
