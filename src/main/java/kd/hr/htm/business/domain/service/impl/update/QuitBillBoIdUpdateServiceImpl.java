/*
 * Fills the long BO-id fields on quit application bills with the boid of the admin org and
 * position records those bills reference. updateBillBoId queries the bills once, passes each
 * DynamicObject to doUpdateBillBoId to copy the ids in memory, then writes the whole array back in
 * one update call. The copy step only changes the loaded objects, so nothing is saved until that
 * final update runs.
 */
package kd.hr.htm.business.domain.service.impl.update;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.update.IQuitBillBoIdUpdateService;

public class QuitBillBoIdUpdateServiceImpl implements IQuitBillBoIdUpdateService {

    @Override
    public void updateBillBoId() {
        // The select list names both the source .boid paths and the target ...bo fields, so every
        // property the copy step reads or writes is loaded. The empty QFilter array sets no filter
        // condition.
        DynamicObject[] dynamicObjects = QuitApplyHelper.getInstance().query(
                "empmanageadminorg.boid,empmanageadminorgbo,bb_a_manageadminorg.boid,bb_a_manageadminorgbo,ba_a_manageadminorg.boid,ba_a_manageadminorgbo,bb_po_adminorg.boid,bb_po_adminorgbo,bb_po_position.boid,bb_po_positionbo,ba_po_adminorg.boid,ba_po_adminorgbo,ba_po_position.boid,ba_po_positionbo,entry_b_emppos.b_po_adminorgbo,entry_b_emppos.b_po_positionbo,entry_b_emppos.b_po_adminorg.boid,entry_b_emppos.b_po_position.boid,entry_a_emppos.a_po_adminorgbo,entry_a_emppos.a_po_positionbo,entry_a_emppos.a_po_adminorg.boid,entry_a_emppos.a_po_position.boid",
                new QFilter[0]);
        // Each bill is changed in place here, and no save happens inside the loop.
        for (DynamicObject dy : dynamicObjects) {
            doUpdateBillBoId(dy);
        }
        // One batch write after every object is processed; an empty query result passes an empty
        // array.
        QuitApplyHelper.getInstance().update(dynamicObjects);
    }

    /**
     * 开始处理单据Bo id数据
     */
    private void doUpdateBillBoId(DynamicObject dy) {
        // 主管行政组织
        if (dy.get("empmanageadminorg") != null) {
            // Each block follows the same two guards: a null reference skips the field, and a boid
            // of 0 also skips it, so the existing target value is kept rather than overwritten
            // with 0. Example: a referenced org with boid 1001 sets empmanageadminorgbo to 1001,
            // while boid 0 leaves it unchanged.
            if (dy.getLong("empmanageadminorg.boid") != 0) {
                dy.set("empmanageadminorgbo", dy.getLong("empmanageadminorg.boid"));
            }
        }

        // 离职申请 管理行政组织
        if (dy.get("bb_a_manageadminorg") != null) {
            if (dy.getLong("bb_a_manageadminorg.boid") != 0) {
                dy.set("bb_a_manageadminorgbo", dy.getLong("bb_a_manageadminorg.boid"));
            }
        }

        // 离职生效 管理行政组织
        if (dy.get("ba_a_manageadminorg") != null) {
            if (dy.getLong("ba_a_manageadminorg.boid") != 0) {
                dy.set("ba_a_manageadminorgbo", dy.getLong("ba_a_manageadminorg.boid"));
            }
        }

        // 申请后任职经历---行政组织
        if (dy.get("bb_po_adminorg") != null) {
            if (dy.getLong("bb_po_adminorg.boid") != 0) {
                dy.set("bb_po_adminorgbo", dy.getLong("bb_po_adminorg.boid"));
            }
        }

        // 申请后任职经历---职位
        if (dy.get("bb_po_position") != null) {
            if (dy.getLong("bb_po_position.boid") != 0) {
                dy.set("bb_po_positionbo", dy.getLong("bb_po_position.boid"));
            }
        }

        // 离职生效后任职经历---行政组织
        if (dy.get("ba_po_adminorg") != null) {
            if (dy.getLong("ba_po_adminorg.boid") != 0) {
                dy.set("ba_po_adminorgbo", dy.getLong("ba_po_adminorg.boid"));
            }
        }

        // 离职生效后任职经历---职位
        if (dy.get("ba_po_position") != null) {
            if (dy.getLong("ba_po_position.boid") != 0) {
                dy.set("ba_po_positionbo", dy.getLong("ba_po_position.boid"));
            }
        }

        // 员工申请后任职经历---行政组织
        for (DynamicObject entry : dy.getDynamicObjectCollection("entry_b_emppos")) {
            // Every entry row is filled, with the same null and zero guards as the header fields.
            if (entry.get("b_po_adminorg") != null && entry.getLong("b_po_adminorg.boid") != 0) {
                entry.set("b_po_adminorgbo", entry.getLong("b_po_adminorg.boid"));
            }
        }

        // 员工申请后任职经历---职位
        for (DynamicObject entry : dy.getDynamicObjectCollection("entry_b_emppos")) {
            if (entry.get("b_po_position") != null && entry.getLong("b_po_position.boid") != 0) {
                entry.set("b_po_positionbo", entry.getLong("b_po_position.boid"));
            }
        }

        // 员工离职后任职经历---行政组织
        for (DynamicObject entry : dy.getDynamicObjectCollection("entry_a_emppos")) {
            if (entry.get("a_po_adminorg") != null && entry.getLong("a_po_adminorg.boid") != 0) {
                entry.set("a_po_adminorgbo", entry.getLong("a_po_adminorg.boid"));
            }
        }

        // 员工离职后任职经历---职位
        for (DynamicObject entry : dy.getDynamicObjectCollection("entry_a_emppos")) {
            if (entry.get("a_po_position") != null && entry.getLong("a_po_position.boid") != 0) {
                entry.set("a_po_positionbo", entry.getLong("a_po_position.boid"));
            }
        }
    }
}
