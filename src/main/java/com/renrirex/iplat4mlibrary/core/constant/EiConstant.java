package com.renrirex.iplat4mlibrary.core.constant;

/**
 * EiInfo中约定的数据块名称
 */
public class EiConstant {
    //查询条件块
    public static String queryBlock = "query";
    //结果块
    public static String resultBlock = "result";
}
