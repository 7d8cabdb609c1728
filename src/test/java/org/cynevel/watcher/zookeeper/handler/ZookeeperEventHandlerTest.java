/*
 * Builds its own ZookeeperWatcher on the shared server, under /watched with prefix n_. It checks
 * that observers receive the full map from child name to data after an add and again after a
 * delete made through the separate client.
 */
package org.cynevel.watcher.zookeeper.handler;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cynevel.watcher.zookeeper.NotifyTestSupport;
import org.cynevel.watcher.zookeeper.ZookeeperWatcher;
import org.junit.Test;

public class ZookeeperEventHandlerTest extends NotifyTestSupport {

    @SuppressWarnings("unchecked")
    @Test
    public void observersGetTheNodeListAfterEachAddAndRemoval() throws Exception {
        BlockingQueue<Map<String, String>> lists = new LinkedBlockingQueue<Map<String, String>>();
        ZookeeperWatcher watcher = new ZookeeperWatcher(server.getConnectString(), "/watched", "n_",
                new ZookeeperEventHandler(), null);
        // The observer's argument is cast unchecked to a map of child names to data, hence the
        // annotation on the method.
        watcher.addObserver((observable, nodes) -> lists.add((Map<String, String>) nodes));
        watcher.run();

        // addNode returns the full path, so the expected key strips "/watched/" from it.
        String node = watcher.addNode("n_", "data");
        // the start's own events and the add's come in any order: the list once they are quiet
        Map<String, String> last = null;
        // The first poll waits up to 20 seconds. Later ones wait 2 seconds, so the loop ends at
        // the first 2-second silence, leaving the newest map in last.
        for (Map<String, String> next = lists.poll(20, TimeUnit.SECONDS); next != null; next = lists.poll(2, TimeUnit.SECONDS)) {
            last = next;
        }
        assertEquals(Collections.singletonMap(node.substring("/watched/".length()), "data"), last);

        client.delete().forPath(node);
        // After the only child is deleted, the next map delivered is expected to be empty.
        assertEquals(Collections.emptyMap(), lists.poll(20, TimeUnit.SECONDS));
        watcher.shutdown();
    }
}
