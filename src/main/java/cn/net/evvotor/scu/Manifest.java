/*
 * Exposes one custom permission name as a nested string constant.
 */
package cn.net.evvotor.scu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.evvotor.scu.permission.JPUSH_MESSAGE";
  }
}
