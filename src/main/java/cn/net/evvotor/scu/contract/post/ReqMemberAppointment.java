/*
 * Request body with horseid and lessonid strings, sent as JSON.
 */
package cn.net.evvotor.scu.contract.post;

/**
 *
 "horseid": "3",
 "lessonid": "362B54DB-78AE-49A9-BDF6-25C7E6B5DC93"
 *
 */

public class ReqMemberAppointment {
    public String horseid;
    public String lessonid;
}
