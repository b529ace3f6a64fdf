/*
 * Helpers for the worktable cards. getOrgFilter restricts an org field to the orgs chosen on the
 * view (a comma-separated id string kept in the page cache under orgViewKey, else passed as the
 * custom parameter orgViewKey), narrowed to the orgs the user may see, the same way the to-do
 * calendar narrows its org filter. getMulBaseDataIdListByStr parses such an id string.
 */
package kd.hr.htm.business.domain.service.impl.worktable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;

public class WorkTableServiceHelperImpl implements IWorkTableServiceHelper {

    /**
     * orgField "in" the chosen orgs that the user is permitted; with no choice, the permitted orgs.
     * Returns null, meaning no org condition, when nothing is chosen and the user has every org
     * (getAuthorizedBizOrgs gives null). A choice without any permitted org gives an "in" on an
     * empty list, which matches nothing. For example, chosen "1,2,3" with permitted [2,3,4] gives
     * orgField in [2,3].
     */
    @Override
    public QFilter getOrgFilter(IFormView view, String orgField, String orgViewKey) {
        String orgStr = view.getPageCache().get(orgViewKey);
        if (HRStringUtils.isEmpty(orgStr)) {
            Object orgParam = view.getFormShowParameter().getCustomParam(orgViewKey);
            orgStr = orgParam == null ? null : orgParam.toString();
        }
        List<Long> orgIds = getMulBaseDataIdListByStr(orgStr);
        List<Long> authorizedOrgIds = ITodoTaskCalendarService.getInstance().getAuthorizedBizOrgs();
        if (authorizedOrgIds != null) {
            if (orgIds.isEmpty()) {
                orgIds = authorizedOrgIds;
            } else {
                orgIds.retainAll(authorizedOrgIds);
            }
        } else if (orgIds.isEmpty()) {
            return null;
        }
        return new QFilter(orgField, "in", orgIds);
    }

    /**
     * "1, 2,,3" gives [1, 2, 3]; null or an empty string gives an empty list.
     */
    @Override
    public List<Long> getMulBaseDataIdListByStr(String idStr) {
        List<Long> ids = new ArrayList<>(8);
        if (HRStringUtils.isEmpty(idStr)) {
            return ids;
        }
        for (String id : idStr.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
