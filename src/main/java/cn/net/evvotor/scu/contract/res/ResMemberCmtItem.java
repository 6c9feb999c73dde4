package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * "comment": {
 * "starLevel": 4, //星级评价
 * "cmt": "嗯这个教练还不错。。。。。",   //评价文字
 * "targets": [    //评价对象
 * ]
 * }
 */


public class ResMemberCmtItem implements Serializable {
    /**
     * Nested under "comment" in ResMemberReservationGet. targets may be an empty array.
     */
    public int starLevel;
    public String cmt;
    public ArrayList<ResMemberCmtTarget> targets;
}
