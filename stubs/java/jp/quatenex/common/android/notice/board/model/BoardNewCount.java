/* Stand-in for the notice SDK's board new count: documents of a category the user has not read. */
package jp.quatenex.common.android.notice.board.model;

public class BoardNewCount {
    private int newCount;

    public Integer getNewCount() {
        return newCount;
    }
}
