/*
 * Holds whether notification is enabled and the list of per-method item configurations.
 */
package org.cynevel.watcher.zookeeper.config;

import java.util.List;

/**
 * 触发方法的配置文件
 *
 */
public class NotifyConf {
    private boolean active;
    private List<NotifyConfItemConf> itemConfs;

    /**
     * New configurations start active, so notification stays on unless setActive(false) is called;
     * the item list stays null until set.
     */
    public NotifyConf() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<NotifyConfItemConf> getItemConfs() {
        return itemConfs;
    }

    public void setItemConfs(List<NotifyConfItemConf> mqItemConfs) {
        this.itemConfs = mqItemConfs;
    }
}
