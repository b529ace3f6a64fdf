/*
 * Upgrade task for quit application bills (htm_quitapply) that rewrites admin-org and position
 * references to the versions valid on each bill's effective date. The getters give the base task
 * the entity, the fields to load, and the header and entry fields concerned. upgradeVid gathers
 * every referenced boid in a batch and resolves them with one mapping query per type. It then
 * writes a version id into each field through setFieldToVid, changing the bills in place and
 * returning the same array.
 */
package kd.hr.htm.business.application.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

public class QuitBillBoIdUpdateTask extends AbstractUpgradeBoidTask {

    /**
     * The bill's effective date, used to pick the version of every org and position reference on
     * that bill.
     */
    private static final String B_EFFECTIVEDATE = "b_effectivedate";

    /**
     * 需要升级的字段
     *
     */
    private static final String filedStr = B_EFFECTIVEDATE + ","
            + "empmanageadminorg" + "," + "empmanageadminorgbo" + ","
            + "bb_a_manageadminorg" + "," + "bb_a_manageadminorgbo" + ","
            + "ba_a_manageadminorg" + "," + "ba_a_manageadminorgbo" + ","
            + "bb_po_adminorg" + "," + "bb_po_adminorgbo" + ","
            + "bb_po_position" + "," + "bb_po_positionbo" + ","
            + "ba_po_adminorg" + "," + "ba_po_adminorgbo" + ","
            + "ba_po_position" + "," + "ba_po_positionbo" + ","
            + "entry_b_emppos" + "." + "b_po_adminorgbo" + ","
            + "entry_b_emppos" + "." + "b_po_positionbo" + ","
            + "entry_b_emppos" + "." + "b_po_adminorg" + ","
            + "entry_b_emppos" + "." + "b_po_position" + ","
            + "entry_a_emppos" + "." + "a_po_adminorgbo" + ","
            + "entry_a_emppos" + "." + "a_po_positionbo" + ","
            + "entry_a_emppos" + "." + "a_po_adminorg" + ","
            + "entry_a_emppos" + "." + "a_po_position" ;

    @Override
    public String getBillEntity(){
        return "htm_quitapply";
    }

    @Override
    public String getBillFiledStr() {
        // The field string pairs each reference with its bo field and adds the effective date;
        // entry fields are given as entry.field paths.
        return filedStr;
    }

    @Override
    public List<String> getFieldList() {
        // Header reference fields to upgrade; upgradeVid splits the same five org fields and two
        // position fields by type.
        return Arrays.asList(
                "empmanageadminorg",
                "bb_a_manageadminorg", "ba_a_manageadminorg",
                "bb_po_adminorg", "bb_po_position",
                "ba_po_adminorg", "ba_po_position");
    }

    @Override
    public Map<String, List<String>> getEntryFieldListMap() {
        // Keyed by entry name; each value lists the reference fields inside that entry.
        Map<String, List<String>> map = new HashMap<>();
        map.put("entry_b_emppos",Arrays.asList("b_po_adminorg", "b_po_position"));
        map.put("entry_a_emppos",Arrays.asList("a_po_adminorg", "a_po_position"));
        return map;
    }

    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
        // Sets drop duplicates, so a boid shared by several bills or rows is looked up once; two
        // bills both pointing at org boid 100 add a single element.
        Set<Long> allAdminorgBoidSet = new HashSet<>();
        Set<Long> allPositionBoidSet = new HashSet<>();
        // Org and position fields are kept apart because each list is resolved against its own
        // boid mapping.
        List<String> adminOrgFieldList = Lists.newArrayList(
                 "empmanageadminorg",
                "bb_a_manageadminorg", "ba_a_manageadminorg",
                "bb_po_adminorg", "ba_po_adminorg");
        List<String> positionFieldList = Lists.newArrayList(
                "bb_po_position", "ba_po_position");

