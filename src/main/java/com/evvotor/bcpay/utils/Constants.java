/*
 * Holds the WeChat app id constant used by the payment code.
 */
package com.evvotor.bcpay.utils;


public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
