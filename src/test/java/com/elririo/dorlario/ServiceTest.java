/*
 * Tests of the model layer through FactoryClass alone, with no screens. signIn creates the
 * instance from the account's user name and password, then sets the static WhichPropertySelected
 * to the first property's id before any further read. Each test then reads or writes through that
 * instance and checks the parsed model objects and status codes.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.dorlario.model.AvailableServices;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.PropertyZones;
import com.dorlario.model.UserDetails;
import com.dorlario.model.ZoneElement;

/** The service calls through FactoryClass, as LoginScreen and the screens drive it. */
public class ServiceTest extends AppTest {

	/** Signs in as LoginScreen does: new FactoryClass, then the first property selected. */
	private static FactoryClass signIn(String[] account) throws Exception {
		// The instance created here is the one a later no-argument getInstance() call returns in
		// the zone test.
		FactoryClass factory = FactoryClass.getInstance(account[0], account[1], "YOUR_PARTNER_KEY", RuntimeEnvironment.getApplication());
		// WhichPropertySelected is static, so the selection holds for every FactoryClass call that
		// follows, whichever instance makes it.
		FactoryClass.WhichPropertySelected = factory.getProperties(true).propertiesElementsList.get(0).PropertyID;
		return factory;
	}

	@Test
	public void loginReadsGiveTheAccountsData() throws Exception {
		FactoryClass factory = signIn(CARE_CAMERAS);
		UserDetails user = factory.getUserDetails(true);
		assertEquals("Grace", user.FirstName);
		// This account may not view cameras, though its services include more than one
		// subscription.
		assertFalse(user.IsPermittedToViewCameras);
		assertEquals("53001", FactoryClass.WhichPropertySelected);
		assertEquals("Rose Lodge", factory.getProperties(true).propertiesElementsList.get(0).PropertyName);
		AvailableServices services = factory.getAvailableServices(true);
		assertEquals(2, services.availableServiceElementList.size());
		assertEquals(9, services.availableServiceElementList.get(0).SubscriptionType);
		assertEquals(7309, services.availableServiceElementList.get(0).SubscriptionID);
		assertEquals(3, services.availableServiceElementList.get(1).SubscriptionType);
	}

	/** The 401 body has no AccountID, so UserDetails throws, which LoginScreen shows as invalid. */
	@Test
	public void wrongPasswordFails() throws Exception {
		FactoryClass factory = FactoryClass.getInstance(CARE_CAMERAS[0], "wrong", "YOUR_PARTNER_KEY", RuntimeEnvironment.getApplication());
		assertThrows(JSONException.class, () -> factory.getUserDetails(true));
	}

	@Test
	public void putAlarmShowsInTheNextPanelRead() throws Exception {
		FactoryClass factory = signIn(SECURITY_CARE);
		assertEquals(0, factory.getAlarmPanel(true).PanelStatus);
		// PutAlarm returns 200 when the write succeeds, and the next panel read already shows
		// status 2.
		assertEquals(200, factory.PutAlarm(true, 2, true));
		assertEquals(2, factory.getAlarmPanel(true).PanelStatus);
		// With false as the third argument, the value 3 goes to SirenAlarmLength instead of the
		// panel status, which stays 2.
		assertEquals(200, factory.PutAlarm(true, 3, false));
		assertEquals("3", factory.getAlarmPanel(true).SirenAlarmLength);
		assertEquals(2, factory.getAlarmPanel(true).PanelStatus);
	}

	@Test
	public void eachPlugGetsItsRoomName() throws Exception {
		PropertyZones zones = signIn(SECURITY_CAMERAS).getPropertyZones(true, "1", true);
		// Each row is a zone number and its room name; all three plugs also have sensor type 29.
		String[][] expected = { { "6", "Living room" }, { "7", "Study" }, { "8", "Garage" } };
		assertEquals(expected.length, zones.Zones.size());
		for (int i = 0; i < expected.length; i++) {
			ZoneElement plug = zones.Zones.get(i);
			assertEquals(expected[i][0], plug.getPropertyZoneNo());
			assertEquals("29", plug.getSensorType());
			assertEquals(expected[i][1], plug.getRoomName());
		}
		// without a full scan the list stops at two plugs
		assertEquals(2, FactoryClass.getInstance().getPropertyZones(true, "1", false).Zones.size());
	}
}
