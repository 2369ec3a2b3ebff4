package com.calrivik.bartontiles;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric, which plays a landscape tablet, from the launcher
 * intent of the manifest, with the web service stand-in running; lets the splash pass, prints which screen it
 * reached and saves a screenshot of it under target/. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		File shot = AppDriver.screenshot(screen, "start");
		System.out.println("Reached screen: " + screen.getClass().getSimpleName() + " (screenshot " + shot.getPath() + ")");
	}
}
