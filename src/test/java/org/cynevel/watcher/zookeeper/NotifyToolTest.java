/*
 * Drives the static NotifyTool against the shared server. sendNotify's first argument selects the
 * consumer method: echo maps to receive, ping to ping, and fail to fail. What each method received
 * is read from NotifyConsumer.RECEIVED. The children of /demo/Datas show which notification nodes
 * are still stored.
 */
package org.cynevel.watcher.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.KeeperException;
import org.cynevel.watcher.zookeeper.example.NotifyConsumer;
import org.junit.Test;

public class NotifyToolTest extends NotifyTestSupport {

    @Test
    public void sentNotificationReachesTheConsumerWithItsParameterAndIsRemoved() throws Exception {
        // With retry false, the node under /demo/Datas is expected to be deleted once the consumer
        // has taken "hello".
        NotifyTool.sendNotify("echo", "Sender", "send", "hello", "1.0.0", false);

        assertEquals("hello", NotifyConsumer.RECEIVED.poll(20, TimeUnit.SECONDS));
        await(() -> children("/demo/Datas").isEmpty());
    }

    @Test
    public void notificationWithoutParameterReachesANoArgumentConsumer() throws Exception {
        // A null parameter is expected to reach the no-argument ping(), which records the literal
        // "ping".
        NotifyTool.sendNotify("ping", "Sender", "send", null, "1.0.0", false);

        assertEquals("ping", NotifyConsumer.RECEIVED.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void failingOrMissingConsumerKeepsItsNodeOnlyWhenRetried() throws Exception {
        // The fail consumer records "kept" and then throws. Because retry is true, exactly one
        // node must remain.
        NotifyTool.sendNotify("fail", "Sender", "send", "kept", "1.0.0", true);
        assertEquals("kept", NotifyConsumer.RECEIVED.poll(20, TimeUnit.SECONDS));
        List<String> kept = children("/demo/Datas");
        assertEquals(1, kept.size());

        // each later notification is handled after the retried one's first try has ended
        NotifyTool.sendNotify("fail", "Sender", "send", "dropped", "1.0.0", false);
        // A type with no configured consumer, sent without retry, is expected to leave no node
        // either.
        NotifyTool.sendNotify("missing", "Sender", "send", null, "1.0.0", false);
        await(() -> NotifyConsumer.RECEIVED.contains("dropped") && children("/demo/Datas").size() == 1);
        // Comparing names, not just counts, proves the one node left is the retried one rather
        // than either new notification.
        assertEquals(kept, children("/demo/Datas"));

        // removeNotify takes the bare child name as listed under /demo/Datas, not a full path.
        NotifyTool.removeNotify(kept.get(0));
        await(() -> children("/demo/Datas").isEmpty());
    }

    @Test
    public void versionNodesListThisInstanceByApplicationAndVersion() throws Exception {
        // Version nodes are keyed by application and then version, with values like "1.0.0:" +
        // host + ":demo".
        assertEquals("1.0.0:" + NotifyTool.getHostInfo() + ":demo", NotifyTool.getVersionNodes().get("demo").get("1.0.0"));
    }

    @Test
    public void nodeWithCallbackIsReportedCreatedThenExisting() throws Exception {
        BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();

        NotifyTool.createNodeWithCallback("/demo/Callback", (zookeeper, event) -> results.add(event.getResultCode()));
        // The callback receives ZooKeeper's result code. The first create gives OK, and a second
        // create of the same path gives NODEEXISTS.
        assertEquals(KeeperException.Code.OK.intValue(), (int) results.poll(20, TimeUnit.SECONDS));
        assertTrue(client.checkExists().forPath("/demo/Callback") != null);

        NotifyTool.createNodeWithCallback("/demo/Callback", (zookeeper, event) -> results.add(event.getResultCode()));
        assertEquals(KeeperException.Code.NODEEXISTS.intValue(), (int) results.poll(20, TimeUnit.SECONDS));
    }
}
