/*
 * A member's sales contact details, Serializable; gender is an int and every other field is a
 * string.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class ResMemberSale implements Serializable {
    public String accountId;
    public String avatar;
    public String brand;
    public String club;
    public int gender;
    public String sale;
    public String tel;
}
