package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/**
 * [
 {
 "id": "AC63FBB7-3AD7-4602-B0AC-ED3A8BEEDCD8",
 "avatar": "http://image.com/aaa.png",
 "gender": 1, //男 0 女 1
 "level": "高级教练"
 }
 ]
 */


public class ResPTTrainer implements  Serializable{
    public String avatar;
    public int gender;
    public String id;
    public String level;
    /**
     * name is not in the sample above and stays null when absent.
     */
    public String name;
}
