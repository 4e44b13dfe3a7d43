// Stand-in for the Unity player (native Unity runtime): an empty FrameLayout that records the last UnitySendMessage.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static String lastGameObject;
    public static String lastMethod;
    public static String lastMessage;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unlike Unity, which calls the named method on the GameObject, this stub only stores the
     * arguments.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        lastGameObject = gameObject;
        lastMethod = method;
        lastMessage = message;
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void destroy() {
    }
}
