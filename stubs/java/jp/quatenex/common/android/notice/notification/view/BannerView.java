/*
 * Stand-in for the notice SDK's banner: shows a banner notice's title; touching it hides the
 * banner and hands the notice's link to the BannerEventListener.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

public class BannerView extends TextView {

    public interface BannerEventListener {
        void onBannerLink(String linkUrl);
    }

    private BannerEventListener mListener;

    public BannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0, 120, 60));
        setTextColor(Color.WHITE);
    }

    public void setOnBannerEventListener(BannerEventListener listener) {
        mListener = listener;
    }

    public void showBanner(final NotificationData noti) {
        setText(noti.title);
        setVisibility(View.VISIBLE);
        setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onBannerLink(noti.linkUrl);
            }
        });
    }
}
