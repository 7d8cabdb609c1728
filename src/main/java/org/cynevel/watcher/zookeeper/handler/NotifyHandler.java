/*
 * Delivers a notify node by reflection: it resolves the configured class and method, deserializes
 * the node's parameter if present, and invokes the method statically or on a fresh instance. The
 * result tells the caller whether the node is done (true) or should be retried (false). Only an
 * exception during the call, on a node flagged for retry, yields false.
 */
package org.cynevel.watcher.zookeeper.handler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.cynevel.commons.lang.ClassTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.lang.reflect.MethodTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.watcher.zookeeper.NotifyTool;
import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handlers.INotifyHandler;

public class NotifyHandler implements INotifyHandler {
    /**
     * Logs under NotifyTool's category rather than this class.
     */
    private static final Log LOG = LogFactory.getLog(NotifyTool.class);

    @Override
    public boolean handle(NotifyConfItemConf mqItemConf, NotifyNode value) {
        Method method = null;
        Object para = null;

        if (mqItemConf != null) {
            String classFullName = mqItemConf.getClassFullName();
            String methodName = mqItemConf.getMethodName();
            // The argument type is read from the node, not the item configuration; a blank value
            // selects the no-argument method, while for example java.lang.String selects
            // methodName(String).
            String argType = value.getArgType();

            Class<?> serviceClass = ClassTool.getClass(classFullName);

            // Without a serialized parameter, para stays null and the method is later invoked with
            // no arguments.
            if (null != value.getParam()) {
                para = SerializationTool.deserialize(value.getParam());
            }

            if (StringTool.isBlank(argType)) {
                method = MethodTool.getMatchingAccessibleMethod(serviceClass,
                        methodName, new Class[0]);
            } else {
                method = MethodTool.getMatchingAccessibleMethod(serviceClass,
                        methodName,
                        new Class[]{ClassTool.getClass(argType)});

            }

            // An unresolvable method is logged and reported as done, so it is not retried.
            if (method == null) {

                LOG.error("Notify,From:{0}.{1}, To:{2}.{3}, 找不到对应的方法, 参数：{4}", value.getSourceClass(), value.getSourceMethod(), classFullName, methodName, para);

                return true;
            }

            try {
                Object result;
                // Static methods get a null receiver; instance methods run on a new object from
                // newInstance, which needs an accessible no-argument constructor.
                if (Modifier.isStatic(method.getModifiers())) {
                    if (para != null) {
                        result = method.invoke(null, para);
                    } else {
                        result = method.invoke(null);
                    }
                } else {
                    if (para != null) {
                        result = method.invoke(serviceClass.newInstance(),
                                para);
                    } else {
                        result = method
                                .invoke(serviceClass.newInstance());
                    }
                }

                LOG.debug("Notify,From:{0}.{1}, To:{2}.{3}, 返回值：{4}, 参数：{5}",
                        value.getSourceClass(), value.getSourceMethod(),
                        classFullName, methodName, result, para);

            } catch (Exception ex) {
                LOG.error(ex, "Notify,From:{0}.{1}, To:{2}.{3}, 重试：{4}, 参数：{5}",
                        value.getSourceClass(), value.getSourceMethod(),
                        classFullName, methodName, value.isRetry(), para);

                // An exception from instantiation or the call returns false, asking for retry,
                // only when the node's retry flag is set; otherwise the node counts as done.
                if (!value.isRetry()) {
                    return true;
                }
                return false;
            }

        } else {
            // With no item configuration nothing is invoked and the node counts as done.
            LOG.debug("Notify,未发现消费者配置：{0}.{1}", value.getSourceClass(),
                    value.getSourceMethod());
            return true;
        }
        return true;
    }
}
