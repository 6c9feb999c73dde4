/*
 * One seat position with a tag and an int state code.
 */
package cn.net.evvotor.scu.contract.res;

public class ResSeat {
    public int state;
    public String tag;
}
