/*
 * Reads and writes quit application bills through one shared instance. Almost every call goes
 * through the helper bound to htm_quitapplybasebill. Only save(DynamicObject[]) writes through
 * htm_quitapply, and queryOfApply chooses its entity at call time from a dictionary value. The
 * duplicate checks build billstatus and quitstatus filters that find another open bill for the
 * same employee, and they return the fields in SELECT_FIELDS so the caller can describe the clash.
 */
package kd.hr.htm.business.domain.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单据
 * <p>
 * 支持协同云基础离职申请单，员工视角离职申请单，离职接续信息维护。静态方法，无需传入固定的formId
 * </p>
 */
public class QuitApplyHelper {

	/**
	 * 单据基础信息
	 */
	private static final HRBaseServiceHelper BASE_SERVICE_HELPER = new HRBaseServiceHelper("htm_quitapplybasebill");

	/**
	 * 离职申请单据信息
	 */
	private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_quitapply");

	/**
	 * 离职申请单据单例模式类
	 */
	private static final QuitApplyHelper QUIT_APPLY_HELPER = new QuitApplyHelper();

	/**
	 * 单据查询字段 存在单据时提示信息字段
	 */
	private static final String SELECT_FIELDS = "id,billno,bb_em_tid,bb_em_tid.empnumber,bb_em_tid.name,bb_em_tid.headsculpture,applytype,isviewflow,creator";

	/**
	 * 获取单例模式实例方法
	 *
	 * @return 离职申请单据单例模式
	 */
	public static QuitApplyHelper getInstance() {
		return QUIT_APPLY_HELPER;
	}

	/**
	 * 增加离职申请公共服务相关字段
	 *
	 * @param args 字段属性准备事件参数
	 */
	public void addCommonPropField(PreparePropertysEventArgs args) {
		// The keys are appended to the event's own list, so these properties load alongside those
		// already requested; List.add does not skip a key that is already present.
		List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("isconfirmed");// 是否需要手工确认离职日期
		fieldKeys.add("lastworkdate");// 最后工作日期
		fieldKeys.add("contractenddate");// 合同终止日期
		fieldKeys.add("quittype");// 离职类型
		fieldKeys.add("chgreason");// 字典离职原因
		fieldKeys.add("quitreasondetail");// 详细离职原因
		fieldKeys.add("whereabouts");// 去向
		// 协同离职
		fieldKeys.add("terminationreason");// 协同终止原因
		fieldKeys.add("terminator");// 终止人
		fieldKeys.add("terminationtime");// 终止时间
		fieldKeys.add("terminationdetail");// 协同终止详细原因
		// 管理范围
		fieldKeys.add("bb_a_empgroup");// 员工组别
		fieldKeys.add("bb_a_manageadminorg");// 管理行政组织
	}

	/**
	 * 获取存在相同员工且有效离职申请单信息
	 *
	 * @param employeeId  员工ID
	 * @param quitApplyId 离职申请单ID
	 * @return 存在相同员工且有效离职申请单信息
	 */
	public DynamicObject getExistBillNew(Long employeeId, Long quitApplyId) {
		QFilter filter = new QFilter("bb_em_tid", "=", employeeId);
		// Excludes the bill being edited, so that bill never reports itself as the existing one.
		QFilter excludeSelfFilter = new QFilter("id", "!=", quitApplyId);
		// A bill in status C counts as open only while its quitstatus is still pending.
		QFilter auditedPendingFilter = new QFilter("billstatus", "=", "C").and(new QFilter("quitstatus", "=", QuitStatusEnum.PENDING.getStatus()));
		// This changes filter in place to employee AND (billstatus D or B OR C-and-pending). For
		// example, a C bill whose quitstatus has moved past pending no longer matches.
		filter.and(new QFilter("billstatus", "in", new String[]{"D", "B"}).or(auditedPendingFilter));
		// Both array entries must hold, and queryOne returns a single matching row, so the caller
		// learns that a clash exists but not how many.
		return BASE_SERVICE_HELPER.queryOne(SELECT_FIELDS, new QFilter[]{filter, excludeSelfFilter});
	}

