/*
 * Order status with an id, name and #-less color; only the name can be changed afterwards, while
 * id and color stay as received.
 */
package com.zaldevia.www.entity;

/**
 * 订单状态
 */
public class OrderStateBean {

    private Long id; // 状态：0 待付款 1 待应答 3 已预约 5 待评价 6 已评价…
    private String name; // 名称
    private String color; // 颜色（不带 #）

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }
}
