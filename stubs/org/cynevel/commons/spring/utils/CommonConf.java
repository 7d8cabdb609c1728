// Stand-in for the maker's own org.cynevel.commons library (not served by any registry): the
// caller's common configuration, declared as the bean "commonConf".
package org.cynevel.commons.spring.utils;

public class CommonConf {
    private String dubboVersion;

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }
}
