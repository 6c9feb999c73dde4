/*
 * Application subclass that starts the app's SDKs and singletons once per process in onCreate, in
 * this order: analytics, the HTTP layer, the account controller, the chat kit and then push. The
 * order matters because jPushInit reads the login state from AccountController, so that controller
 * must be initialised first. The chat controller starts only if the chat kit accepts its options.
 */
package cn.net.evvotor.scu;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.controller.AccountController;
import cn.net.evvotor.scu.controller.MessageController;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.utils.CommonUtils;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.umeng.analytics.MobclickAgent;

public class SCUApp extends MultiDexApplication{

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化友盟统计
        UMENGInit();
        // 初始化简单基本接口
        APIBase.initAPI(this);
        // 初始化账户管理控件
        AccountController.getInstance().init(this);
        // 初始化EaseUI，
        initEaseUI();
        // 初始化极光
        jPushInit();
    }


    /**
     * MessageController.init runs only when EaseUI init returns true, so a failed kit init leaves
     * the chat controller uninitialised.
     */
    private void initEaseUI(){
        // 环信插件配置选项
        EMOptions options = new EMOptions();
        // 收到好友邀请自动同意
        options.setAcceptInvitationAlways(true);
        // 收到群邀请自动同意
        options.setAutoAcceptGroupInvitation(true);
        // EaseUI Kit初始化
        if(EaseUI.getInstance().init(this, options)) {
            // 初始化聊天管理控件
            MessageController.getInstance().init(this);
        }

    }

    /**
     *  初始化极光推送
     */
    private void jPushInit(){
        // 关闭debug模式
        JPushInterface.setDebugMode(false);
        // 初始化极光推送
        JPushInterface.init(this);
        //如果appkey不同了，则清除保存的别名标识并保存新的appkey
        String appKey = CommonUtils.getApplicationMetaDataValue(this, "JPUSH_APPKEY");
        // A missing or empty manifest meta-data value skips the key bookkeeping entirely and
        // leaves the stored key and alias flag untouched.
        if(!TextUtils.isEmpty(appKey)){
            SCUAppSharePreference sp = new SCUAppSharePreference(this);
            String lastAppKey = sp.jPushAppKey();
            //如果存入sp的key，等于当期apk中配的，则不用修改存入的appkey
            if(!appKey.equals(lastAppKey)){
                // On the first run the stored key is the empty default, so any non-empty key
                // counts as changed. The flag is cleared only for a logged-in user whose flag is
                // set, so stored state no longer marks an alias as set under the new key.
                if(AccountController.getInstance().isLogin() && sp.isJPushSetAlias()){
                    sp.jPushSetAlias(false);
                }
                sp.saveJPushAppKey(appKey);
            }
        }
        // Runs on every launch whatever the key check found: a logged-in user gets an alias set,
        // otherwise any alias is deleted.
        if(AccountController.getInstance().isLogin()){
            JPushProcess.setAlias(this);
        }else{
            JPushProcess.deleteAlias(this);
        }
    }

    /**
     * 初始化友盟统计
     */
    private void UMENGInit(){
        // 关闭调试模式
        MobclickAgent.setDebugMode(false);
        //友盟开启 捕获错误监听
        MobclickAgent.setCatchUncaughtExceptions(true);
        // 关闭Activity页面自动统计
        MobclickAgent.openActivityDurationTrack(false);
        // 设置普通统计场景
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
