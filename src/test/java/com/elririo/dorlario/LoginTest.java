package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.widget.TextView;

public class LoginTest extends AppTest {

	@Test
	public void eachAccountReachesItsHomeScreen() {
		Activity home = login(SECURITY_CARE);
		assertTrue(home instanceof HomeScrn);
		assertTrue(((TextView) home.findViewById(R.id.tvUser)).getText().toString().contains("Hilda"));
		assertTrue(((TextView) home.findViewById(R.id.tvProperty)).getText().toString().contains("Willow Cottage"));
	}
}