	/**
	 * 获取存在相同员工且有效离职申请单信息（批量）
	 *
	 * @param employeeIds 员工ID
	 * @return 存在相同员工且有效离职申请单信息
	 */
	public DynamicObject[] getExistBillsNew(List<Long> employeeIds) {
		QFilter employeeFilter = new QFilter("bb_em_tid", "in", employeeIds);
		QFilter auditedPendingFilter = new QFilter("billstatus", "=", "C").and(new QFilter("quitstatus", "=", QuitStatusEnum.PENDING.getStatus()));
		// This is the batch form of the same open-bill test, with no own-id exclusion. An employee
		// with two open bills gives two rows, and one with none gives no row.
		QFilter billFilter = new QFilter("billstatus", "in", new String[]{"D", "B"}).or(auditedPendingFilter);
		return BASE_SERVICE_HELPER.query(SELECT_FIELDS, new QFilter[]{employeeFilter, billFilter});
	}

	/**
	 * 离职申请单据基础信息
	 *
	 * @param employeeId  员工ID
	 * @param quitApplyId 离职申请单ID
	 * @return 离职申请单据基础表基础信息
	 */
	@Deprecated
	public DynamicObject getEmpBill(Long employeeId, Long quitApplyId) {
		QFilter employeeFilter = new QFilter("bb_em_tid", "=", employeeId);
		QFilter excludeSelfFilter = new QFilter("id", "!=", quitApplyId);
		QFilter empApplyFilter = new QFilter("applytype", "=", QuitApplyTypeEnum.EMP.getName());
		List<String> billStatus = new ArrayList<>();
		billStatus.add("E");
		billStatus.add("F");
		// Any billstatus except E or F counts here, which is wider than the D/B/C test in
		// getExistBillNew; together with the EMP applytype filter, only employee-side bills match.
		employeeFilter.and(new QFilter("billstatus", "not in", billStatus));
		// Unlike getEmpBillNew, which requires the pending quitstatus, this keeps every quitstatus
		// other than "1".
		QFilter quitStatusFilter = new QFilter("quitstatus", "!=", QuitStatusEnum.RESIGNED.getStatus());
		return BASE_SERVICE_HELPER.queryOne(SELECT_FIELDS, new QFilter[]{employeeFilter, excludeSelfFilter, empApplyFilter, quitStatusFilter});
	}

	/**
	 * 离职申请单据基础信息
	 *
	 * @param employeeId  员工ID
	 * @param quitApplyId 离职申请单ID
	 * @return 离职申请单据基础表基础信息
	 */
	public DynamicObject getEmpBillNew(Long employeeId, Long quitApplyId) {
		QFilter employeeFilter = new QFilter("bb_em_tid", "=", employeeId);
		QFilter excludeSelfFilter = new QFilter("id", "!=", quitApplyId);
		QFilter empApplyFilter = new QFilter("applytype", "=", QuitApplyTypeEnum.EMP.getName());
		List<String> billStatus = new ArrayList<>();
		billStatus.add("E");
		billStatus.add("F");
		// Only bills still in the pending quit status are matched, and this is combined with the
		// same billstatus and EMP applytype limits.
		QFilter quitStatusFilter = new QFilter("quitstatus", "=", QuitStatusEnum.PENDING.getStatus());
		employeeFilter.and(new QFilter("billstatus", "not in", billStatus));
		return BASE_SERVICE_HELPER.queryOne(SELECT_FIELDS, new QFilter[]{employeeFilter, excludeSelfFilter, empApplyFilter, quitStatusFilter});
	}


	/**
	 * 查询基础表信息
	 *
	 * @param select 查询字段，为空时查询全部字段
	 * @param id     离职申请单据ID
	 * @return 离职申请基础表信息
	 */
	public DynamicObject queryOne(String select, Long id) {
		// Only null means all fields; an empty string still goes to the select overload.
		if (null == select) {
			return BASE_SERVICE_HELPER.queryOne(id);
		}
		return BASE_SERVICE_HELPER.queryOne(select, id);
	}

