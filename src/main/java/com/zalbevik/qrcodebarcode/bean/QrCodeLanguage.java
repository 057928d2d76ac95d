/*
 * A plain holder. Its name and link are fixed at construction and have no setters, so only the
 * selected flag can change afterwards, and that flag starts false because the constructor leaves
 * it unset.
 */
package com.zalbevik.qrcodebarcode.bean;

/**
 * A country/language choice for product search: its name, its search link and whether it is chosen.
 */
public class QrCodeLanguage {

    private String name;
    private String link;
    private boolean selected;

    public QrCodeLanguage(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
