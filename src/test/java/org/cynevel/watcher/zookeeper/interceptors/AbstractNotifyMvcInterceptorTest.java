/*
 * Tests AbstractNotifyMvcInterceptor through an anonymous subclass. Its isNeedTodo looks for
 * NotifyWebPoint, and its doIt records the annotation's NotiyType. postHandle is then called with
 * a plain method, a non-HandlerMethod handler and an annotated method. Only the annotated call is
 * expected to reach doIt.
 */
package org.cynevel.watcher.zookeeper.interceptors;

import static org.junit.Assert.assertEquals;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cynevel.watcher.zookeeper.annos.NotifyWebPoint;
import org.junit.Test;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

public class AbstractNotifyMvcInterceptorTest {
    private final List<String> done = new ArrayList<String>();

    private final AbstractNotifyMvcInterceptor interceptor = new AbstractNotifyMvcInterceptor() {
        @Override
        protected Annotation isNeedTodo(HandlerMethod handlerMethod) {
            // getMethodAnnotation returns null for a method without the annotation, and the test
            // expects that null to skip doIt.
            return handlerMethod.getMethodAnnotation(NotifyWebPoint.class);
        }

        @Override
        protected void doIt(Annotation ann, HandlerMethod handlerMethod, HttpServletRequest httpServletRequest,
                            HttpServletResponse httpServletResponse, Object handler, ModelAndView modelAndView) {
            done.add(((NotifyWebPoint) ann).NotiyType());
        }
    };

    @NotifyWebPoint(NotiyType = "saved")
    public void annotated() {
    }

    public void plain() {
    }

    @Test
    public void doItRunsOnlyForAnnotatedHandlerMethods() throws Exception {
        // Request, response and model are all null, so postHandle must not touch them on these
        // paths.
        interceptor.postHandle(null, null, new HandlerMethod(this, "plain"), null);
        // A String handler is not a HandlerMethod and is expected to be ignored before isNeedTodo
        // is consulted.
        interceptor.postHandle(null, null, "not a handler method", null);
        interceptor.postHandle(null, null, new HandlerMethod(this, "annotated"), null);

        // A list holding exactly "saved" shows doIt ran once, only for the annotated method.
        assertEquals(Collections.singletonList("saved"), done);
    }
}
