/*
 * Request body holding the mobile number; APISmsCode fills and POSTs it.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqSmsCode {
    public String mobile;

}
