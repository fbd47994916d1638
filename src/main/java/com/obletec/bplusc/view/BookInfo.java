/*
 * Plain record of book metadata whose identity rests on three keys only: chapterId, contentId and
 * bookId. Two instances with the same keys are equal and hash alike even when title, author,
 * pageCount or any other field differs.
 */
package com.obletec.bplusc.view;

public final class BookInfo {
    public String bookId;
    public String contentId;
    public String chapterId;
    public String title;
    public String category;
    public String author;
    public String status;
    public int pageCount;
    public String summary;
    public String publisher;
    public String publishDate;
    public String isbn;
    public String coverUrl;
    public Long updateTime;
    public String format;

    @Override
    public int hashCode()
    {
        // Combines the keys in the order chapterId, contentId, bookId with multiplier 31, counting
        // null as 0. With all three keys null the result is 31 * 31 * 31 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.chapterId == null) ? 0 : this.chapterId.hashCode());
        result = prime * result + ((this.contentId == null) ? 0 : this.contentId.hashCode());
        result = prime * result + ((this.bookId == null) ? 0 : this.bookId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same runtime class rather than an instanceof match.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        
        BookInfo other = (BookInfo) obj;
        // Each key must be null in both objects or equal by String.equals. The first mismatch
        // returns false.
        if (this.chapterId == null)
        {
            if (other.chapterId != null)
            {
                return false;
            }
        }
        else if (!this.chapterId.equals(other.chapterId))
        {
            return false;
        }
        if (this.contentId == null)
        {
            if (other.contentId != null)
            {
                return false;
            }
        }
        else if (!this.contentId.equals(other.contentId))
        {
            return false;
        }
        if (this.bookId == null)
        {
            if (other.bookId != null)
            {
                return false;
            }
        }
        else if (!this.bookId.equals(other.bookId))
        {
            return false;
        }
        return true;
    }
}
