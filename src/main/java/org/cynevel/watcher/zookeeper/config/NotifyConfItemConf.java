/*
 * Describes one notification target: the class and method to call, the argument type and attribute
 * name, its notify type, a version string, and the handler that processes nodes for it.
 */
package org.cynevel.watcher.zookeeper.config;

import org.cynevel.watcher.zookeeper.handlers.INotifyHandler;

public class NotifyConfItemConf {
    private String classFullName;
    private String methodName;
    private String argType;
    private String attributeName;
    private String notifyType;
    private String dubboVersion;
    /**
     * Handler that processes nodes matching this item; NotifyHandler is one implementation.
     */
    private INotifyHandler handler;

    public NotifyConfItemConf() {
        // The argument type starts as an empty string rather than null.
        argType = "";
    }

    public String getArgType() {
        return argType;
    }

    public void setArgType(String p_argType) {
        argType = p_argType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String p_attributeName) {
        attributeName = p_attributeName;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String p_classFullName) {
        classFullName = p_classFullName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String p_methodName) {
        methodName = p_methodName;
    }

    @Override
    public String toString() {
        // Lists only class, method, argument type and attribute name; notify type, version and
        // handler are left out.
        return "NotifyConf [classFullName=" + classFullName + ", methodName=" + methodName + ", argType=" + argType + ", attributeName=" + attributeName + "]";
    }

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public INotifyHandler getHandler() {
        return handler;
    }

    public void setHandler(INotifyHandler handler) {
        this.handler = handler;
    }

}
