/*
 * Turns an effective resignation application into one blacklist record and saves it through the
 * platform save operation. buildBlackListObject reads the employee reference from the application
 * and looks up that employee's credential records. It uses them to fill the name and main card
 * fields, then copies the rest of the fields from the application. setCardInfoForNew then appends
 * every credential of the employee as entry rows. batchAddBlackListByOP takes such a list, runs
 * one save call over all objects and reports success as a single boolean.
 */
package kd.hr.htm.business.domain.service.impl.blacklist;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;
import kd.sdk.hr.htm.common.enums.BlackListEnum;

public class BlackListServiceImpl implements IBlackListService {

	private static final Log LOGGER = LogFactory.getLog(BlackListServiceImpl.class);

	/**
	 * Saves every object in one save call on hpfs_blacklist and returns only the overall
	 * isSuccess, so one failing object makes the whole call report false.
	 */
	@Override
	public boolean batchAddBlackListByOP(List<DynamicObject> blackList) {
		OperateOption option = OperateOption.create();
		// The option variable is passed as the string form of true, not as a Boolean object.
		option.setVariableValue("ishasright", Boolean.TRUE.toString());
		OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hpfs_blacklist",
				blackList.toArray(new DynamicObject[0]), option);
		boolean success = operationResult.isSuccess();

