/*
 * Request body with an int count and a position string.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqLessonReservation {
    public int count;
    public String position;
}
