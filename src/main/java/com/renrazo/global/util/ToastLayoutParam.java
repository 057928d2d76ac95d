/*
 * Immutable holder of a toast's duration, gravity and x/y offsets. The values are stored as given,
 * with no range checks.
 */
package com.renrazo.global.util;

/**
 * Duration, gravity and offsets for a toast shown by ToastUtil.
 */
public class ToastLayoutParam {

    private int duration;
    private int gravity;
    private int xOffset;
    private int yOffset;

    /**
     * The offsets are used together with gravity.
     */
    public ToastLayoutParam(int duration, int gravity, int xOffset, int yOffset) {
        this.duration = duration;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public int getDuration() {
        return duration;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }
}
