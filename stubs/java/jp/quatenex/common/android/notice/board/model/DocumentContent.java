/* Stand-in for the notice SDK's board document (the list leaves out the content). */
package jp.quatenex.common.android.notice.board.model;

public class DocumentContent {
    public String id;
    public String title;
    public String content;
    public long registeredDate;
    public boolean isNew;
}
