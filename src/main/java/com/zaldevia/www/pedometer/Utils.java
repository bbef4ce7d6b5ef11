/*
 * getInstance lazily creates one shared instance under the class lock; setSpeak stores nothing.
 */
package com.zaldevia.www.pedometer;

/**
 * 计步器的公共设置：是否语音播报（本应用不播报，设置不保存）。
 */
public class Utils {
    private static Utils instance;

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void setSpeak(boolean speak) {
    }
}
