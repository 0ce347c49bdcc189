/*
 * JUnit base class that runs every test under Robolectric and, after each test, clears Parse's
 * plugin state through reflection.
 */
package com.dalrono.atheme_big_ben;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test builds the app afresh, and ThemeApplication initializes Parse, whose state is static
 * for the whole test JVM: it is reset after every test so the next initialization can run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSandbox {
	@After
	public void resetParse() throws Exception {
		// reset is an instance method on the getInstance singleton, so that singleton is fetched
		// first and used as the target.
		call("com.parse.ParseCorePlugins", "reset", call("com.parse.ParseCorePlugins", "getInstance", null));
		call("com.parse.ParsePlugins", "reset", null);
	}

	private static Object call(String className, String methodName, Object target) throws Exception {
		// getDeclaredMethod also finds non-public no-argument methods, setAccessible lets invoke
		// call them, and a null target suits static ones.
		Method method = Class.forName(className).getDeclaredMethod(methodName);
		method.setAccessible(true);
		return method.invoke(target);
	}
}
