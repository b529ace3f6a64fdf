/*
 * Contract for running a batch form operation as validate, then confirm, then execute. A form
 * plugin calls the before-operation hook to validate its targets. It calls the close callback
 * after the user answers a confirm page, so the operation runs again on the rows that passed. It
 * also calls the confirm callback and the refresh hook after the operation. Each method takes the
 * plugin so the service can reach its view and page cache.
 */
package kd.hr.htm.business.application.service;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public interface IBatchOpFormService {


    /**
     * 实现具体操作校验静态方法调用
     * @param beforeDoOperationEventArgs 操作参数
     * @param operateKey 操作标识
     * @param formPlugin 动态表单的插件对象
     */
    void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey, AbstractFormPlugin formPlugin);


    /**
     * 校验不成功场景下执行确认按钮点击后的回调处理，以实现部分校验不成功后点击了“确认”按钮，对验证成功下的数据继续执行后续操作。
     *
     * @param returnData 确认操作的返回值，参考ConfirmCallback
     * @param opKey   执行原有界面的相同的“opkey”的操作的应用操作的标识
     * @param formPlugin 动态表单的插件对象
     */
    void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin);



    /**
     * 校验不成功场景下执行确认按钮点击后的回调处理，以实现部分校验不成功后点击了“确认”按钮，对验证成功下的数据继续执行后续操作。
     *
     * @param returnData 确认操作的返回值，参考ConfirmCallback
     * @param opKey   执行原有界面的相同的“opkey”的操作的应用操作的标识
     * @param formPlugin 动态表单的插件对象
     * @param option     执行操作时使用的操作选项
     */
    void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin, OperateOption option);


    /**
     * 确认按钮事件回调
     * @param formPlugin 动态表单的插件对象
     */
    void doOperationConfirmCallBack(AbstractFormPlugin formPlugin);


    /**
     * 执行具体操作后的刷新方法
     * @param args AfterDoOperationEventArgs 操作
     * @param formPlugin 动态表单的插件对象
     */
    void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin);

}
