/*
 * Callback for a forced exit, optionally with a title, description and button label.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.handler;

public interface ForceExitListener {
    void onForceExit();

    void onForceExit(String title, String description, String btnLabel);
}
