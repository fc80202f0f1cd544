// Stand-in for the Pangle ad SDK's splash ad (the SDK can't be had here): shows a placeholder view
// reading "广告", reports the show, and closes itself after 3 seconds as a finished countdown.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class CSJSplashAd {
    private static final int CLOSE_TYPE_COUNTDOWN_OVER = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = this::close;
    private final MediationManager mediationManager;
    private SplashAdListener listener;

    CSJSplashAd(String codeId) {
        this.mediationManager = new MediationManager(codeId, () -> handler.removeCallbacks(close));
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClick(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Adds only a fixed text view and never calls onSplashAdClick; the real Pangle splash ad
     * renders the creative it loaded and reports clicks on it.
     */
    public void showSplashView(ViewGroup container) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("广告");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFF3F51B5);
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onSplashAdShow(this);
        handler.postDelayed(close, 3000);
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    private void close() {
        if (listener != null) listener.onSplashAdClose(this, CLOSE_TYPE_COUNTDOWN_OVER);
    }
}
