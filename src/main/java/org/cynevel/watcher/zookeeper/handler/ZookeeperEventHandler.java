/*
 * Reacts to Curator path-children cache events by rereading the parent's nodes into a map and
 * passing that map to the watcher's observers. The watcher must be set through setZookeeperWatcher
 * before events arrive. A lock owned by this handler makes its refreshes run one at a time, so
 * observers receive one snapshot at a time.
 */
package org.cynevel.watcher.zookeeper.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.watcher.zookeeper.ZookeeperWatcher;
import org.cynevel.watcher.zookeeper.handlers.IZookeeperEventHandler;

public class ZookeeperEventHandler implements IZookeeperEventHandler {
    private Log log = LogFactory.getLog(this.getClass());

    private ReentrantLock lock = null;
    private ZookeeperWatcher zookeeperWatcher;

    public ZookeeperEventHandler() {
        this.lock = new ReentrantLock();
    }

    @Override
    public void setZookeeperWatcher(ZookeeperWatcher p_zookeeperWatcher) {
        this.zookeeperWatcher = p_zookeeperWatcher;
    }


    @Override
    public void doEvent(PathChildrenCacheEvent event, CuratorFramework zookeeper, String parent) throws Exception {

        // Any child change, reconnect or initial load triggers a full refresh; lost and suspended
        // connections are ignored until a reconnect event arrives.
        switch (event.getType()) {
            case CHILD_ADDED:
            case CHILD_UPDATED:
            case CONNECTION_RECONNECTED:
            case INITIALIZED:
            case CHILD_REMOVED:
                refreshNodes(parent);
                break;
            case CONNECTION_LOST:
                break;
            case CONNECTION_SUSPENDED:
                break;
            default:
                log.debug("通知调用者节点列表已经变化其它:{0}", event.getType());
        }


    }


    /**
     * Builds a new map on each call, lets the watcher fill it for the parent, then marks the
     * watcher changed and notifies observers with that map.
     */
    private void refreshNodes(String parent) throws Exception {
        this.lock.lock();
        try {
            Map<String, String> map = new HashMap<String, String>();
            this.zookeeperWatcher.getNodes(map, parent);
            this.zookeeperWatcher.setChanged();
            this.zookeeperWatcher.notifyObservers(map);
        } finally {
            this.lock.unlock();
        }
    }
}
