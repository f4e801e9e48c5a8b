/*
 * Holds one stored link entry as four strings: an id, a number, an alias and the link itself.
 */
package com.solsadex.ic.model;

public class MyUrl {
    String urlId;
    String urlNumber;
    String alias;

    public String getUrlId() {
        return urlId;
    }

    public void setUrlNumber(String urlNumber) {
        this.urlNumber = urlNumber;
    }

    public String getAlias() {
        return alias;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public String getUrl() {
        return url;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared after the accessors that use it; field position in Java does not affect those
     * methods.
     */
    String url;

    @Override
    public String toString() {
        // toString puts urlNumber first, ahead of urlId, unlike the declaration order.
        return "MyUrl{" +
                "urlNumber='" + urlNumber + '\'' +
                ", urlId='" + urlId + '\'' +
                ", alias='" + alias + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
