/*
 * Immutable pair of id and token built by createUsdkUserInfo; either value is empty when the
 * verify reply lacked it.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 聚合SDK用户：服务端验证渠道token后下发的用户id和token
 */
public class UserInfo {
    private final String mUserId;
    private final String mToken;

    public UserInfo(String userId, String token) {
        mUserId = userId;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
