/*
 * Spring MVC interceptor base that, after a controller method runs, lets subclasses pick a marker
 * annotation and act on it.
 */
package org.cynevel.watcher.zookeeper.interceptors;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public abstract class AbstractNotifyMvcInterceptor extends HandlerInterceptorAdapter {

    @Override
    public void postHandle(
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            Object handler, ModelAndView modelAndView)
            throws Exception {
        // Handlers that are not controller methods are skipped.
        if (!(handler instanceof HandlerMethod)) {
            return;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;

        // A null annotation means the method is not of interest and nothing further runs.
        Annotation ann = isNeedTodo(handlerMethod);
        if (ann == null) {
            return;
        }

        doIt(ann, handlerMethod, httpServletRequest, httpServletResponse, handler, modelAndView);

    }

    /**
     * Returns the triggering annotation for this method, or null to skip it.
     */
    protected abstract Annotation isNeedTodo(HandlerMethod handlerMethod);

    /**
     * Receives the found annotation plus everything postHandle was given.
     */
    protected abstract void doIt(Annotation ann, HandlerMethod handlerMethod, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, ModelAndView modelAndView);


}
