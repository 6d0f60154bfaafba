/*
 * Plain holder for one game role's server and role fields. The static factory fills it from a JSON
 * object, and toString renders it as readable text.
 */
package com.zennotra.micshell.bean;

import org.json.JSONObject;

public class GameBasicRoleInfo {

    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;

    /**
     * Every field is read with optString, so a missing key yields an empty string rather than
     * null, and a numeric value such as 30 becomes the text "30".
     */
    public static GameBasicRoleInfo build(JSONObject roleObj) {
        GameBasicRoleInfo roleInfo = new GameBasicRoleInfo();
        roleInfo.serverId = roleObj.optString("server_id");
        roleInfo.serverName = roleObj.optString("server_name");
        roleInfo.roleId = roleObj.optString("role_id");
        roleInfo.roleName = roleObj.optString("role_name");
        roleInfo.roleLevel = roleObj.optString("role_level");
        return roleInfo;
    }

    @Override
    public String toString() {
        return "GameBasicRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                '}';
    }
}
