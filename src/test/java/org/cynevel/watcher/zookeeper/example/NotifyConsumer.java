/*
 * Records every value it receives in the static RECEIVED queue, which the tests and the example
 * poll to learn that a notification arrived. receive and fail are instance methods, while ping is
 * static and takes no parameter.
 */
package org.cynevel.watcher.zookeeper.example;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 调用方的消费者: notifyConsumerConf 中配置的方法, 打印并记录收到的内容
 */
public class NotifyConsumer {
    public static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();

    public void receive(String value) {
        System.out.println("consumer receive(String): " + value);
        RECEIVED.add(value);
    }

    public static void ping() {
        System.out.println("consumer ping(): no parameter");
        RECEIVED.add("ping");
    }

    public void fail(String value) {
        // The value is recorded before the throw, so a test sees the call even though the consumer
        // fails.
        RECEIVED.add(value);
        throw new IllegalStateException("consumer failed: " + value);
    }
}
