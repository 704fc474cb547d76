/*
 * Plain mutable holder passed from the game to JzUnionSDK.pay and createPayInfoJson; it does no
 * validation, so any field may be null.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏的支付信息；serverPayData是聚合服务端下单后下发的支付数据（JSON，含money、attach、sign）
 */
public class PayInfo {
    /**
     * The demo test expects money to be parsed as a number ("6.5" becomes 6.5f), attach to become
     * the trade number and sign to be passed on. It expects an empty string to fail the pay.
     */
    private String mServerPayData;
    private String mProductName;
    private String mServerId;
    private String mServerName;
    /**
     * The demo test expects a roleName set here to replace the reported role's name, and a
     * non-numeric serverId such as "s1" to be sent as 0.
     */
    private String mRoleId;
    private String mRoleName;

    public String getServerPayData() {
        return mServerPayData;
    }

    public void setServerPayData(String serverPayData) {
        mServerPayData = serverPayData;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        mProductName = productName;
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
}
