package cn.net.evvotor.scu.contract.res;

/**
 *
 * {
     //二维码图片地址：（varchar）
     "qrcode": "http://...../.jpg",
     //课程名字(varchar)
     "courseName": "Personal Training",
     //头像url(varchar)
     "trainerAvatar": "http://image.com/aaa.png",
     //剩余课时(int)
     "current": 16,
     //总课时(int)
     "total": 24
   }
 */


public class ResPTQRCode {

    public String qrcode;
    public String trainer;
    public String courseName;
    public String trainerAvatar;
    /**
     * current counts remaining sessions out of total; for example, 16 of 24 leaves 8 used.
     */
    public int current;
    public int total;
}
