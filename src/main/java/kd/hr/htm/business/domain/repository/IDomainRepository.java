/*
 * Common contract of the module's single-entity repositories: save a batch of rows and create an
 * empty, unsaved row of the repository's entity.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @ClassName IDomainRepository
 * @Description 领域DAO接口
 */
public interface IDomainRepository {

    void save(DynamicObjectCollection dys);

    DynamicObject generateEmptyDynamicObject();
}
