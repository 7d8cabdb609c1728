/*
 * Holds the three settings initWatcher reads from the notifyServerConfig bean: the ZooKeeper
 * connection string, the parent path under which the Nodes and Datas children are built, and the
 * application name that forms the last field of the node prefix.
 */
package org.cynevel.watcher.zookeeper;

/**
 * 发布订阅服务配置
 *
 */
public class NotifyServerConfig {
    /**
     * zookeeper服务器地址
     */
    private String zookeeperUrl;

    /**
     * zookeeper服务器父节点
     */
    private String zookeeperNode;

    /**
     * 应用节点名称
     */
    private String applicationName;

    public String getZookeeperUrl() {
        return zookeeperUrl;
    }

    public void setZookeeperUrl(String zookeeperUrl) {
        this.zookeeperUrl = zookeeperUrl;
    }

    public String getZookeeperNode() {
        return zookeeperNode;
    }

    public void setZookeeperNode(String zookeeperNode) {
        this.zookeeperNode = zookeeperNode;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
