/*
 * Typed getters and setters over one private SharedPreferences file. It holds the serialized login
 * info, a database version, the push alias flag and key, and the system-message unread count and
 * latest text. Each instance opens one editor in its constructor and every setter commits
 * synchronously, so a value is on disk once its setter returns.
 */
package cn.net.evvotor.scu.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SCUAppSharePreference {
    private SharedPreferences utils;
    private SharedPreferences.Editor editor;
    private static final String ShareName = "SCUApp_Share";

    public SCUAppSharePreference(Context context){
        this.utils = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
        // All setters of this instance share this editor; since each one commits at once, no
        // pending edits carry over between calls.
        this.editor = this.utils.edit();
    }

    public String getLoginInfo(){
        return utils.getString("loginInfo", "");
    }

    public void setLoginInfo(String loginInfo){
        editor.putString("loginInfo", loginInfo);
        editor.commit();
    }

    public int getDBVersion(){
        // Defaults to 1 when nothing was stored, so a fresh install reads version 1.
        return utils.getInt("DBVersion", 1);
    }

    public void setDBVersion(int DBVersion){
        editor.putInt("DBVersion", DBVersion);
        editor.commit();
    }

    public boolean isJPushSetAlias(){ return utils.getBoolean("jPushSetAlias", false); }

    public void jPushSetAlias(boolean isSet){
        editor.putBoolean("jPushSetAlias", isSet).commit();
    }

    public String jPushAppKey(){
        return utils.getString("jPushAppKey", "");
    }

    public void saveJPushAppKey(String appKey){
        editor.putString("jPushAppKey", appKey).commit();
    }

    public void saveUnreadSysMsgCount(int count){
        editor.putInt("unreadSysMsgCount", count).commit();
    }

    public int unreadSysMsgCount(){
        return utils.getInt("unreadSysMsgCount", 0);
    }

    public void saveLatestSysMsg(String msgContent){
        editor.putString("latestSysMsg", msgContent).commit();
    }

    public String latestSysMsg(){
        return utils.getString("latestSysMsg", "");
    }
}
