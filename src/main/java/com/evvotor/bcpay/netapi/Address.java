/*
 * Endpoint URLs are joined to a base address, taken from the bcpay.base system property or a fixed
 * default, once at class load, so later changes to BASS_ADDRESS never reach them.
 */
package com.evvotor.bcpay.netapi;

public class Address {
    public static String BASS_ADDRESS = System.getProperty("bcpay.base", "https://203.0.113.10:18889/");
    public static String reqAlipayPayStr = BASS_ADDRESS + "CommonData/v2/zfb/scu/beforepay";
    public static String verifyAplipaySyncResult = BASS_ADDRESS + "CommonData/v2/zfb/scu/paidsign";
    public static String reqWxpayPayStr = BASS_ADDRESS + "CommonData/BeforePaySignWX";
    public static String getPayMethods = BASS_ADDRESS + "CommonData/GetAppPayType";

}
