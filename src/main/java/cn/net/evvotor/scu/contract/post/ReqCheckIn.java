/*
 * Request body with a single qrcode string, serialized to JSON.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqCheckIn {
    public String qrcode;
}
