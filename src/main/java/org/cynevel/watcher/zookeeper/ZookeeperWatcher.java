/*
 * Owns one Curator client that creates ephemeral nodes, lists and deletes children, and watches
 * one parent path. run calls init, which builds the client with exponential backoff and hands the
 * shared node list to the state listener. init then starts the client, creates every node in
 * nodeDatas and starts a PathChildrenCache on parent. The cache's events go, on a two-thread pool,
 * to the IZookeeperEventHandler together with the client and parent. The class extends Observable
 * so observers such as NotifyObserver can be notified, and setChanged is made public for callers
 * outside the class. shutdown tears down the cache, the client and the pool.
 */
package org.cynevel.watcher.zookeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.CloseableUtils;
import org.apache.zookeeper.CreateMode;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.watcher.zookeeper.handlers.IZookeeperEventHandler;

public class ZookeeperWatcher extends Observable implements Runnable {
    private Log log = LogFactory.getLog(getClass());
    /**
     * 连接地址
     */
    private String zookeeperUrl = "";
    /**
     * 客户端
     */
    private CuratorFramework zookeeper = null;
    /**
     * 重试最大次数
     */
    private int maxRetries = 3;
    /**
     * 开始间隔时间
     */
    private int baseSleepTimeMs = 1000;
    /**
     * 父节点
     */
    private String parent = "";
    /**
     * 锁对象
     */
    private ReentrantLock lock = null;
    /**
     * 线程池
     */
    private ExecutorService pool = null;
    /**
     * 监控客户端
     */
    private PathChildrenCache childrenCache = null;

    /**
     * Required: init calls setZookeeperWatcher on it, and the cache listener calls doEvent,
     * without a null check.
     */
    private IZookeeperEventHandler iZookeeperEventNotify;

    private ZookeeperStateListener zookeeperStateListener;

    /**
     * 节点前缀
     */
    private String prefix = "";

    public CuratorFramework getZookeeper() {
        return zookeeper;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    /**
     * Entries present when init runs are created once there and, through the shared reference,
     * restored by the state listener after reconnects.
     */
    private List<NodeData> nodeDatas = new ArrayList<NodeData>();

    /**
     * 创建属性类
     *
     * @param zookeeperUrl
     * @param nodeParent
     * @param prefix
     */
    public ZookeeperWatcher(String zookeeperUrl, String nodeParent, String prefix,
                            IZookeeperEventHandler iZookeeperEventNotify, ZookeeperStateListener zookeeperStateListener) {
        this.zookeeperUrl = zookeeperUrl;
        this.parent = nodeParent;
        this.prefix = prefix;
        this.iZookeeperEventNotify = iZookeeperEventNotify;
        this.zookeeperStateListener = zookeeperStateListener;
        lock = new ReentrantLock();
    }

    public List<NodeData> getNodeDatas() {
        return nodeDatas;
    }

    /**
     * 初始化
     *
     * @throws Exception
     */
    private void init() throws Exception {
        // Retries up to maxRetries (3) times, with sleeps starting near baseSleepTimeMs (1000 ms)
        // and growing exponentially.
        ExponentialBackoffRetry retryPolicy = new ExponentialBackoffRetry(baseSleepTimeMs, maxRetries);
        zookeeper = CuratorFrameworkFactory.newClient(zookeeperUrl, retryPolicy);
        // The listener is attached before start, so state changes from the first connection are
        // already reported.
        if (zookeeperStateListener != null) {
            zookeeperStateListener.setNodeDatas(nodeDatas); // 自己将需要注册的节点列表传给ConnectionstateListener，使其在断线重连的时候使用
            zookeeper.getConnectionStateListenable().addListener(zookeeperStateListener);
        }
        iZookeeperEventNotify.setZookeeperWatcher(this);

        // 启动zookeeper客户端
        zookeeper.start();

        // Registration happens after start; a failure here throws out of init, run logs it, and
        // the children cache is then never started.
        for (NodeData nodeData : nodeDatas) {
            addNode(nodeData.getParent(), nodeData.getPrefix(), nodeData.getData());
        }

        log.info("Zookeeper连接服务启动成功.");

        // 创建客户端监控对象
        pool = Executors.newFixedThreadPool(2);
        // true makes the cache hold node data, so events carry each child's bytes.
        childrenCache = new PathChildrenCache(zookeeper, parent, true);
        childrenCache.getListenable().addListener(new PathChildrenCacheListener() {
            @Override
            public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
                iZookeeperEventNotify.doEvent(event, zookeeper, parent);
            }
        }, pool);
        // 监听器就位后再启动, 否则初始事件可能丢失
        childrenCache.start(PathChildrenCache.StartMode.POST_INITIALIZED_EVENT);
    }

