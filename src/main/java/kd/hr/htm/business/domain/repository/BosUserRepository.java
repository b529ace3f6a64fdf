/*
 * Reads platform users (bos_user) for the module, shared through one static instance and helper.
 * getPictures gives each user's avatar as a full image URL keyed by the user id as text.
 */
package kd.hr.htm.business.domain.repository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * @ClassName BosUserRepository
 * @Description 平台用户DAO
 */
public class BosUserRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_user");
    private static final BosUserRepository BOS_USER_REPOSITORY = new BosUserRepository();

    public static BosUserRepository getInstance() {
        return BOS_USER_REPOSITORY;
    }

    /**
     * Maps String.valueOf(user id) to the full URL of the user's picturefield. Duplicate ids give one
     * entry, and ids without a bos_user row are absent.
     */
    public Map<String, String> getPictures(List<Long> userIds) {
        DynamicObject[] users = SERVICE_HELPER.query("id,picturefield", new QFilter[]{new QFilter("id", "in", userIds)});
        Map<String, String> pictureMap = new HashMap<>(users.length);
        for (DynamicObject user : users) {
            pictureMap.put(String.valueOf(user.getLong("id")), HRImageUrlUtil.getImageFullUrl(user.getString("picturefield")));
        }
        return pictureMap;
    }
}
