/*
 * Runs a call script against one fully set-up AdsActivity and prints each call's effects in order.
 * Each call is resolved by name through reflection and invoked with its string arguments. The main
 * looper is then idled so that ad answers and other posted work land under that call before the
 * return value, started intents and toast are read. Teardown through pause, stop and destroy comes
 * last, so the lifecycle log lines print after the script.
 */
package net.renretra.deposit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts AdsActivity under Robolectric and plays the Unity game's part: calls the methods named in
 * -Dcalls ("name:arg:arg;..."), and prints what reaches "Manager", return values, started intents
 * and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Sends every Log line to standard output as it is written, which is how messages to
		// "Manager" and the lifecycle lines of the ads and Unity become visible.
		ShadowLog.stream = System.out;
		ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class).setup();
		AdsActivity activity = controller.get();
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.isEmpty()) {
				continue;
			}
			// The limit -1 keeps trailing empty fields, so "name:" gives ["name", ""] and an empty
			// string argument survives.
			String[] parts = call.split(":", -1);
			// Takes the first public method with that name, inherited ones included, so overloads
			// are not told apart; an unknown name throws NoSuchElementException from orElseThrow.
			Method method = Arrays.stream(AdsActivity.class.getMethods())
					.filter(m -> m.getName().equals(parts[0])).findFirst().orElseThrow();
			// Missing arguments are padded with null and extras are dropped, and every argument is
			// a String; "doTweet:Hi" gives parts ["doTweet", "Hi"], and the range 1 to 3 gives
			// ["Hi", null].
			Object[] args = Arrays.copyOfRange(parts, 1, method.getParameterCount() + 1, Object[].class);
			System.out.println("> " + call);
			Object result = method.invoke(activity, args);
			// Ad loads and scanner callbacks answer through tasks posted to the main looper, so
			// without this their output would show up under a later call.
			shadowOf(Looper.getMainLooper()).idle();
			if (method.getReturnType() != void.class) {
				System.out.println("returned: " + result);
			}
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getExtras());
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
				// Reset so that the same toast is not printed again after the following calls.
				ShadowToast.reset();
			}
		}
		controller.pause().stop().destroy();
	}
}
