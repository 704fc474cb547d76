/*
 * Holds one role report as plain fields. Server name, role name and role id have setters only, so
 * nothing here reads them back.
 */
package com.zqhy.sdk.model;

/**
 * Stand-in for the channel's SDK (com.zqhy.sdk), which no registry serves: only what BaTuSDKPlugin calls.
 */
public class GameDataParams {
    private String mUsername;
    private String mToken;
    private int mServerid;
    private String mServername;
    private String mRole_id;
    private String mRole_name;
    private int mGame_level;
    private int mOp;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public int getServerid() {
        return mServerid;
    }

    public void setServerid(int serverid) {
        mServerid = serverid;
    }

    public void setServername(String servername) {
        mServername = servername;
    }

    public void setRole_id(String role_id) {
        mRole_id = role_id;
    }

    public void setRole_name(String role_name) {
        mRole_name = role_name;
    }

    public int getGame_level() {
        return mGame_level;
    }

    public void setGame_level(int game_level) {
        mGame_level = game_level;
    }

    public int getOp() {
        return mOp;
    }

    public void setOp(int op) {
        mOp = op;
    }
}
