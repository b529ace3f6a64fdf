/*
 * Tests the message helper's whitelist for sms and email receivers and its url error path. The
 * seed stores two users with phone and email, a bill, and one template per channel. send builds a
 * message for the bill, sends it and returns the receivers or the params of the last stored
 * message. whitelist deletes every dev parameter row before writing the switch and list, so each
 * call replaces the previous settings.
 */
package kd.hr.htm.business.domain.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.htm.business.StoreTestBase;
import standin.Store;

class MessageServiceHelperTest extends StoreTestBase {
    private long bill;

    @BeforeEach
    void seed() {
        save("bos_user", "id", USER, "phone", "13800000001", "email", "a@localhost");
        save("bos_user", "id", 2L, "enable", "1", "phone", "13900000002", "email", "b@localhost");
        bill = save("htm_quitapply", "billno", "Q1").getLong("id");
        for (String channel : new String[]{"sms", "email", "wechat"}) {
            save("msg_template", "number", channel, "msgentity", "htm_quitapply", "msgtitle", "{billno}", "msgchannel", channel);
        }
    }

    private void whitelist(String enable, String list) {
        Store.delete("hpfs_devparamconfig", null);
        save("hpfs_devparamconfig", "businesskey", "sms_whitelist_enable", "businessvalue", enable);
        save("hpfs_devparamconfig", "businesskey", "sms_whitelist_str", "businessvalue", list);
    }

    private String send(String channel, Map<String, Object> params) {
        // Passes both user ids as receivers only when no params are given; with params the
        // receiver list is null and the addresses come from params.
        MessageInfo info = MessageServiceHelper.buildMessageInfo(bill, channel, params == null ? new ArrayList<>(Arrays.asList(USER, 2L)) : null, "Q1", null);
        info.setParams(params);
        MessageServiceHelper.sendMessage(info);
        return rows("standin_message").get(rows("standin_message").size() - 1).getString(params == null ? "receivers" : "params");
    }

    @Test
    void theWhitelistDropsSmsAndMailReceiversNotOnItOnlyWhenSwitchedOn() {
        whitelist("TRUE", "13800000001,b@localhost");
        // With the whitelist on, wechat keeps both users, sms keeps only the user whose phone is
        // listed, and email keeps only the one whose address is listed.
        assertEquals(Arrays.asList("1,2", "1", "2"), Arrays.asList(send("wechat", null), send("sms", null), send("email", null)));
        // Addresses given in params are filtered as well: the unlisted one is dropped.
        assertEquals("{\"email\":[\"b@localhost\"]}", send("email", new HashMap<>(Collections.singletonMap("email", Arrays.asList("b@localhost", "c@localhost")))));
        // An enable value of 1 with an empty list keeps both sms receivers.
        whitelist("1", "");
        assertEquals("1,2", send("sms", null));
    }

    @Test
    void buildMessageUrlThrowsTheCentresDescriptionWhenItFails() {
        // Blank arguments make the url call fail, which surfaces as KDBizException.
        assertThrows(KDBizException.class, () -> MessageServiceHelper.buildMessageUrl("f", "m", null, null));
    }
}
