/*
 * Holds a single banner parameter value, exposed through one getter.
 */
package com.zaldevia.www.entity;

/**
 * 横幅参数
 */
public class ParamsBean {

    private String paramValue; // 参数值

    public String getParamValue() {
        return paramValue;
    }
}
