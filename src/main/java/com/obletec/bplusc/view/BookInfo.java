package com.obletec.bplusc.view;

/** One recommended book shown at the end of a book (from the "books" JSON of the portal). */
public class BookInfo
{
    private String bookId;

    private String coverUrl;

    private String bookName;

    /**
     * Kept as the text the portal sent. It is not parsed as a number here.
     */
    private String percent;

    private String chapterId;

    private String coverPath;

    private String bookUrl;

    private String contentUrl;

    public String getBookId()
    {
        return bookId;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    /**
     * Named setCover but fills coverUrl, which getCoverUrl returns.
     */
    public void setCover(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    /** Share of readers who recommend the book ("co_percent"). */
    public String getPercent()
    {
        return percent;
    }

    public void setPercent(String percent)
    {
        this.percent = percent;
    }

    /**
     * The class sets chapterId, coverPath, bookUrl and contentUrl nowhere itself.
     */
    public String getChapterId()
    {
        return chapterId;
    }

    public String getCoverPath()
    {
        return coverPath;
    }

    public String getBookUrl()
    {
        return bookUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }
}
