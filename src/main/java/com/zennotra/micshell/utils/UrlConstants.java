/*
 * Builds the server endpoint URLs from the host in `DomainConfigUtil`, falling back to a default
 * host when that value is empty.
 */
package com.zennotra.micshell.utils;

import android.text.TextUtils;

import com.dlhm.union.b_common.domain_config.DomainConfigUtil;

public class UrlConstants {

    /**
     * This is evaluated once, when the class initializes, so a host configured later is not picked
     * up by these constants.
     */
    private static final String ZEUS_HOST =
            TextUtils.isEmpty(DomainConfigUtil.getInstance().getZeus()) ?
                    "https://api-host.example" : DomainConfigUtil.getInstance().getZeus();

    // 获取游戏链接
    public static final String GET_H5_GAME_NAME =
            ZEUS_HOST + "/v1/getGameUrl";

    // 多域名返回
    public static final String MULTIPLE_DOMAIN =
            ZEUS_HOST + "/v1/multipleDomain";

    // 返回是否使用X5内核
    public static final String GET_USE_X5_MOBILE =
            ZEUS_HOST + "/v1/game/mobileModel";

    // 获取TXD本地包资源的版本信息
    public static final String TXD_VERSION = "https://cdn-host.example/txd/txd_dapu/assets/update/oldFileVersion.json";
}