		// On failure the message starts as the overall result message. It is replaced by the first
		// error of the first validation result when there is one. Only that path logs, so a
		// failure with no validation errors returns false without logging.
		if (!success) {
			String message = operationResult.getMessage();
			List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
			if (!ObjectUtils.isEmpty(validateErrors)) {
				List<OperateErrorInfo> allErrorInfo = validateErrors.get(0).getAllErrorInfo();
				message = ObjectUtils.isEmpty(allErrorInfo) ? message : allErrorInfo.get(0).getMessage();
				LOGGER.error("invoke batchAddBlackListByOP error:{}", message);
			}
		}
		return success;
	}

	/***
	 * 构建黑名单数据
	 * 
	 * @param quitApplyDy 离职申请单
	 * @return 黑名单数据对象集合
	 */
	@Override
	public List<DynamicObject> buildBlackListObject(DynamicObject quitApplyDy) {
		// A null application returns an immutable empty list, so callers must not add to the
		// result in this case.
		if (quitApplyDy == null) {
			LOGGER.info("BlackListServiceImpl.buildBlackListObject quitApplyDy is null");
			return Collections.emptyList();
		}
		// Only one employee is looked up: the id from the bb_em_tid reference on the application.
		List<Long> employeeIdList = Lists.newArrayList(quitApplyDy.getLong("bb_em_tid.id"));
		DynamicObject[] percres = EmployeeRepository.getInstance().getPercres(employeeIdList);
		// Credentials are keyed by employee id. If several come back for the same employee, the
		// merge function keeps the first, so percreInfo below is whichever record the repository
		// returned first.
		Map<Long, DynamicObject> percreMap = Arrays.stream(percres)
				.collect(Collectors.toMap((dyn -> dyn.getLong("employee.id")), Function.identity(), (v1, v2) -> v1));

		// An empty map means no credential was found for the employee, so nothing is built and an
		// empty immutable list is returned.
		if (HRMapUtils.isEmpty(percreMap)) {
			LOGGER.info("BlackListServiceImpl.buildBlackListObject percreMap is null");
			return Collections.emptyList();
		}
		List<DynamicObject> blackList = new ArrayList<>(16);
		HRBaseServiceHelper blackListHelper = new HRBaseServiceHelper("hrpi_blacklist");
		// The blank object is created before the number because the code rule service takes it as
		// input when producing the number.
		DynamicObject object = blackListHelper.generateEmptyDynamicObject();
		DynamicObject employee = quitApplyDy.getDynamicObject("bb_em_tid");
		Long employeeId = employee.getLong("id");
		String employeeName = employee.getString("name");
		DynamicObject percreInfo = percreMap.get(employeeId);

		// 1 姓名
		String number = CodeRuleServiceHelper.getNumber("hpfs_blacklist", object, null);
		LOGGER.info("coderule.generate.number.for.HRPIBlackListRepository.assembleDyByMap.is={}={}", number, new Date());
		object.set("number", number);
		// The employee's own name wins; the card name from the credential record is used only when
		// that name is empty.
		object.set("name", HRObjectUtils.isEmpty(employeeName) ? percreInfo.get("percardname") : employeeName);
		// 2主要证件类型
		object.set("maincardtype", percreInfo.get("credentialstype.name"));
		// 3主要证件号码
		object.set("maincardnumber", percreInfo.get("number"));
		// 4员工手机
		object.set("phone", quitApplyDy.get("bphone"));
		// 5员工邮箱
		object.set("email", quitApplyDy.get("bemail"));
		// 6员工
		object.set("employee", employeeId);
		// 7人员
		object.set("employeeid", employeeId);
		// 8类型
		object.set("toreason", quitApplyDy.get("toblacklistid"));
		// 9原因详细描述
		object.set("reasondetail", quitApplyDy.getString("toblacklistreasondes"));
		// 10入黑公司
		object.set("org", quitApplyDy.getString("bb_a_org"));
		// 11是否系统内
		object.set("issysperson", BlackListEnum.INSYSTEM.getValue());
		// 12数据来源为离职生效
		object.set("datasource", BlackListEnum.RESIGNATION_EFFECTIVE.getValue());
		// 13任职&兼职信息
		object.set("assignment", quitApplyDy.get("bb_a_tid"));
		// 14 离职原因
		object.set("quitreasonid", quitApplyDy.get("chgreason"));
		// 15 离职类型
		object.set("quittypeid", quitApplyDy.get("quittype"));
		// 16 放黑日期
		object.set("quitdate", quitApplyDy.get("contractenddate"));
		// 17 照片
		object.set("emppicture", quitApplyDy.get("bb_em_tid.headsculpture"));
		// 18 性别
		object.set("gender", quitApplyDy.get("gender"));
		// 19 国籍
		object.set("nation", quitApplyDy.get("nationality"));
		// 20 工号
		object.set("empnumber", quitApplyDy.get("bb_em_tid.empnumber"));
		// 21 创建人
		object.set("creator", quitApplyDy.getLong("toblacklistoperator.id"));
		// 22 创建时间
		object.set("createtime", new Date());
		// 23 管理行政组织
		DynamicObject manageAdminOrg = quitApplyDy.getDynamicObject("bb_a_manageadminorg");
		// The managing organisation is stored as its id in string form, while the other references
		// below are set as long ids.
		object.set("adminororg", manageAdminOrg.getString("id"));
		// 24 离职人员类别
		object.set("emptype", quitApplyDy.getLong("ba_e_laborreltype.id"));
		// 25 所属行政组织
		object.set("adminorg", quitApplyDy.getLong("bb_po_adminorg.id"));
		// 26 职位
		object.set("position", quitApplyDy.getLong("bb_po_position.id"));
		// 27 职务
		object.set("job", quitApplyDy.getLong("jobhis.id"));
		// 28 业务状态
		object.set("businessstatus", "1");
		// 29 创建日期
		object.set("createtime", new Date());
		// 30 创建人
		object.set("creator", quitApplyDy.get("creator"));

		// 黑名单分录写入员工的证件信息
		setCardInfoForNew(object);

		// When this point is reached the list always holds exactly one object.
		blackList.add(object);
		return blackList;
	}

	/**
	 * 将员工的证件信息放入黑名单分录中
	 * 
	 * @param dynamicObject 黑名单的动态对象
	 */
	private void setCardInfoForNew(DynamicObject dynamicObject) {
		// The employee id is read back from the object's employee field, so that field must
		// already be set when this is called. Every hrpi_percre row of that employee becomes one
		// entry row, including the credential already copied into the main card fields.
		HRBaseServiceHelper percreHelper = new HRBaseServiceHelper("hrpi_percre");
		long empid = dynamicObject.getLong("employee");
		QFilter filter = new QFilter("employee", "=", empid);
		DynamicObject[] dys = percreHelper.query("ismajor, credentialstype, number", new QFilter[] {filter});
		DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
		// If the employee has no credential rows, the entry collection is left unchanged.
		for (DynamicObject dy : dys) {
			DynamicObject card = entryentity.addNew();
			card.set("cardtype", dy.get("credentialstype"));
			card.set("cardnumber", dy.get("number"));
			card.set("ismaincard", dy.getBoolean("ismajor"));
		}
	}

}
