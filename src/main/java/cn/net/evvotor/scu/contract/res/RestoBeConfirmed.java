/*
 * Serializable response model for a reservation awaiting confirmation, with its course, trainer,
 * time and club.
 */
package cn.net.evvotor.scu.contract.res;

import java.io.Serializable;

public class RestoBeConfirmed implements Serializable {
   public int reservationId;
   public String courseName;
   public String courseBanner;
   public String trainer;
   public String trainingTime;
   public String clubId;
}
