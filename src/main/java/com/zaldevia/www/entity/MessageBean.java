/*
 * One user message with its text and a type string; order marks order messages, and any other
 * value marks system messages.
 */
package com.zaldevia.www.entity;

/**
 * 消息
 */
public class MessageBean {

    private String content; // 内容
    private String mtype; // 类型：order 订单消息，其他 系统消息

    public String getContent() {
        return content;
    }

    public String getMtype() {
        return mtype;
    }
}
