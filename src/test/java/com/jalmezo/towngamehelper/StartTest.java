package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.types.LanguageInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** J01: the city database is unpacked from the assets, then the main screen opens. */
	@Test
	public void firstStartOpensMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(!app.getDatabasePath("cities.db3").exists());

		ActivityMain main = AppDriver.start();
		String screen = AppDriver.screen(main);
		System.out.println(screen);

		assertTrue(app.getDatabasePath("cities.db3").exists());
		LanguageInfo[] languages = new LanguageDatabase(app).getLanguages();
		assertEquals(1, languages.length);
		assertEquals(0, languages[0].languageIndex);
	}
}
