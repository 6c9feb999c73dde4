/*
 * Request body carrying the old password and the new one.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqMemberPassword {
    public String oldPassword;
    public String password;
}
