package com.renrirex.sgrydt.bean;

import java.util.List;

/**
 * 访客详情
 */
public class VisitorsDetailsInfo {
    private String visitorName;
    private String visitorContactNum;
    private String visitorIdNum;
    private String visitorContactUnit;
    private String visitStartDate;
    private String visitEndDate;
    private String visitReason;
    private String remindText;
    private int confirmStatus;//1.同意 2.已完成 3.已过期 4.已拒绝
    private List<VisitorListBean> visitorList;
    private List<VisitCarListBean> visitCarList;

    public String getVisitorName() {
        return visitorName;
    }

    public String getVisitorContactNum() {
        return visitorContactNum;
    }

    public String getVisitorIdNum() {
        return visitorIdNum;
    }

    public String getVisitorContactUnit() {
        return visitorContactUnit;
    }

    public String getVisitStartDate() {
        return visitStartDate;
    }

    public String getVisitEndDate() {
        return visitEndDate;
    }

    public String getVisitReason() {
        return visitReason;
    }

    public String getRemindText() {
        return remindText;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public List<VisitorListBean> getVisitorList() {
        return visitorList;
    }

    public List<VisitCarListBean> getVisitCarList() {
        return visitCarList;
    }

    /**
     * A visitor travelling with the main visitor.
     */
    public static class VisitorListBean {
        private String visitorName;//姓名
        private String visitorIdNum;//身份证号
        private String visitorContactNum;//联系方式

        public String getVisitorName() {
            return visitorName;
        }

        public String getVisitorIdNum() {
            return visitorIdNum;
        }

        public String getVisitorContactNum() {
            return visitorContactNum;
        }
    }

    /**
     * A car of the visit.
     */
    public static class VisitCarListBean {
        private String plateNum;//车牌号
        private String trademark;//品牌
        private String plateColor;//颜色
        private String carOwner;//车主

        public String getPlateNum() {
            return plateNum;
        }

        public String getTrademark() {
            return trademark;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public String getCarOwner() {
            return carOwner;
        }
    }
}
