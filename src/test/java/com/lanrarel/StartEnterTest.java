package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartEnterTest {
	@Test
	public void launcherOpensAndEnterAsksForAPicture() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanrarel");
		assertNotNull(launch);
		Activity_StartEnter act = (Activity_StartEnter) Robolectric.buildActivity(Activity_StartEnter.class, launch)
				.setup().get();
		ImageButton enter = act.findViewById(R.id.startenter_enter);
		enter.performClick();
		Intent asked = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals("image/*", asked.getType());
	}
}
