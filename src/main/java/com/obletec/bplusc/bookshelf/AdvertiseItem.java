package com.obletec.bplusc.bookshelf;

/**
 * One message of the advert strip: a push record or a recommendation from the server. Unread
 * messages (read state 0) sort before read ones (-1).
 */
class AdvertiseItem implements Comparable
{
    private String contentId;
    private String contentType;
    private String msgId;
    private String recommendType;
    private String title;
    private String summary;
    private String imageUrl;
    private String fallbackImageUrl;
    private String uesUrl;
    private String displayType;
    /**
     * 0 means unread and -1 means read; the parser sets 0 on every server message.
     */
    private int readState;

    /**
     * This sorts higher readState first. With this at 0 and other at -1, -1 - 0 = -1, so the
     * unread item comes first. Anything that is not an AdvertiseItem throws ClassCastException.
     */
    public int compareTo(Object other)
    {
        return ((AdvertiseItem) other).readState - readState;
    }

    String getContentId() { return contentId; }
    void setContentId(String contentId) { this.contentId = contentId; }
    String getContentType() { return contentType; }
    void setContentType(String contentType) { this.contentType = contentType; }
    String getMsgId() { return msgId; }
    void setMsgId(String msgId) { this.msgId = msgId; }
    String getRecommendType() { return recommendType; }
    void setRecommendType(String recommendType) { this.recommendType = recommendType; }
    String getTitle() { return title; }
    void setTitle(String title) { this.title = title; }
    String getSummary() { return summary; }
    void setSummary(String summary) { this.summary = summary; }
    String getImageUrl() { return imageUrl; }
    void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    String getFallbackImageUrl() { return fallbackImageUrl; }
    void setFallbackImageUrl(String fallbackImageUrl) { this.fallbackImageUrl = fallbackImageUrl; }
    String getUesUrl() { return uesUrl; }
    void setUesUrl(String uesUrl) { this.uesUrl = uesUrl; }
    String getDisplayType() { return displayType; }
    void setDisplayType(String displayType) { this.displayType = displayType; }
    int getReadState() { return readState; }
    void setReadState(int readState) { this.readState = readState; }
}
