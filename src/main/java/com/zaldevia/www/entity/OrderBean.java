/*
 * One order with its state, price, payment method, booked time, QR content and remark. It also
 * nests the course, the coach, and the user's own comment and impressions.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 订单
 */
public class OrderBean {

    private String orderNo; // 订单号
    private long createTime; // 下单时间（毫秒）
    private OrderStateBean orderState; // 订单状态
    private Double totalFee; // 总价
    /**
     * payType is the only field with a setter, so the payment choice can be changed on the object
     * in code.
     */
    private int payType; // 支付方式：1 支付宝 / 2 微信
    /**
     * courseTime is kept as text in yyyy-MM-dd HH:mm:ss form, unlike createTime, which is in
     * milliseconds.
     */
    private String courseTime; // 预约时间 yyyy-MM-dd HH:mm:ss
    private String qr; // 二维码内容
    private String remark; // 备注
    private CourseBean course; // 课程
    private UserBean coach; // 教练
    private OrderCommentBean comment; // 我的评价
    private List<OrderImpressionBean> imps; // 我给的印象

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public OrderStateBean getOrderState() {
        return orderState;
    }

    public Double getTotalFee() {
        return totalFee;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public String getQr() {
        return qr;
    }

    public String getRemark() {
        return remark;
    }

    public CourseBean getCourse() {
        return course;
    }

    public UserBean getCoach() {
        return coach;
    }

    public OrderCommentBean getComment() {
        return comment;
    }

    public List<OrderImpressionBean> getImps() {
        return imps;
    }
}