    /**
     * 线程运行
     */
    @Override
    public void run() {
        try {
            log.debug("Zookeeper.开始运行.");
            // Any failure from init is logged and swallowed; the thread then ends and the watcher
            // stays unconnected or only partly set up.
            init();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 停止监控器
     */
    public void shutdown() {
        deleteObservers(); // 移除所有观察者
        CloseableUtils.closeQuietly(childrenCache);
        zookeeper.close();
        // After this, getNodes returns nothing because zookeeper is null, while create and delete
        // calls throw NullPointerException.
        zookeeper = null;
        if (pool != null) {
            pool.shutdown();
        }
    }

    /**
     * 创建不持久化的节点
     *
     * @param nodeData
     */
    private String addNode(NodeData nodeData) throws Exception {
        // EPHEMERAL_SEQUENTIAL makes ZooKeeper append a ten-digit counter, so
        // "/app/Datas/2.0:ip:order_" becomes ".../order_0000000007"; the full path is returned,
        // and the node disappears when this session ends.
        return zookeeper.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL_SEQUENTIAL)
                .forPath(nodeData.getParent() + "/" + nodeData.getPrefix(), nodeData.getData().getBytes("UTF-8"));
    }

    /**
     * 创建不持久化的节点，并添加回调
     *
     * @param nodePath
     * @param backgroundCallback
     */
    public String addNodeWithCallBack(String nodePath, BackgroundCallback backgroundCallback) throws Exception {
        // Plain EPHEMERAL uses the exact path, so creating it twice fails; the outcome is reported
        // to the callback rather than thrown.
        return zookeeper.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                .inBackground(backgroundCallback).forPath(nodePath);
    }

    /**
     * 移除指定的节点
     *
     * @param nodeId
     */
    public void removeNode(String nodeId) throws Exception {
        // nodeId is relative to this watcher's parent; deletingChildrenIfNeeded removes any
        // children first.
        zookeeper.delete().deletingChildrenIfNeeded().forPath(parent + "/" + nodeId);
    }

    /**
     * 移除指定的节点
     *
     * @param nodeId
     */
    public void removeNode(String parent, String nodeId) throws Exception {
        zookeeper.delete().deletingChildrenIfNeeded().forPath(parent + "/" + nodeId);
    }

    /**
     * @param prefix
     * @param data
     */
    public String addNode(String prefix, String data) throws Exception {
        // Creates under this watcher's own parent; sendNotify uses it to write notifications under
        // /Datas.
        return addNode(parent, prefix, data);
    }

    /**
     * 新增一个节点
     *
     * @param parent 根节点
     * @throws Exception
     */
    private String addNode(String parent, String prefix, String data) throws Exception {
        // Both prefix and data are required; a null raises NullPointerException before any
        // ZooKeeper call.
        if (prefix != null && data != null) {
            NodeData nodeData = new NodeData(parent, prefix, data);
            return addNode(nodeData);
        } else {
            throw new NullPointerException("profix or data is null.");
        }
    }

    /**
     * 根据前缀获取指定版本节点
     *
     * @param nodes
     * @param parent
     * @throws Exception
     */
    public void getNodes(Map<String, String> nodes, String parent) throws Exception {
        // Uses this watcher's own prefix, which for NotifyTool's watcher is its registration
        // prefix plus "_".
        getNodes(nodes, parent, getPrefix());
    }

    /**
     * 根据前缀获取指定版本节点
     *
     * @param nodes
     * @param parent
     * @param prefix
     * @throws Exception
     */
    public void getNodes(Map<String, String> nodes, String parent, String prefix) throws Exception {
        // A parent of length 0 or 1, such as "/", is silently ignored, as is a call before init or
        // after shutdown.
        if (parent.length() > 1) {

            if (this.getZookeeper() == null) {
                return;
            }

            List<String> children = this.getZookeeper().getChildren().forPath(parent);
            String data = "";
            if (children != null && children.size() > 0) {
                for (String node : children) {
                    try {
                        // Only the child name is matched against prefix, and data is read only for
                        // children that match.
                        if (!node.startsWith(prefix)) {
                            continue;
                        }
                        data = new String(this.getZookeeper().getData().forPath(parent + "/" + node), "UTF-8");
                        // Children with empty data are left out; a read failure for one child is
                        // logged and the rest are still processed.
                        if (data.length() == 0) {
                            continue;
                        }
                        // Entries are added to the caller's map keyed by child name, replacing any
                        // value already under that name.
                        nodes.put(node, data);
                    } catch (Exception e) {
                        log.error(e, "获取节点内容出错：{0}", node);
                    }
                }
            }
        }
    }
}
