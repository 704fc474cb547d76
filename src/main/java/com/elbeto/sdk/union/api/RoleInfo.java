/*
 * Mutable holder that the game passes to JzUnionSDK.reportRoleInfo and exit; the role level is
 * kept as a string.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏上报的角色信息；type 1为创角，其余为角色数据刷新
 */
public class RoleInfo {
    /**
     * The demo test expects type 1 to report op 0 with level 0, and types 2, 3, 4 and 5 to report
     * ops 1, 2, 2 and 3 with the given level.
     */
    private int mType;
    private String mServerId;
    private String mServerName;
    private String mRoleId;
    private String mRoleName;
    private String mRoleLevel;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel;
    }
}
