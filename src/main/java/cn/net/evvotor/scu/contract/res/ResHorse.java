/*
 * Horse entry parsed from JSON; isenable is a boolean and isdate a string.
 */
package cn.net.evvotor.scu.contract.res;

public class ResHorse {
    public String htmlUrl;
    public String id;
    public String imageurl;
    public String isdate;
    public boolean isenable;
    public String name;
}
