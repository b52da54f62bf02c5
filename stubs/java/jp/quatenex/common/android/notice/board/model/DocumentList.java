/* Stand-in for the notice SDK's board document list, one page from a start index. */
package jp.quatenex.common.android.notice.board.model;

import java.util.List;

public class DocumentList {
    public int totalCount;
    public List<DocumentContent> documents;
}
