// Stand-in for the union channel SDK's domain config: the API host comes from the system property
// dl.zeus.host, empty when unset.
package com.dlhm.union.b_common.domain_config;

public class DomainConfigUtil {
    private static final DomainConfigUtil INSTANCE = new DomainConfigUtil();

    public static DomainConfigUtil getInstance() {
        return INSTANCE;
    }

    public String getZeus() {
        return System.getProperty("dl.zeus.host", "");
    }
}
