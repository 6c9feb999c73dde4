/*
 * Error reply body with a numeric code and a message.
 */
package cn.net.evvotor.scu.contract.res;

public class ResError {
    public int code;
    public String msg;
}
