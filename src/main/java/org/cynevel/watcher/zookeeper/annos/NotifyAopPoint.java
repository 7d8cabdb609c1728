/*
 * Runtime method annotation naming a subscription type and whether delivery is retried
 * automatically; isRetry defaults to false when omitted.
 */
package org.cynevel.watcher.zookeeper.annos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NotifyAopPoint {

    /**
     * 订阅标识
     *
     * @return
     */
    String NotiyType();

    /**
     * 是否自动重试
     *
     * @return
     */
    boolean isRetry() default false;

}
