package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, which the Unity game brings at run time: it only logs
 * what the plug-in sends to the game. Not packaged into the library's jar.
 */
public class UnityPlayer {

    /**
     * Only logs; Unity delivers the message to the named game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
