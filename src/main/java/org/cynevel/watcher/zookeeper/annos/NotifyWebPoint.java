/*
 * Runtime method annotation for web-layer handlers, carrying a notify type, a retry flag
 * defaulting to false, and an optional parameter name.
 */
package org.cynevel.watcher.zookeeper.annos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * web层自动存储request 记录是在那个接口触发的业务数据变化
 * 
 * 
 */
@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NotifyWebPoint {

	String NotiyType();

	boolean isRetry() default false;

	String parameterName() default "";

}
