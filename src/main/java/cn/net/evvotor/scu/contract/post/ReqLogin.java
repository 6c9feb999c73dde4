/*
 * Login request body with username and password fields, sent as JSON.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqLogin {
    public String password;
    public String username;
}
