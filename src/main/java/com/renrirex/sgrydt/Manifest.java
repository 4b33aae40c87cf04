/*
 * Exposes the app's custom push-info permission name as a string constant.
 */
package com.renrirex.sgrydt;

public final class Manifest {
  public static final class permission {
    public static final String sgrydt="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.renrirex.sgrydt";
  }
}
