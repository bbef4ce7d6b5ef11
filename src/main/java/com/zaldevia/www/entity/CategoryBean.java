/*
 * One coach category with its icon and statistics event id. id is a Long so that the entry for all
 * categories can hold null.
 */
package com.zaldevia.www.entity;

/**
 * 教练品类
 */
public class CategoryBean {

    private Long id; // 品类ID（“全部”为 null）
    private String name; // 名称
    private String image; // 图标地址
    private String eventId; // 统计事件ID

    public CategoryBean() {
    }

    public CategoryBean(Long id, String name, String image, String eventId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.eventId = eventId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getEventId() {
        return eventId;
    }
}
