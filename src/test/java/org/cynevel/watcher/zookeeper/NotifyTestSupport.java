/*
 * Starts, once per test class, an in-process ZooKeeper server, then the Spring context from
 * notify-context.xml, a separate Curator client and the static watcher. Setup returns only once
 * one child exists under /demo/Nodes. Each test starts with an empty consumer queue. Subclasses
 * use children and await to poll node lists until a condition holds.
 */
package org.cynevel.watcher.zookeeper;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.cynevel.watcher.zookeeper.example.NotifyConsumer;
import org.cynevel.watcher.zookeeper.handler.ZookeeperEventHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * A real ZooKeeper server, the caller's Spring beans and one initWatcher for the test class's JVM
 * (NotifyTool is static), with a separate client to look at the nodes.
 */
public abstract class NotifyTestSupport {
    protected static TestingServer server;
    protected static CuratorFramework client;
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void startWatcher() throws Exception {
        server = new TestingServer();
        // Set before the context is created, so anything in it that reads zookeeper.url sees this
        // server's random address.
        System.setProperty("zookeeper.url", server.getConnectString());
        context = new ClassPathXmlApplicationContext("notify-context.xml");
        client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
        client.start();
        NotifyTool.initWatcher(new ZookeeperEventHandler());
        // initWatcher returns before the client has connected
        await(() -> children("/demo/Nodes").size() == 1);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Clients close before the server, which stays up until last.
        client.close();
        context.close();
        server.close();
    }

    @Before
    public void clearReceived() {
        // RECEIVED is static and shared by every test, so a value left by an earlier test would
        // otherwise satisfy a later poll.
        NotifyConsumer.RECEIVED.clear();
    }

    protected static List<String> children(String path) throws Exception {
        // A missing path gives an empty list instead of the NoNodeException that Curator's
        // getChildren throws for an absent node.
        return client.checkExists().forPath(path) == null ? Collections.<String>emptyList()
                : client.getChildren().forPath(path);
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked every 50 ms. The assertion fails the test once 20 seconds have
        // passed without it becoming true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
