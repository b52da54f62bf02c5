/*
 * Callbacks to play a video from a URL, optionally within a given rectangle.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.handler;

public interface PlayVideoHandler {
    void onPlayVideo(String url, int x, int y, int width, int height);

    void onPlayVideo(String url);
}
