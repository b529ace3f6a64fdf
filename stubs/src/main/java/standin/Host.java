// Stand-in for the hosting platform: loads a data file into the store, sets the user, delivers one start, prints rows.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.mq.MessageAcker;
import kd.bos.threads.ThreadPools;
import kd.hr.htm.business.activity.ActivityConsumer;
import kd.hr.htm.business.application.event.QuitApplyTerminatePlugin;
import kd.hr.htm.business.application.mq.consumer.PerModifyResultCallBack;
import kd.hr.htm.business.application.task.EffectQuitTask;
import kd.hr.htm.business.application.task.QuitBillBoIdUpdateTask;

/**
 * Usage: Host DATA START [ARGS] [--user ID] [--print ENTITY,...]. Starts: activity JSON, permodify JSON,
 * terminate ENTITY IDS, effect, boid.
 */
public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        long user = Long.parseLong(option(rest, "--user", "1"));
        String print = option(rest, "--print", "");
        Store.clear();
        Store.loadJson(new String(Files.readAllBytes(Paths.get(rest.get(0))), StandardCharsets.UTF_8));
        RequestContext.set(RequestContext.create(user, "user" + user));
        // This acker only prints the message id on ack or discard, where a platform message queue
        // would confirm or drop the delivered message.
        MessageAcker acker = new MessageAcker() {
            public void ack(String messageId) {
                System.out.println("ack " + messageId);
            }

            public void discard(String messageId) {
                System.out.println("discard " + messageId);
            }
        };
        String start = rest.get(1);
        switch (start) {
            case "activity":
                // Every run delivers one message with the fixed id "msg-1" and the resend flag
                // false, so redelivery is never imitated.
                new ActivityConsumer().onMessage(rest.get(2), "msg-1", false, acker);
                break;
            case "permodify":
                new PerModifyResultCallBack().onMessage(rest.get(2), "msg-1", false, acker);
                break;
            case "terminate":
                new QuitApplyTerminatePlugin().handleEvent(new EntityEvent("host", rest.get(2), Arrays.asList(rest.get(3).split(","))));
                break;
            case "effect":
                new EffectQuitTask().execute(RequestContext.get(), new HashMap<>());
                break;
            case "boid":
                new QuitBillBoIdUpdateTask().execute(RequestContext.get(), new HashMap<>());
                break;
            default:
                throw new IllegalArgumentException("unknown start " + start);
        }
        ThreadPools.awaitIdle(30000L);
        for (String entity : print.split(",")) {
            if (!entity.isEmpty()) {
                System.out.println(entity + " = " + Store.toJson(entity));
            }
        }
        System.exit(0);
    }

    private static String option(List<String> args, String name, String dflt) {
        int i = args.indexOf(name);
        if (i < 0) {
            return dflt;
        }
        String value = args.get(i + 1);
        args.subList(i, i + 2).clear();
        return value;
    }
}
