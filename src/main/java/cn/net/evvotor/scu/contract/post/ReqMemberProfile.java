/*
 * Profile request body; every field, gender included, is sent as a string.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqMemberProfile {
    public String address;
    public String birthday;
    public String gender;
    public String idCard;
    public String realName;
}
