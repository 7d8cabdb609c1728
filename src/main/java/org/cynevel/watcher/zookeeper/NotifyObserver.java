/*
 * Receives updates from an Observable, such as the ZookeeperWatcher that initWatcher registers it
 * on; map arguments go to NotifyTool.handlNotify, and any other argument is only logged.
 */
package org.cynevel.watcher.zookeeper;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

public class NotifyObserver implements Observer {
    private static final Log LOG = LogFactory.getLog(NotifyObserver.class);

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Map) {
            Map<String, String> values = (Map<String, String>) arg;
            NotifyTool.handlNotify(values);// 处理通知消息
        } else {
            LOG.info("数组机通知信息:{0}", arg);
        }
    }
}
