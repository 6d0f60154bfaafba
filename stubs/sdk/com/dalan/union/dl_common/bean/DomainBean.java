// Stand-in for the union channel SDK's fallback domain entry.
package com.dalan.union.dl_common.bean;

public class DomainBean {
    private final String url;

    public DomainBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
