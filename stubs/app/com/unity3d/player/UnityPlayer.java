package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view: a plain dark view that takes focus and logs its
 * lifecycle and every message the app sends to the game.
 */
public class UnityPlayer extends View {

	public static final String LOGTAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setFocusable(true);
	}

	/**
	 * Only logs object.method(message), whereas Unity delivers the message to that method on the
	 * named GameObject.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(LOGTAG, object + "." + method + "(" + message + ")");
	}

	public void resume() {
		Log.i(LOGTAG, "resume");
	}

	public void pause() {
		Log.i(LOGTAG, "pause");
	}

	public void quit() {
		Log.i(LOGTAG, "quit");
	}
}
