package com.calteren.valdifassa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.General;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void theManifestsApplicationReadsTheGeneratedResources() throws Exception {
		General general = (General) RuntimeEnvironment.getApplication();
		assertTrue(general instanceof GeneralValDiFassa);
		assertEquals("Val di Fassa", general.getString(general.getApplicationInfo().labelRes));
		InputStream map = general.getResources().openRawResource(general.getMapResource());
		assertTrue(map.read() >= 0);
		map.close();
	}
}
