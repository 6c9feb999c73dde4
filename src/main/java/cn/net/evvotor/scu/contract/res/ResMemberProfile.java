/*
 * Member profile reply; gender is an int, and realname keeps the lowercase JSON key.
 */
package cn.net.evvotor.scu.contract.res;

/**
 * "gender": 0,
 */


public class ResMemberProfile {
    public String address;
    public String avatar;
    public String birthday;
    public String clubBanner;
    public String clubName;
    public int gender;
    public String idCard;
    public String realname;

}
