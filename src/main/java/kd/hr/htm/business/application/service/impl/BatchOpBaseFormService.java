/*
 * Base service for batch form operations that validate first and let the user confirm partial
 * failures. callValidatorBeforeDoOperation cancels the user's click, caches the option variables,
 * and runs the same operation in validate-only mode on the targeted ids. It then hands the result
 * to handleValidateResult. That method runs the operation again when nothing failed and shows
 * errors when everything failed. Otherwise it caches the failed ids under failpkid and opens a
 * confirm page. When the page closes, doOperationClosedCallBack drops the failed rows, restores
 * the cached variables and invokes the operation once more. Subclasses supply the confirm page's
 * Excel head and data.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IBatchOpFormService;
import kd.hr.htm.business.domain.util.ValidateResultUtil;
import kd.hr.htm.common.utils.ConfirmPageUtil;
import kd.hr.htm.common.utils.ObjectUtils;

public abstract class BatchOpBaseFormService implements IBatchOpFormService {
    private static final Log LOGGER = LogFactory.getLog(BatchOpBaseFormService.class);

    /**
     * 实现具体操作校验静态方法调用
     * @param beforeDoOperationEventArgs   操作参数
     * @param operateKey 操作标识
     * @param formPlugin 动态表单的插件对象
     */
    @Override
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey, AbstractFormPlugin formPlugin) {
        // The event source must be a FormOperate; this hook is meant for form operation events
        // only.
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String opKey = operate.getOperateKey();
        // Only the operation this service was set up for is intercepted; every other operation
        // goes on unchanged.
        if (!operateKey.equals(opKey)) {
            return;
        }
        // An empty isopcancel marks the user's original click. The reruns below set it to "0", so
        // they skip this branch and are neither validated nor cancelled again.
        String  isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        if (HRStringUtils.isEmpty(isOpCancel)) {
            IFormView view = formPlugin.getView();
            // The click is always cancelled; the real operation runs later through invokeOperation
            // once validation decides.
            beforeDoOperationEventArgs.setCancel(true);
            OperateOption operateOption = operate.getOption();
            // 缓存当前操作的选项变量，供确认后回调时使用
            view.getPageCache().put(opKey + "_optionVariable", SerializationUtils.toJsonString(operateOption.getVariables()));
            operateOption.setVariableValue("isopcancel", "1");
            // 默认取表单formId，列表取单据formId
            String formId = view.getFormShowParameter().getFormId();
            Object[] ids;
            // The targeted ids are found the same way in handleValidateResult, and the two must
            // stay in step, because failSize is compared with that count. The ids are the selected
            // list rows, the bill's primary key, or the custom param "id".
            if (view instanceof IListView) {
                IListView listView = (IListView) view;
                formId = ((ListShowParameter)listView.getFormShowParameter()).getBillFormId();
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                ids = selectedRows.getPrimaryKeyValues();
            } else if (view instanceof IBillView) {
                ids = new Object[] {((IBillModel) view.getModel()).getPKValue()};
            } else {
                ids = new Object[] {view.getFormShowParameter().getCustomParam("id")};
            }
            operateOption.setVariableValue("onlyvalidate", Boolean.TRUE.toString());
            operateOption.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
            // The same option object is reused, so it still carries isopcancel "1" and
            // onlyvalidate. The result is only used to count failed primary keys.
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), formId, ids,
                operateOption);
            this.handleValidateResult(preOpResult, operate, formPlugin);
        }
    }

    /**
     * 校验不成功场景下执行确认按钮点击后的回调处理，以实现部分校验不成功后点击了“确认”按钮，对验证成功下的数据继续执行后续操作。
     *
     * @param returnData 确认操作的返回值，参考ConfirmCallback
     * @param opKey   执行原有界面的相同的“opkey”的操作的应用操作的标识
     * @param formPlugin 动态表单的插件对象
     */
    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        // Passes on a fresh OperateOption, so only cached and confirm variables reach the rerun.
        doOperationClosedCallBack(returnData,opKey,formPlugin, OperateOption.create());

    }



    /**
     * 校验不成功场景下执行确认按钮点击后的回调处理，以实现部分校验不成功后点击了“确认”按钮，对验证成功下的数据继续执行后续操作。回调主要步骤有：
     * 1、从列表选中行中移除校验失败的数据
     * 2、从pagecache中取出缓存的操作选项变量，加入到OperateOption配置中
     * 3、执行原有界面的相同的“opkey”的操作
     *
     * @param returnData 确认操作的返回值，参考ConfirmCallback
     * @param opKey      执行原有界面的相同的“opkey”的操作的应用操作的标识
     * @param formPlugin      动态表单的插件对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin,OperateOption operateOption) {
        // returnData must be the confirm page's map; an empty map or an isconfirm that is not true
        // means the user declined, and nothing is rerun.
        Map<String, Object> result = (Map<String, Object>) returnData;
        //当页面勾选确认后触发操作
        if (CollectionUtils.isEmpty(result) || !ObjectUtils.getBooleanValOfObject(result.get("isconfirm"))) {
            LOGGER.info("isconfirm false");
            return;
        }
        IFormView formView = formPlugin.getView();
        // failpkid exists only after a partial failure; handleValidateResult removes it at the
        // start of every validation, so an older result is not reused.
        String failPkIdString = formView.getPageCache().get("failpkid");
        if (!HRStringUtils.isEmpty(failPkIdString)) {
            List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
            // Each failed primary key is wrapped as a ListSelectedRow so it can be removed from
            // the view's selection collection.
            List<ListSelectedRow> failRows = failPkIds.stream().map(obj -> new ListSelectedRow(obj)).collect(Collectors.toList());
            // 列表选择行中割除失败数据的行
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                selectedRows.removeAll(failRows);
            }
        }
        // This guards callers of the four-argument form that pass null; the three-argument form
        // always passes a new option.
        if(operateOption == null){
            operateOption = OperateOption.create();
        }
        // returnData is written before the cached variables are applied, so a cached variable with
        // the same name would replace it.
        setClosedCallBackOperateOption(returnData, operateOption);
        // 带入原有操作选项变量
        String optionVariableCache = formView.getPageCache().get(opKey + "_optionVariable");
        if (HRStringUtils.isNotEmpty(optionVariableCache)) {
            Map<String, String> optionVariables = (Map<String, String>)SerializationUtils.fromJsonString(optionVariableCache, Map.class);
            //避免插入权限
            optionVariables.remove("ishasright");
            optionVariables.forEach(operateOption::setVariableValue);
        }
        // A non-empty isopcancel lets the rerun pass callValidatorBeforeDoOperation untouched.
        operateOption.setVariableValue("isopcancel", "0");
        operateOption.setVariableValue("afterconfirm", "true");
        operateOption.setVariableValue("op_afterconfirm", "true");
        operateOption.setVariableValue("currbizappid", formView.getFormShowParameter().getAppId());
        // For lists, this runs on the selection from which the failed rows were removed above.
        formView.invokeOperation(opKey, operateOption);
    }

    /**
     * 设置返回数据到子类操作的option中
     * @param operateOption operateOption
     */
    public void setClosedCallBackOperateOption(Object returnData, OperateOption operateOption) {
        // A null returnData leaves the option unchanged. Subclasses may override this to put their
        // own confirm-page data into the option.
        if(returnData != null){
            operateOption.setVariableValue("returnData", ObjectUtils.toJSONString(returnData));
        }
    }


    /**
     * 确认按钮事件回调
     *
     * @param formPlugin 动态表单的插件对象
     */
    @Override
    public void doOperationConfirmCallBack(AbstractFormPlugin formPlugin) {

    }


    /**
     * 执行具体操作后的刷新方法
     *
     * @param args       AfterDoOperationEventArgs 操作
     * @param formPlugin 动态表单的插件对象
     */
    @Override
    public void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        OperationResult operationResult = args.getOperationResult();
        // A null operation result counts as a failure, so the view is not refreshed.
        boolean isSuccess = Optional.ofNullable(operationResult).map(OperationResult::isSuccess).orElse(false);
        //操作成功，刷新数据
        if (isSuccess) {
            formPlugin.getView().invokeOperation("refresh");
        }
    }


    /**
     * Hook for the all-success case: returning true means the subclass has handled it; the default
     * false lets the operation be rerun at once.
     */
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        return false;
    }


    /**
     * Hook for the all-failed case: the default false shows the validation errors through
     * showValidateErrorMessage.
     */
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        return false;
    }


    /**
     * Subclasses must decide the partial-failure case; returning false falls back to the default
     * confirm page built from the two Excel methods below.
     */
    protected abstract boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin);


    /**
     * Builds the Excel column heads for the default confirm page; it is called only when that page
     * is shown.
     */
    protected abstract List<HRExportHeadObject> createExcelHeadData(FormOperate operate);


    /**
     * Builds the Excel rows for the default confirm page from the validation result, usually one
     * per failed record.
     */
    protected abstract List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin);

    /**
     * 校验结果处理
     * 处理步骤：
     * 1、全部校验成功时，直接执行操作
     * 2、全部校验失败时，显示校验错误信息
     * 3、部分校验失败时，缓存失败数据的id，并显示操作确认页面
     *
     * @param operationResult   校验结果
     * @param operate           操作标识
     * @param formPlugin        动态表单
     */
    private void handleValidateResult(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IFormView formView = formPlugin.getView();
        Object[] ids;
        if(formView instanceof IListView){
            IListView listView = (IListView) formView;
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            ids = selectedRows.getPrimaryKeyValues();
        }else if (formView instanceof IBillView) {
            ids = new Object[] {((IBillModel) formView.getModel()).getPKValue()};
        } else {
            ids = new Object[] {formView.getFormShowParameter().getCustomParam("id")};
        }
        //清空缓存
        formView.getPageCache().remove("failpkid");
        int allRowsSize = ids.length;
        // Failures are counted by distinct primary key. With 5 rows selected and errors on pk 11
        // twice and pk 12 once, failSize is 2, allRowsSize is 5, and the partial-failure path is
        // taken.
        List<Object> failPkIds = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).distinct().collect(Collectors.toList());
        int failSize = failPkIds.size();
        // 校验全部成功的处理方式：直接提交
        if (failSize == 0) {
            // The rerun reuses the validation option, with isopcancel switched from "1" to "0" so
            // the hook lets it through, and onlyvalidate switched off so the operation runs.
            if (!this.handleValidateResultForAllSuccess(operationResult, operate, formPlugin)) {
                //该方式为点击了确认之后，提交时候重复执行的入口
                OperateOption option = operate.getOption();
                option.setVariableValue("isopcancel", "0");
                option.setVariableValue("onlyvalidate", Boolean.FALSE.toString());
                option.setVariableValue("currbizappid", formView.getFormShowParameter().getAppId());
                formView.invokeOperation(operate.getOperateKey(), option);
            }
            // This is logged after the all-success branch whatever the hook returned.
            LOGGER.info("handleValidateResultForAllSuccess false");
            return;
        }
        // 全部校验失败的处理方式
        if (failSize == allRowsSize) {
            if (!this.handleValidateResultForAllFail(operationResult, operate, formPlugin)) {
                this.showValidateErrorMessage(operationResult, operate);
            }
            LOGGER.info("handleValidateResultForAllFail false");
            return;
        }
        //保存失败数据ID的缓存
        String failPkIdString = SerializationUtils.serializeToBase64(failPkIds);
        formView.getPageCache().put("failpkid", failPkIdString);
        // 部分校验失败的处理方式
        if (!this.handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failSize, formPlugin)) {
            this.showBatchConfirmPageDefault(operationResult, operate, allRowsSize, failSize, formPlugin);
        }
        LOGGER.info("handleValidateResultForSomeFail false");
    }


    /**
     * 部分校验不成功时，通过showForm显示操作确认页面
     *
     * @param operationResult   校验结果
     * @param operate           操作标识
     * @param allRowsSize       总行数据数量
     * @param failSize          校验不成功的数量
     * @param formPlugin        动态表单
     */
    private void showBatchConfirmPageDefault(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // A failed result only leads to a log line here; the page is built either way.
        if(operationResult!=null && !operationResult.isSuccess()){
            LOGGER.info("showBatchConfirmPageDefault  isSuccess is false");
        }

        String opName = operate.getOperateName().getLocaleValue();
        // 共选择{0}条数据，其中:
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "BatchOpBaseFormService_0", "hr-htm-business", allRowsSize);
        // With 5 rows selected and 2 failing, the page reports 3 rows that fit and 2 that will be
        // skipped.
        Integer fitNum = allRowsSize - failSize;
        // 条符合条件，可操作{0}
        String fitLbl = ResManager.loadKDString("条符合条件，可操作{0}，", "BatchOpBaseFormService_1", "hr-htm-business", opName);
        Integer noFitNum = failSize;
        // 条不符合条件，将为你跳过
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "BatchOpBaseFormService_2", "hr-htm-business");
        // {0}操作确认数据
        String excelName = ResManager.loadKDString("{0}操作确认数据", "BatchOpBaseFormService_3", "hr-htm-business", opName);
        // “{0}”选中的数据，确定要继续吗？
        String finalLbl = ResManager.loadKDString("“{0}”选中的数据，确定要继续吗？", "BatchOpBaseFormService_4", "hr-htm-business", opName);
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNum, fitLbl, noFitNum, noFitLbl, finalLbl, excelName, exportDataList, headDataList);

        // The callback goes back to the form plugin with the operation key as its action id. That
        // key is the opKey doOperationClosedCallBack uses to find the cached option variables.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        // 操作确认
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BatchOpBaseFormService_5", "hr-htm-business"));
        formPlugin.getView().showForm(confirmPage);
    }


    /**
     * Protected so subclasses can change how errors are shown when every row fails.
     */
    protected void showValidateErrorMessage(OperationResult operationResult, FormOperate operate) {
        ValidateResultUtil.showValidateErrorMessage(operationResult, operate);
    }

}
