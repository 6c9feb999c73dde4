package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

/**
 {
     "accountId": "EA6ED959-0A25-4649-A2EA-A30FC7E65358",
     "avatar": "http://image.com/123.png",
     "level": "高级教练",
     "introduction": "不好啊哼",
     "tag": "胸推,背锻",
     "specialty": ""
 }
 */


public class ResPTTrainerProfile implements Serializable {
    public String accountId;
    public String avatar;
    public String introduction;
    public String level;
    public String name;
    /**
     * Read from the key "sex", not "gender" as in the other responses.
     */
    public int sex;
    public String specialty;
    public String tag;
    public String tel;
}
