/*
 * Read-only coach impression tag carrying an id, a display name and a color string kept without
 * its leading #.
 */
package com.zaldevia.www.entity;

/**
 * 教练印象
 */
public class OrderImpressionBean {

    private Long id; // 印象ID
    private String name; // 名称
    private String color; // 颜色（不带 #）

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
