package com.renrirex.iplat4mlibrary.common.constant;

/**
 * 运行时的公共参数，由Iplat4mHelper / StartUpHelper 初始化
 */
public class Constants {
    //iPlat4M基座应用的包名
    public static String IPLAT4M = "";
    //iPlat4M基座应用的下载地址
    public static String IPLAT4M_APKURL = "";
    //设备ID
    public static String DEVICE_ID = "";
    //本应用的包名
    public static String AGENT_APP_CODE = "";
    //网络类型
    public static String NETWORK_TYPE = "";
    //mac地址
    public static String PARAMETER_MAC = "";
    //屏幕宽高
    public static String WIDTH = "";
    public static String HEIGHT = "";
    public static int WIDTH_PIXEL;
    public static int HEIGHT_PIXEL;
    //操作系统
    public static String PARAMETER_OS = "android";
    //客户端类型
    public static String PARAMETER_CLIENTTYPEID = "android";
}
