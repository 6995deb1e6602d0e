// Stand-in for the xGetter link extractor (com.htetznaing.xgetter): one video source found on a page.
package com.htetznaing.xgetter.Model;

public class XModel {

    private String quality;
    private String url;
    private String cookie;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
