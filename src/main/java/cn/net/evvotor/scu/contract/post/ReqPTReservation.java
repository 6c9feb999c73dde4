/*
 * Request body with startTime and remindTime strings in the documented format.
 */
package cn.net.evvotor.scu.contract.post;

/**
 * {
 * "startTime": "2017-05-10 08:00",
 * "remindTime": "2017-05-10 08:00"
 * }
 */

public class ReqPTReservation {
    public String startTime;
    public String remindTime;
}
