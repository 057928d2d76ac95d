/*
 * A mutable record with a getter and setter for each value. The full constructor stores its
 * arguments as given, without checks, and the empty one leaves everything unset so the setters can
 * fill it.
 */
package com.zalbevik.qrcodebarcode.bean;

/**
 * One stored scan: the SCAN_RESULT row that ScanResultDao reads and binds.
 */
public class ScanResult {

    /**
     * Boxed, so it can hold null, unlike timestamp, which is a primitive long and reads 0 when
     * never set.
     */
    private Long id;
    private String type;
    private String path;
    private long timestamp;
    private String text;

    public ScanResult(Long id, String type, String path, long timestamp, String text) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.timestamp = timestamp;
        this.text = text;
    }

    public ScanResult() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
