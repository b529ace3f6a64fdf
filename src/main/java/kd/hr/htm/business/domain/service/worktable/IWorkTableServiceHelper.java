/*
 * Declares the work-table helpers: one builds an org QFilter from a form view and field keys, and
 * one turns a comma-separated id string into a list of Longs. getInstance returns the shared
 * InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.worktable;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.worktable.WorkTableServiceHelperImpl;

public interface IWorkTableServiceHelper {

    static IWorkTableServiceHelper getInstance() {
        return InstanceGenUtil.getSingletonInstance(WorkTableServiceHelperImpl.class);
    }
    /**
     * 获取组织过滤条件
     */
    QFilter getOrgFilter(IFormView view, String orgField, String orgViewKey);

    /**
     * 将逗号分隔的id字符串解析为id列表
     */
    List<Long> getMulBaseDataIdListByStr(String idStr);

}
