/*
 * Checks that Robolectric starts USDragonApplication from the manifest and that the platform it
 * sets up carries the consumer key, application id and local user id from its configuration.
 */
package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.talveren.asdk.api.GreePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class USDragonApplicationTest {

	@Test
	public void startsAndInitialisesThePlatformFromTheXml() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof USDragonApplication);
		assertEquals("ck57501app", GreePlatform.getOption("consumerKey"));
		assertEquals("57501", GreePlatform.getOption("applicationId"));
		assertEquals("57501001", GreePlatform.getLocalUser().getId());
	}
}
