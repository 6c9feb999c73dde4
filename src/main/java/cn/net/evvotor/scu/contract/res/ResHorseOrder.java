/*
 * Horse order summary; payState is an int and total a float, so missing keys parse as zero.
 */
package cn.net.evvotor.scu.contract.res;

public class ResHorseOrder {
    public String areaName;
    public String horseName;
    public String imageUrl;
    public String lessonBeginTime;
    public String lessonEndTime;
    public String orderId;
    public int payState;
    public String productName;
    public float total;
    public String Text;
}
