/*
 * Immutable holder of a parent path, a node-name prefix and a data string: the constructor sets
 * all three, only getters read them, and nothing checks for null.
 */
package org.cynevel.watcher.zookeeper;

/**
 * 需要注册的节点: 父节点、节点前缀和节点内容
 *
 */
public class NodeData {
    private String parent;
    private String prefix;
    private String data;

    public NodeData(String parent, String prefix, String data) {
        this.parent = parent;
        this.prefix = prefix;
        this.data = data;
    }

    public String getParent() {
        return parent;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getData() {
        return data;
    }
}
