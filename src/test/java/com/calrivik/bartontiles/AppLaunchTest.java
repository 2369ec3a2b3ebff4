package com.calrivik.bartontiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppLaunchTest {

	@Test
	public void launcherOpensBothDatabasesAndReachesLogin() {
		Activity screen = AppDriver.launch();

		assertEquals(LoginActivity.class, screen.getClass());
		assertTrue(BartonApp.sqLiteDatabase.isOpen());
		try (Cursor levels = BartonApp.sqLiteStaticDatabase.rawQuery("SELECT count(*) FROM ZLEVELS", null)) {
			levels.moveToFirst();
			assertTrue(levels.getInt(0) >= 11);
		}
	}
}
