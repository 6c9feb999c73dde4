/*
 * Response model for a training report, holding plan and course details, the trainer's comment,
 * per-item results and the member's comment.
 */
package cn.net.evvotor.scu.contract.res;

import java.util.ArrayList;

public class ResTrainingReport {
    public String planName;
    public String startTime;
    public String planBanner;
    public String planDesc;
    public int courseDuration;
    public String courseName;
    public String ptComment;
    public ArrayList<ResTrainingReportItem> trainingReport;
    public ResMemberCmtItem memberCmt;
}
