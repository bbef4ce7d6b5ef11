/*
 * Immutable name/value pair for one request parameter; the value is an untyped Object, so its
 * conversion is left to whoever consumes the pair.
 */
package com.zaldevia.www.global;

/**
 * 请求参数：名称与值（HttpUtils 把它们放进请求的 JSON 对象）
 */
public class GB_NameObjectPair {

    private String key;
    private Object obj;

    public GB_NameObjectPair(String key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }
}
