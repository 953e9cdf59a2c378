/*
 * Plain mutable holder for one news entry: title, subtitle, image URL, display date and HTML body,
 * all kept as strings with getters and setters and no checks, so any field may be null until set.
 * MessageAdapter reads it to fill one list row.
 */
package com.allaria.doss2014.smartshaker.myutils;

/** One news entry as MessageActivity reads it from a node of the news API. */
public class Message {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String date;
    private String htmlString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHtmlString() {
        return htmlString;
    }

    public void setHtmlString(String htmlString) {
        this.htmlString = htmlString;
    }
}
