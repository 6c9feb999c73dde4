/*
 * One reception visit with a check-in time, a check-out time and a name.
 */
package cn.net.evvotor.scu.contract.res;

public class ResMemberReception {

    public String checkInTime;
    public String checkOutTime;
    public String name;
}
