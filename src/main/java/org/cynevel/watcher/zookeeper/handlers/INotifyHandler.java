/*
 * Contract for processing one notify node: return true when finished, false to retry.
 */
package org.cynevel.watcher.zookeeper.handlers;

import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handler.NotifyNode;

public interface INotifyHandler {
    boolean handle(NotifyConfItemConf mqItemConf, NotifyNode value);
}
