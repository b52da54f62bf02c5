package org.cocos2dx.lib.linecocos.testing;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;

import java.lang.reflect.Field;

/**
 * The login libraries keep one instance per process, bound to the first app that made it; tests
 * (one process, a new app each) forget them so that the next initializeLogin binds to this test's app.
 */
public final class Logins {

	private Logins() {
	}

	public static void forgetInstances() throws Exception {
		for (Class<?> c : new Class<?>[] {GuestLoginCore.class, AuthAdapterCore.class}) {
			// Looked up by name, so a renamed field throws NoSuchFieldException.
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			// The field is static, so no instance is passed.
			f.set(null, null);
		}
	}
}