        // 1.分出出全部组织与岗位 boid 集合
        Arrays.stream(batchDyArr).forEach(dy -> {
            // Reading field.boid yields the business id of the referenced record, which is the key
            // of the mapping queried in step 2.
            adminOrgFieldList.forEach(field -> allAdminorgBoidSet.add(dy.getLong(field+ ".boid")));
            positionFieldList.forEach(field -> allPositionBoidSet.add(dy.getLong(field + ".boid")));

            // 离职审批办理结果 单据体 -> 调动前行政组织岗位
            DynamicObjectCollection entryBEmpposDyArr = dy.getDynamicObjectCollection("entry_b_emppos");
            entryBEmpposDyArr.forEach(entryBEmpposDy -> {
                allAdminorgBoidSet.add(entryBEmpposDy.getLong("b_po_adminorg.boid"));
                allPositionBoidSet.add(entryBEmpposDy.getLong("b_po_position.boid"));
            });
            // 离职审批办理结果 单据体 -> 调动后行政组织岗位
            DynamicObjectCollection entryAEmpposDyArr = dy.getDynamicObjectCollection("entry_a_emppos");
            entryAEmpposDyArr.forEach(entryAEmpposDy -> {
                allAdminorgBoidSet.add(entryAEmpposDy.getLong("a_po_adminorg.boid"));
                allPositionBoidSet.add(entryAEmpposDy.getLong("a_po_position.boid"));
            });

        });

        //2.查询boid 和 dym 映射
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
        // Both mappings are built once for the whole batch, so the per-bill loop below issues no
        // further lookups; each boid maps to a list of records.
        Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidSet);

        //3.设置更新
        Arrays.stream(batchDyArr).forEach(bill -> {
            //日期字段
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);

            //行政组织属性
            adminOrgFieldList.forEach(
                    field -> setFieldToVid(
                            bill, field,
                            bEffectivedate,
                            boidAndAdminorgDyMap));
            positionFieldList.forEach(
                    field -> setFieldToVid(bill, field,
                            bEffectivedate,
                            boidAndpositionDyMap));

            //设置 单据体 entry_b_emppos 中 行政组织与岗位
            DynamicObjectCollection entryBEmpposDyColl = bill.getDynamicObjectCollection("entry_b_emppos");
            // A bill without this entry collection is passed over here instead of failing.
            if (entryBEmpposDyColl != null) {
                entryBEmpposDyColl.forEach(dy -> {
                    setFieldToVid(dy, "b_po_adminorg", bEffectivedate, boidAndAdminorgDyMap);
                    // 调动前岗位
                    setFieldToVid(dy, "b_po_position", bEffectivedate, boidAndpositionDyMap);
                });
            }

            //设置 单据体 entry_a_emppos 中 行政组织与岗位
            DynamicObjectCollection entryAEmpposDyColl = bill.getDynamicObjectCollection("entry_a_emppos");
            if (entryAEmpposDyColl != null) {
                entryAEmpposDyColl.forEach(dy -> {
                    setFieldToVid(dy, "a_po_adminorg", bEffectivedate, boidAndAdminorgDyMap);
                    setFieldToVid(dy, "a_po_position", bEffectivedate, boidAndpositionDyMap);
                });
            }
        });

        // The input array itself is returned, now holding version ids in the upgraded fields.
        return batchDyArr;

    }

    /**
     * Resolves one reference: reads its boid, asks getVidByBoid for the version matching the
     * effective date within the given mapping, and overwrites the field with that id. It serves
     * both header bills and entry rows, since both are DynamicObjects.
     */
    private void setFieldToVid(DynamicObject bill, String propertyName, Date bEffectivedate,Map<Long, List<DynamicObject>> boidAndDyMap) {
        long boid = bill.getLong(propertyName + ".boid");
        long vid = getVidByBoid(boid, bEffectivedate,boidAndDyMap);
        bill.set(propertyName, vid);
    }



}
