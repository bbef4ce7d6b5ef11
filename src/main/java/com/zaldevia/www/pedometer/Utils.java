package com.zaldevia.www.pedometer;

/**
 * 计步器的公共设置：是否语音播报。
 */
public class Utils {
    private static Utils instance;
    private boolean mSpeak;

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void setSpeak(boolean speak) {
        mSpeak = speak;
    }

    public boolean isSpeakingEnabled() {
        return mSpeak;
    }
}
