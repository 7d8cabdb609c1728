package org.cynevel.watcher.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.cynevel.watcher.zookeeper.example.NotifyConsumer;
import org.junit.Test;

public class ZookeeperStateListenerTest extends NotifyTestSupport {

    @Test
    public void reconnectRegistersTheInstanceOnlyWhenItsRegistrationIsMissing() throws Exception {
        String lost = children("/demo/Nodes").get(0);
        client.delete().forPath("/demo/Nodes/" + lost);

        // the session outlives the restarts: the first reconnect finds no registration and makes one
        server.restart();
        await(() -> children("/demo/Nodes").size() == 1);
        String registration = children("/demo/Nodes").get(0);
        assertFalse(registration.equals(lost));

        // the second finds it there and adds none, so a notification reaches the consumer once
        server.restart();
        NotifyTool.sendNotify("echo", "Sender", "send", "once", "1.0.0", false);
        assertEquals("once", NotifyConsumer.RECEIVED.poll(20, TimeUnit.SECONDS));
        Thread.sleep(1000);
        assertEquals(1, children("/demo/Nodes").size());
        assertTrue(NotifyConsumer.RECEIVED.isEmpty());
    }
}
