package cn.net.evvotor.scu.contract.res;

/**
 * vacationIsNull = true;
 {
 "startTime": "2017-03-15",
 "endTime": "2017-04-19",
 }

 vacationIsNull = false;
 {
 "startTime": null,
 "endTime": null,
 }
 */


public class ResMemberVacation {
    /**
     * Both fields are null when no vacation is set, as in the second sample.
     */
    public String startTime;
    public String endTime;

}
