/*
 * Stand-in for the Unity engine's player view (the engine can't be had here). It keeps and prints
 * what the game sends to Unity's scripts, and plays the engine's soft-input report.
 */
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Each message sent to Unity: {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    String inputText;
    boolean inputHidden;
    boolean inputClosed;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("Unity <- " + object + "." + method + "(" + message + ")");
        messages.add(new String[] {object, method, message});
    }

    /** The engine's report of a soft-input change, run on the UI thread. */
    public void reportSoftInput(String text, int state, boolean hide) {
        new Handler(Looper.getMainLooper()).post(new SoftInputUpdate(this, hide, text, state));
    }

    static void access$12100(UnityPlayer player) {
        player.inputHidden = true;
    }

    void nativeSetInputString(String text) {
        inputText = text;
    }

    void nativeSoftInputClosed() {
        inputClosed = true;
    }

    abstract class d implements Runnable {

        d(byte b) {
        }

        @Override
        public void run() {
            a();
        }

        public abstract void a();
    }
}
