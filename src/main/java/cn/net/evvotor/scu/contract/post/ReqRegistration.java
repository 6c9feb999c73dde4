/*
 * Registration request body: clubId, fid, username and password, all strings.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqRegistration {
    public String clubId;
    public String fid;
    public String password;
    public String username;
}
