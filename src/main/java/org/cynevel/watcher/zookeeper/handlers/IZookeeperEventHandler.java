/*
 * Contract for cache-event handlers: the watcher is injected first, then doEvent is called with
 * each event, the Curator client and the parent path.
 */
package org.cynevel.watcher.zookeeper.handlers;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.cynevel.watcher.zookeeper.ZookeeperWatcher;

public interface IZookeeperEventHandler {


    void setZookeeperWatcher(ZookeeperWatcher p_zookeeperWatcher) ;

    void doEvent(PathChildrenCacheEvent event, CuratorFramework zookeeper, String parent) throws Exception;
}
