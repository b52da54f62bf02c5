/*
 * Callbacks to add, show, hide and remove a webview; note that the sized onShowWebview takes width
 * and height before x and y.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.handler;

public interface MiniWebviewHandler {
    void onAddWebview(String url, int x, int y, int width, int height, boolean isBottomTab, boolean useWebViewHandler);

    void onShowWebview(String agreeUrl, int width, int height, int x, int y, boolean useWebViewHandler);

    void onHideWebview();

    void onShowWebview();

    void onRemoveWebview();
}
