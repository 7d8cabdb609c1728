/*
 * Restores ephemeral registrations after a ZooKeeper reconnect. ZookeeperWatcher.init passes in
 * its nodeDatas list by reference and registers this listener before starting the client. On
 * RECONNECTED, each listed entry whose parent is gone, or whose parent has no child starting with
 * its prefix, is created again as an ephemeral sequential node. Other states are only logged.
 */
package org.cynevel.watcher.zookeeper;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.zookeeper.CreateMode;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

public class ZookeeperStateListener implements ConnectionStateListener {
    private Log LOG = LogFactory.getLog(this.getClass());

    /**
     * Null until setNodeDatas runs; while it is null, reconnects restore nothing.
     */
    List<NodeData> nodeDatas = null;

    public void setNodeDatas(List<NodeData> nodeDatas) {
        this.nodeDatas = nodeDatas;
    }

    @Override
    public void stateChanged(CuratorFramework curatorFramework, ConnectionState connectionState) {
        LOG.info("connectionState:{0}", connectionState);
        if (connectionState == ConnectionState.RECONNECTED)// 网络中断之后重新连接zk，查看是否所需的节点
        {
            try {
                // Repeats the wait until the client reports connected, with no limit on attempts.
                while (!curatorFramework.getZookeeperClient().blockUntilConnectedOrTimedOut()) {
                }

                LOG.info("nodeDatas:{0}", nodeDatas);
                if (nodeDatas != null) {
                    // Only entries in this shared list come back; notification nodes made through
                    // ZookeeperWatcher.addNode(String, String) are never added to it.
                    for (NodeData node : nodeDatas) {
                        // 注册节点带顺序号, 以前缀判断是否还在
                        if (curatorFramework.checkExists().forPath(node.getParent()) == null || curatorFramework.getChildren()
                                .forPath(node.getParent()).stream().noneMatch(child -> child.startsWith(node.getPrefix()))) {
                            LOG.info("重新注册节点:{0}",
                                    curatorFramework.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL_SEQUENTIAL)
                                            .forPath(node.getParent() + "/" + node.getPrefix(), node.getData().getBytes("UTF-8")));
                        }
                    }
                }
            } catch (InterruptedException e) {
                LOG.error(e, "重新注册节点失败");
            } catch (Exception e) {
                LOG.error(e, "重新注册节点失败");
            }
        }
    }
}
