/*
 * Carries one notification's type, source class and method, serialized parameter bytes, version
 * and retry flag. The constructor fixes all of these. argType is the only field that can change
 * later.
 */
package org.cynevel.watcher.zookeeper.handler;

/**
 * 通知消息节点内容, 以JSON存储在zookeeper中
 *
 */
public class NotifyNode {
    private String nodeType;
    private String sourceClass;
    private String sourceMethod;
    private byte[] param;
    private String argType;
    private String version;
    private boolean retry;

    public NotifyNode(String nodeType, String sourceClass, String sourceMethod, byte[] param, String version,
                      boolean retry) {
        this.nodeType = nodeType;
        this.sourceClass = sourceClass;
        this.sourceMethod = sourceMethod;
        this.param = param;
        this.version = version;
        this.retry = retry;
        // argType is not a constructor argument, so getArgType returns the empty string, not null,
        // until setArgType is called.
        argType = "";
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getSourceClass() {
        return sourceClass;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    /**
     * The array itself is returned, not a copy, so a caller that changes its bytes changes this
     * node's parameter.
     */
    public byte[] getParam() {
        return param;
    }

    public String getArgType() {
        return argType;
    }

    public void setArgType(String argType) {
        this.argType = argType;
    }

    public boolean isRetry() {
        return retry;
    }
}
