/*
 * Runs the notification flow by hand. It loads the caller's Spring context and starts the watcher,
 * then polls getVersionNodes until the application name appears. It sends an echo notification
 * with a parameter and a ping without one, and waits up to 30 seconds for each in
 * NotifyConsumer.RECEIVED. Finally it shuts the watcher down and closes the context.
 */
package org.cynevel.watcher.zookeeper.example;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cynevel.watcher.zookeeper.NotifyTool;
import org.cynevel.watcher.zookeeper.handler.ZookeeperEventHandler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 调用方示例: 注册本实例, 发送一条带参数和一条不带参数的通知, 等两者到达后停止
 */
public class NotifyExample {
    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("notify-context.xml");
        NotifyTool.initWatcher(new ZookeeperEventHandler());

        // initWatcher 异步连接: 等到本实例的注册出现
        Map<String, Map<String, String>> nodes = null;
        // There is no time limit here, and exceptions are swallowed, so this loop keeps polling
        // every 100 ms for as long as the registration is absent.
        while (nodes == null || !nodes.containsKey(NotifyTool.getApplicationName())) {
            Thread.sleep(100);
            try {
                nodes = NotifyTool.getVersionNodes();
            } catch (Exception e) {
                // 节点目录尚未创建
            }
        }
        System.out.println("registered nodes: " + nodes);

        NotifyTool.sendNotify("echo", NotifyExample.class.getName(), "main", "hello", "1.0.0", false);
        NotifyTool.sendNotify("ping", NotifyExample.class.getName(), "main", null, "1.0.0", false);
        for (int i = 0; i < 2; i++) {
            // poll gives null after 30 seconds without a value, which becomes an exception instead
            // of a normal shutdown.
            if (NotifyConsumer.RECEIVED.poll(30, TimeUnit.SECONDS) == null) {
                throw new IllegalStateException("notification not received");
            }
        }
        // 消费者返回后, 处理线程再删除通知节点
        Thread.sleep(500);

        NotifyTool.shutdown();
        context.close();
        System.out.println("done");
    }
}
