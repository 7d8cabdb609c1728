/*
 * Static facade that registers this process in ZooKeeper and exchanges notifications with the
 * other registered processes. initWatcher must run first. It reads the notifyServerConfig bean and
 * builds the prefix "dubboVersion:ip:applicationName". It registers that prefix as an ephemeral
 * child under <node>/Nodes and starts a ZookeeperWatcher on <node>/Datas in a background thread.
 * sendNotify turns a NotifyNode into JSON and writes one copy under Datas for each registered
 * process of the same Dubbo version, named with that process's prefix plus "_". handlNotify,
 * called by NotifyObserver, runs the matching consumer handlers and deletes the Datas child once
 * all of them succeed.
 */
package org.cynevel.watcher.zookeeper;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.curator.framework.api.BackgroundCallback;
import org.cynevel.commons.data.json.JsonTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.CommonBeanFactory;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.watcher.zookeeper.config.NotifyConf;
import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handler.NotifyNode;
import org.cynevel.watcher.zookeeper.handlers.IZookeeperEventHandler;

public class NotifyTool {
    private static final Log LOG = LogFactory.getLog(NotifyTool.class);

    /**
     * Set only by initWatcher; every static method that uses it throws NullPointerException if
     * called before initWatcher.
     */
    private static ZookeeperWatcher watcher = null;

    // 上一次取得的IP地址
    private static volatile InetAddress LOCAL_ADDRESS = null;