	/**
	 * 查询参数信息
	 *
	 * @param select   查询字段
	 * @param qFilters 过滤条件
	 * @return object[]
	 */
	public DynamicObject[] query(String select, QFilter[] qFilters) {
		return BASE_SERVICE_HELPER.query(select, qFilters);
	}

	/**
	 * 查询参数信息并排序
	 *
	 * @param select     查询字段
	 * @param qFilters   过滤条件
	 * @param orderField 排序字段
	 * @return object[]
	 */
	public DynamicObject[] queryWithOrder(String select, QFilter[] qFilters, String orderField) {
		return BASE_SERVICE_HELPER.query(select, qFilters, orderField);
	}

	/**
	 * 查询参数信息
	 *
	 * @param select        查询字段
	 * @param qFilters      过滤条件
	 * @param applyTypeDict 离职申请单字典类型
	 * @return object[]
	 */
	public DynamicObject[] queryOfApply(String select, QFilter[] qFilters, String applyTypeDict) {
		// The dictionary value is mapped through QuitApplyTypeEnum.LOOKUP_MAP to an entity name,
		// and a new helper is built on every call. A value with no entry makes get return null, so
		// the call ends in a NullPointerException.
		return new HRBaseServiceHelper(QuitApplyTypeEnum.LOOKUP_MAP.get(applyTypeDict).getValue()).query(select, qFilters);
	}

	/**
	 * 查询参数信息
	 *
	 * @param select        查询字段
	 * @param ids           ids
	 * @param applyTypeDict 离职申请单字典类型
	 * @return object[]
	 */
	public DynamicObject[] queryOfApply(String select, List<Long> ids, String applyTypeDict) {
		// The ids become a single id-in filter; the entity still comes from applyTypeDict.
		QFilter idFilter = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[]{idFilter};
		return queryOfApply(select, qFilters, applyTypeDict);
	}

	/**
	 * 查询参数信息
	 *
	 * @param select 查询字段
	 * @param ids    ids
	 * @return object[]
	 */
	public DynamicObject[] query(String select, List<Long> ids) {
		// This uses the same id-in filter but reads from the base bill entity instead of a
		// dictionary-chosen one.
		QFilter idFilter = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[]{idFilter};
		return query(select, qFilters);
	}

	/**
	 * 更新离职申请单基础信息
	 *
	 * @param dy 离职申请单基础信息对象数据包
	 */
	public void update(DynamicObject dy) {
		BASE_SERVICE_HELPER.updateOne(dy);
	}

	/**
	 * 更新离职申请单基础信息
	 *
	 * @param dys 离职申请单基础信息对象数据包
	 */
	public void update(DynamicObject[] dys) {
		BASE_SERVICE_HELPER.updateDatas(dys);
	}

	/**
	 * 保存离职申请单基础信息
	 *
	 * @param dy 离职申请单基础信息对象数据包
	 */
	public void save(DynamicObject dy) {
		BASE_SERVICE_HELPER.saveOne(dy);
	}

	/**
	 * 保存离职申请单信息
	 *
	 * @param dys 离职申请单对象数据包
	 */
	public void save(DynamicObject[] dys) {
		// Unlike the other writers, this saves through the htm_quitapply helper rather than the
		// base bill helper.
		SERVICE_HELPER.save(dys);
	}

	/**
	 * 单例方法-获取一条新的单据记录
	 *
	 * @return 一条空数据的单据记录
	 */
	public DynamicObject generate() {
		// The empty record has the base bill entity type, the same type that save(DynamicObject)
		// and update write.
		return BASE_SERVICE_HELPER.generateEmptyDynamicObject();
	}

	/**
	 * 统计满足条件的单据数量
	 *
	 * @param qFilters 查询条件
	 * @return 单据数量
	 */
	public int count(QFilter[] qFilters) {
		// The entity name is given explicitly and is the same one BASE_SERVICE_HELPER is bound to.
		return BASE_SERVICE_HELPER.count("htm_quitapplybasebill", qFilters);
	}
}
