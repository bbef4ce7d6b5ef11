/*
 * Pairs an impression name with how many times it was given; count is an Integer and may be null.
 */
package com.zaldevia.www.entity;

/**
 * 标签对象
 */
public class CoachImpRelBean {
    private Integer count;
    private String impName;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getImpName() {
        return impName;
    }

    public void setImpName(String impName) {
        this.impName = impName;
    }
}
