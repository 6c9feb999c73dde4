/*
 * One club within a group, identified by id and name.
 */
package cn.net.evvotor.scu.contract.res;

public class ResClubItem {
    public String id;
    public String name;
}