    // 本机ip
    private final static String LOCALHOST = "127.0.0.1";
    // 服务器
    private final static String ANYHOST = "0.0.0.0";
    // 分隔符
    private final static String SPLIT = ":";
    // 本地主机IP地址
    private static String localAddress;
    // 地址验证规则
    private final static Pattern IP_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3,5}$");

    // 节点前缀
    private static String nodePreFix;

    // 配置参数
    private static NotifyServerConfig config;

    // 消息消费者项配置项清单
    private static List<NotifyConfItemConf> consumerItemConfs;

    /**
     * 获取应用名称
     *
     * @return
     */
    public static String getApplicationName() {
        // config is also set only in initWatcher, so this method and getZookeeperNode need that
        // call first.
        return config.getApplicationName();
    }

    /**
     * 获取zookeeper主节点
     *
     * @return
     */
    public static String getZookeeperNode() {
        return config.getZookeeperNode();
    }

    /**
     * 获取本机地址信息
     *
     * @return
     */
    public static String getHostInfo() {
        return localAddress;
    }

    /**
     * 获取所有的节点信息,按版本划分
     *
     * @return
     * @throws Exception
     */
    public static Map<String, Map<String, String>> getVersionNodes() throws Exception {
        // Reads the registrations under <node>/Nodes, whose data is the "version:ip:application"
        // string written by initWatcher, and groups them by the third field and then by the first.
        Map<String, String> nodes = new HashMap<String, String>();
        Map<String, Map<String, String>> nodesVersion = new HashMap<String, Map<String, String>>();
        watcher.getNodes(nodes, config.getZookeeperNode() + "/Nodes", "");

        for (String node : nodes.values()) {
            // Example: "2.0:ip:order" yields outer key "order" and inner key "2.0"; since nodes is
            // a HashMap, when several hosts share that pair the one kept is whichever the
            // iteration reaches first.
            String[] nodeInfo = node.split(SPLIT);

            if (nodeInfo.length == 3) {
                if (!nodesVersion.containsKey(nodeInfo[2])) {
                    nodesVersion.put(nodeInfo[2], new HashMap<String, String>());
                }
                if (!nodesVersion.get(nodeInfo[2]).containsKey(nodeInfo[0])) {
                    nodesVersion.get(nodeInfo[2]).put(nodeInfo[0], node);
                }
            } else {
                LOG.error("非法节点:{0}", node);
            }
        }

        return nodesVersion;
    }

    /**
     * 初始化服务端相关参数
     *
     * @param zookeeperEventNotify
     */
    @SuppressWarnings("resource")
    public static void initWatcher(IZookeeperEventHandler zookeeperEventNotify) {
        config = (NotifyServerConfig) SpringTool.getBean("notifyServerConfig");

        ExecutorService executor = Executors.newFixedThreadPool(1);

        String zookNode = config.getZookeeperNode();

        String dubboVersion = CommonBeanFactory.getCommonConf().getDubboVersion();
        localAddress = getLocalAddress().getHostAddress();
        // Example: version "2.0", address text ip and application "order" give "2.0:ip:order"; a
        // colon inside any part would make getVersionNodes reject the entry as not having three
        // fields.
        nodePreFix = MessageFormat.format("{0}:{1}:{2}", dubboVersion, localAddress, config.getApplicationName());
        // Registers under /Nodes with the prefix as both the name start and the data; the data is
        // what sendNotify and getVersionNodes read back.
        NodeData node = new NodeData(zookNode + "/Nodes", nodePreFix, nodePreFix);
        ZookeeperStateListener zookeeperStateListener = new ZookeeperStateListener();
        // The watcher's prefix is nodePreFix plus "_", the same string sendNotify appends when
        // addressing this process under /Datas.
        watcher = new ZookeeperWatcher(config.getZookeeperUrl(), zookNode + "/Datas", nodePreFix + "_",
                zookeeperEventNotify, zookeeperStateListener);
        // 向watcher里添加监听node
        watcher.getNodeDatas().add(node);
        // The registration entry has to be in the list before init runs, because init creates each
        // listed entry once and shares the same list with the state listener for reconnects.
        watcher.addObserver(new NotifyObserver());
        // One pool thread runs the watcher's run, so initWatcher returns before the ZooKeeper
        // client exists; until init finishes, getNodes returns without results and sendNotify
        // writes nothing.
        executor.submit(watcher);
        // 执行完init后线程结束, 否则该线程阻止程序退出
        executor.shutdown();

        LOG.info("初始化NotifyTool成功!");
    }

    /**
     * 停止监控器服务
     */
    public static void shutdown() {
        // Closing the client ends the session, so ZooKeeper removes this process's ephemeral
        // registration and any notification nodes it created.
        watcher.shutdown();
        LOG.info("停止监控者服务成功！");
    }

    /**
     * 创建节点内容信息
     *
     * @param nodeType    通知节点类型
     * @param sourceClass 通知来源类名
     * @param sourceMethod 通知来源方法
     * @param para        通知参数
     * @param version     版本号，匹配到特定版本才能接受到消息
     * @return
     */
    public static String create(String nodeType, String sourceClass, String sourceMethod, Object para, String version,
                                boolean retry) {
        byte[] param = null;

        if (para != null) {
            // para must implement Serializable, otherwise the cast throws ClassCastException,
            // which sendNotify catches and logs.
            param = SerializationTool.serialize((Serializable) para);
        }

        NotifyNode node = new NotifyNode(nodeType, sourceClass, sourceMethod, param, version, retry);

        if (para != null) {
            // The runtime class name is what getItemConf compares exactly against configured
            // argType; a null para leaves argType "", matching items configured without one.
            node.setArgType(para.getClass().getName());
        }

        return JsonTool.toJson(node);
    }

    /**
     * 发送通知消息
     *
     * @param nodeType    通知节点类型
     * @param sourceClass 通知来源类名
     * @param sourceMethod 通知来源方法
     * @param para        通知参数
     * @param version     版本号，匹配到特定版本才能接受到消息
     * @param retry       是否需要重试
     */
    public static void sendNotify(String nodeType, String sourceClass, String sourceMethod, Object para, String version,
                                  boolean retry) {
        try {

            // Any exception from building the payload, listing registrations or creating nodes is
            // logged and not rethrown, so callers get no signal of a failed or partial send.
            String nodeData = create(nodeType, sourceClass, sourceMethod, para, version, retry);
            Map<String, String> nodes = new HashMap<String, String>();
            // Only registrations whose child name starts with this process's own Dubbo version are
            // addressed; the version argument only travels inside the payload.
            watcher.getNodes(nodes, config.getZookeeperNode() + "/Nodes", CommonBeanFactory.getCommonConf().getDubboVersion());

            // Each target, including this process when its version matches, gets its own
            // sequential child "version:ip:application_" plus a counter, and every one holds the
            // same JSON.
            for (String data : nodes.values()) {
                watcher.addNode(data + "_", nodeData);
            }

        } catch (Exception e) {
            LOG.error(e, "Notify,发送通知消息失败");
        }
    }

    /**
     * 移除通知消息节点
     *
     * @param nodeId
     */
    public static void removeNotify(String nodeId) {
        try {
            // nodeId is a child name under /Datas, and the watcher prefixes its own parent path;
            // failures, including a call before init has connected, are only logged.
            watcher.removeNode(nodeId);
        } catch (Exception e) {
            LOG.error(e, "Notify,移除通知消息节点失败");
        }
    }

    /**
     * 处理通知消息
     *
     * @param values
     */
    public static void handlNotify(Map<String, String> values) {
        // Each key is a child name under /Datas, and its value is the JSON written by sendNotify.
        for (String key : values.keySet()) {
            boolean isSuccess = true;
            NotifyNode value = JsonTool.fromJson(values.get(key), NotifyNode.class);
            // argType is "" for notifications without a parameter; it then matches the items
            // configured without argType, whose handlers call the method with no arguments.
            List<NotifyConfItemConf> mqItemConfs = getItemConf(getConsumerItemConfs(), value.getNodeType(), value.getArgType());

            // Every matching handler runs even after one fails; a handler that throws ends the
            // whole loop, leaving this key and the remaining keys undeleted.
            for (NotifyConfItemConf mqItemConf : mqItemConfs) {
                if (!mqItemConf.getHandler().handle(mqItemConf, value)) {
                    isSuccess = false;
                }
            }

            // With no matching handler isSuccess stays true, so an unhandled notification is
            // deleted as well; a false from any handler keeps the node.
            if (isSuccess) {
                removeNotify(key);
            }
        }
    }

    /**
     * 创建不持久化的节点，并添加回调
     *
     * @param nodePath
     * @param backgroundCallback
     */
    public static String createNodeWithCallback(String nodePath, BackgroundCallback backgroundCallback) throws Exception {
        return watcher.addNodeWithCallBack(nodePath, backgroundCallback);
    }

    /**
     * 获取本机地址信息
     *
     * @return
     */
    public static InetAddress getLocalAddress() {
        // 避免每次都去取地址
        if (LOCAL_ADDRESS != null) {
            return LOCAL_ADDRESS;
        }
        // A null result is not stored, so the next call searches again.
        InetAddress localAddress = getLocalAddress0();
        LOCAL_ADDRESS = localAddress;
        return localAddress;
    }

    private static boolean isValidAddress(InetAddress address) {
        if (null == address || address.isLoopbackAddress()) {
            return false;
        }

        String name = address.getHostAddress();
        return (name != null && !ANYHOST.equals(name) && !LOCALHOST.equals(name) && IP_PATTERN.matcher(name).matches());
    }

    private static InetAddress getLocalAddress0() {
        InetAddress localAddress = null;
        try {
            localAddress = InetAddress.getLocalHost();
            if (isValidAddress(localAddress)) {
                return localAddress;
            }
        } catch (Throwable e) {
            LOG.warn("Failed to retriving ip address, " + e.getMessage(), e);
        }

        try {
            // Otherwise scans every interface and returns the first valid address found; errors on
            // a single interface or address are logged and the scan continues.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            if (null != interfaces) {
                while (interfaces.hasMoreElements()) {
                    try {
                        NetworkInterface network = interfaces.nextElement();
                        Enumeration<InetAddress> addresses = network.getInetAddresses();

                        if (null != addresses) {
                            while (addresses.hasMoreElements()) {
                                try {
                                    InetAddress address = addresses.nextElement();
                                    if (isValidAddress(address)) {
                                        return address;
                                    }
                                } catch (Throwable e) {
                                    LOG.warn("Failed to retriving ip address, " + e.getMessage(), e);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        LOG.warn("Failed to retriving ip address, " + e.getMessage(), e);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.warn("Failed to retriving ip address, " + e.getMessage(), e);
        }

        LOG.error("Could not get local host ip address, will use 127.0.0.1 instead.");

        // Falls back to the getLocalHost result even though it failed validation, or to null if
        // that call threw.
        return localAddress;
    }

    /**
     * 取得通知类型对应的处理类
     *
     * @param itemConfs
     * @param notifyType
     * @param argType
     * @return
     */
    private static List<NotifyConfItemConf> getItemConf(List<NotifyConfItemConf> itemConfs, String notifyType, String argType) {
        // Keeps every item whose notify type and argType both equal the given strings exactly, in
        // configured order; several items may match one notification.
        List<NotifyConfItemConf> matchedConfs = new ArrayList<NotifyConfItemConf>();

        for (NotifyConfItemConf itemConf : itemConfs) {
            if (itemConf.getNotifyType().equals(notifyType) && itemConf.getArgType().equals(argType)) {
                matchedConfs.add(itemConf);
            }
        }

        return matchedConfs;
    }

    /**
     * 取得已配置的消费者配置项
     *
     * @return
     */
    private static List<NotifyConfItemConf> getConsumerItemConfs() {
        // The first call decides the list for the life of the class; later changes to the Spring
        // bean are not seen.
        if (consumerItemConfs != null) {
            return consumerItemConfs;
        }

        // Without a notifyConsumerConf bean the list is empty, so handlNotify deletes each
        // notification without handling it.
        if (!SpringTool.getApplicationContext().containsBeanDefinition("notifyConsumerConf")) {
            consumerItemConfs = new ArrayList<NotifyConfItemConf>();
            return consumerItemConfs;
        }

        NotifyConf notifyConsumerConf = (NotifyConf) SpringTool.getBean("notifyConsumerConf");

        if (!notifyConsumerConf.isActive()) {
            consumerItemConfs = new ArrayList<NotifyConfItemConf>();
        }

        if (consumerItemConfs == null) {
            consumerItemConfs = notifyConsumerConf.getItemConfs();
        }

        return consumerItemConfs;
    }

}
