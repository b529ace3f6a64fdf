/*
 * Checks the button view that QuitShareServiceImpl returns for an activity form. Each assertion
 * builds a request from a record id and a form number, calls the service, and compares a flattened
 * string. Forms are registered with a parent form, and the task status of the record's activity
 * instance decides which buttons come back. The last three assertions cover requests the service
 * refuses, each answered by its message.
 */
package kd.hr.htm.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.common.bean.dto.ButtonDto;

class QuitShareServiceTest extends StoreTestBase {

    /**
     * Flattens the response into one string. When the response has no data map it returns the
     * message. Otherwise it returns the button keys joined by commas, a space, and the showform
     * value. For example, "consent,bar_close htm_workhandover".
     */
    private static String buttons(Object id, String number) {
        Map<String, Object> params = new HashMap<>();
        params.put("activityId", id);
        params.put("activityNumber", number);
        Map<String, Object> response = new QuitShareServiceImpl().getButtonViewByActivityId(params);
        Map<String, Object> data = (Map<String, Object>) response.get("data");
        return data == null ? "" + response.get("message")
                : ((List<ButtonDto>) data.get("buttons")).stream().map(ButtonDto::getKey).collect(Collectors.joining(",")) + " " + data.get("showform");
    }

    @Test
    void activityFormsOfCoopAndInterviewPagesGetButtonsByTaskStatus() {
        // The handover form's parent is htm_coopbase. The id of the child form becomes the
        // activity's business object.
        long form = save("bos_formmeta", "number", "htm_workhandover", "parentid", save("bos_formmeta", "number", "htm_coopbase")).getLong("id");
        // A second form with an unrelated parent, used only as the wrong activityNumber.
        save("bos_formmeta", "number", "x_form", "parentid", save("bos_formmeta", "number", "x_base"));
        long act = save("hrcs_activity", "bizobj", form).getLong("id");
        // Task status 20 gives the open handover and 30 gives the finished one. The expected
        // results differ only by the consent button.
        long open = save("htm_workhandover", "activity", act, "activityins", save("hrcs_activityins", "taskstatus", "20")).getLong("id");
        long done = save("htm_workhandover", "activity", act, "activityins", save("hrcs_activityins", "taskstatus", "30")).getLong("id");
        assertEquals("consent,bar_close htm_workhandover", buttons(open, "htm_workhandover"));
        assertEquals("bar_close htm_workhandover", buttons(done, "htm_workhandover"));
        assertEquals("activityNumber is error", buttons(open, "x_form"));
        assertEquals("activityId || activityNumber is null", buttons(null, "htm_workhandover"));
        // 1L is used as an id with no handover record behind it.
        assertEquals("not find anyone record by activityId", buttons(1L, "htm_workhandover"));
    }
}
