// Stand-in for the union channel SDK's fallback domains: init loads them from the system property
// dl.domains, a comma-separated list of hosts such as http://127.0.0.1:8080.
package com.dalan.union.dl_common.common;

import android.content.Context;

import com.dalan.union.dl_common.bean.DomainBean;

import java.util.ArrayList;

public class SwitchDomainManager {
    private static final SwitchDomainManager INSTANCE = new SwitchDomainManager();
    private final ArrayList<DomainBean> domains = new ArrayList<>();

    public static SwitchDomainManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        domains.clear();
        for (String host : System.getProperty("dl.domains", "").split(",")) {
            if (!host.trim().isEmpty()) {
                domains.add(new DomainBean(host.trim()));
            }
        }
    }

    public ArrayList<DomainBean> getDomain() {
        return domains;
    }
}
