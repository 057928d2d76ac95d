package com.zalbevik.qrcodebarcode.analytics;

/**
 * An analytics event name with one value, a number or a text.
 */
public class AnalyticsEvent {

    private final String name;
    private final Object value;

    public AnalyticsEvent(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public AnalyticsEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
