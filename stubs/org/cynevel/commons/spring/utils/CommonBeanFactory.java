// Stand-in for the maker's own org.cynevel.commons library (not served by any registry).
package org.cynevel.commons.spring.utils;

public class CommonBeanFactory {
    public static CommonConf getCommonConf() {
        return (CommonConf) SpringTool.getBean("commonConf");
    }
}
