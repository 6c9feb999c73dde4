/*
 * Coach product entry with a float guide price and an int isfree.
 */
package cn.net.evvotor.scu.contract.res;

public class ResCoach {
    public float guidePrice;
    public int id;
    public int isfree;
    public String productName;
}
