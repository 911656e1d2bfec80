package com.obletec.bplusc.collection;

/**
 * A downloaded book of the collection list, with what the reader needs to open it.
 */
class BookEntry
{
    String contentId;
    String chapterId;
    String chapterNum;
    String smallLogo;
    String bigLogo;
    String authorName;
    String bookName;

    @Override
    public String toString()
    {
        // For logs only; the logos and the author are left out.
        return "BookEntry[" + contentId + ", " + bookName + ", chapter " + chapterId + "/" + chapterNum + "]";
    }
}
