/*
 * Stand-in for the notice SDK's board activity: a header (addHeader, which apps override), then
 * the documents the notice server holds for the category in boardInfo; touching one shows its
 * content. Opened on one document, it shows that document's content.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.board.model.DocumentContent;

public class NoticeBoardActivity extends Activity {

    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DOCUMENT_ID = "documentId";

    /** What the board shows: a category and, when opened on one, a document. */
    public static class BoardInfo {
        public String category;
        public String documentId;
    }

    protected BoardInfo boardInfo = new BoardInfo();
    private LinearLayout mDocuments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boardInfo.category = getIntent().getStringExtra(EXTRA_CATEGORY);
        boardInfo.documentId = getIntent().getStringExtra(EXTRA_DOCUMENT_ID);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addHeader(root);
        ScrollView scroll = new ScrollView(this);
        mDocuments = new LinearLayout(this);
        mDocuments.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mDocuments);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        if (boardInfo.documentId != null) {
            showDocument(boardInfo.documentId);
        } else {
            LineNotice.getBoardList(boardInfo.category, 0, (isSuccess, result) -> {
                if (!isSuccess) {
                    addText(result.getError().getMessage());
                    return;
                }
                for (final DocumentContent doc : result.getData().documents) {
                    addText(doc.isNew ? "[N] " + doc.title : doc.title).setOnClickListener(v -> showDocument(doc.id));
                }
            });
        }
    }

    /** Adds the board's header to the top of the screen; this one shows the category. */
    public void addHeader(LinearLayout parent) {
        TextView title = new TextView(this);
        title.setText(boardInfo.category);
        parent.addView(title);
    }

    private void showDocument(String id) {
        LineNotice.getBoardContent(boardInfo.category, id, (isSuccess, result) -> {
            mDocuments.removeAllViews();
            if (!isSuccess) {
                addText(result.getError().getMessage());
                return;
            }
            addText(result.getData().title);
            addText(result.getData().content);
        });
    }

    private TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(16, 16, 16, 16);
        mDocuments.addView(view);
        return view;
    }
}
