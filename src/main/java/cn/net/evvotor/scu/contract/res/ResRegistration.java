/*
 * Registration reply; isMember is a Boolean, so it is null when the key is missing.
 */
package cn.net.evvotor.scu.contract.res;

public class ResRegistration {
    public Boolean isMember;
}
