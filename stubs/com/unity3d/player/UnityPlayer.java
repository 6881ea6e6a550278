package com.unity3d.player;

import android.util.Log;

/** Stand-in for Unity's engine, which is not here: it logs each message under the tag "UnityPlayer". */
public class UnityPlayer {
    public static void UnitySendMessage(final String gameObject, final String methodName, final String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
