// Stand-in for the platform's operation runner: save/delete/other operations on the in-memory store, with real results.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * What an operation does here (the plug-ins of other modules' operations are not part of the stand-in):
 * - every pk must have a row of the entity; a pk without one fails with a validate error (validator
 *   "standin_rowexists", level Error, the pk as pk value) and the operation goes on with the others;
 * - option onlyvalidate=true: only that check runs, nothing is written;
 * - "save" with objects: Store.save each object under its OWN entity number. The blacklist rows are built
 *   as hrpi_blacklist and saved through the form hpfs_blacklist: they are stored as hrpi_blacklist rows,
 *   where the blacklist is read (HRPIBlackListRepository), so the caller's "already on the blacklist"
 *   check sees them and the passed objects get their ids. "save" with pks saves the rows back unchanged;
 * - "delete": deletes the rows by pk;
 * - any other key (effect, terminate_handle_b, ...): leaves the rows as they are and records one
 *   operation-log row per pk, entity "standin_oplog" with fields opkey, entity, pk, options (JSON of
 *   the option variables).
 * The result is successful when no pk failed; it carries the success pks, the bill numbers (field billno
 * of the rows that have one) and the errors, whose messages are also joined into getMessage().
 */
public class OperationServiceHelper {
    public static final String OPLOG = "standin_oplog";

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objs,
        OperateOption option) {
        if (!"save".equals(operationKey)) {
            return executeOperate(operationKey, entityNumber, Arrays.stream(objs).map(obj -> obj.get("id")).toArray(), option);
        }
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objs) {
            if (!onlyValidate(option)) {
                Store.save(obj);
            }
            addSuccess(result, obj.get("id"), obj);
        }
        result.setSuccess(true);
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
        OperateOption option) {
        OperationResult result = new OperationResult();
        ValidateResult rowExists = new ValidateResult();
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject row = pk == null ? null : Store.load(entityNumber, pk);
            if (row == null) {
                rowExists.getAllErrorInfo().add(new OperateErrorInfo("standin_rownotfound", ErrorLevel.Error, pk,
                    String.format("%s: %s has no row with id %s.", operationKey, entityNumber, pk)));
            } else {
                rows.add(row);
            }
        }
        if (!rowExists.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().getValidateErrors().add(rowExists);
        }
        if (!onlyValidate(option) && !rows.isEmpty()) {
            if ("save".equals(operationKey)) {
                rows.forEach(Store::save);
            } else if ("delete".equals(operationKey)) {
                List<Object> ids = rows.stream().map(row -> row.get("id")).collect(Collectors.toList());
                Store.delete(entityNumber, new QFilter[] {new QFilter("id", "in", ids)});
            } else {
                for (DynamicObject row : rows) {
                    DynamicObject log = Store.newRow(OPLOG);
                    log.set("opkey", operationKey);
                    log.set("entity", entityNumber);
                    log.set("pk", row.get("id"));
                    log.set("options", option == null ? "{}" : JSON.toJSONString(option.getVariables()));
                    Store.save(log);
                }
            }
        }
        rows.forEach(row -> addSuccess(result, row.get("id"), row));
        result.setSuccess(rowExists.getAllErrorInfo().isEmpty());
        if (!result.isSuccess()) {
            result.setMessage(rowExists.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.joining("\n")));
        }
        return result;
    }

    private static boolean onlyValidate(OperateOption option) {
        return option != null && "true".equalsIgnoreCase(option.getVariableValue("onlyvalidate", "false"));
    }

    private static void addSuccess(OperationResult result, Object pk, DynamicObject row) {
        result.getSuccessPkIds().add(pk);
        if (row.containsProperty("billno") && row.getString("billno") != null) {
            result.getBillNos().put(pk, row.getString("billno"));
        }
    }
}
