/*
 * Checks that NotifyTool.shutdown makes this instance's registration under /demo/Nodes disappear.
 */
package org.cynevel.watcher.zookeeper;

import org.junit.Test;

public class NotifyToolShutdownTest extends NotifyTestSupport {

    @Test
    public void shutdownRemovesTheRegistration() throws Exception {
        NotifyTool.shutdown();

        await(() -> children("/demo/Nodes").isEmpty());
    }
}
