package com.renrirex.sgrydt.utils;

public class NSUInteger {

    /**
     * 待洗车
     */
    public static final int WashingRecordsStatusWaitingWash = 1;
    public static final int WashingRecordsStatusReceiveing = 0;
    public static final int WashingRecordsStatusWaitingDelivery = 2;
    public static final int WashingRecordsStatusWaitingSigning = 3;
    public static final int WashingRecordsStatusAlreadyReceive = 7;
    public static final int WashingRecordsStatusWaitingReceive = 6;
    public static final int WashingRecordsStatusSigning = 4;
    public static final int WashingRecordsStatusTimeou = 5;
    public static final int WashingRecordsStatusNone = 8;
}
