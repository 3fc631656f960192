/*
 * Loads device lists through DeviceProfile and checks the user-agent matchers in UserAgentChecks
 * against them. It also checks the properties syntax the reader accepts and the snapshot encoding
 * check. The first test depends on the bundled devicelists.properties resource; the second uses
 * text built here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The device lists read through DeviceProfile/PropertyReader and the user-agent checks on them. */
public class DeviceChecksTest {

	@Test
	public void bundledListsMatchPlatforms() {
		// Read from the test classpath; every assertion below depends on the entries in that file.
		DeviceProfile lists = new DeviceProfile(getClass().getResourceAsStream("/devicelists.properties"));
		assertFalse(lists.isRimDevice());
		assertTrue(UserAgentChecks.matchesUserAgent(lists.getNokiaS405ThedDevice(), "Nokia6303/05.60"));
		assertFalse(UserAgentChecks.matchesUserAgent(lists.getNokiaS405ThedDevice(), "Nokia6300/05.60"));
		assertTrue(UserAgentChecks.matchesDevice(lists.getNokiaS40LowResDevice(), "Nokia2610/03.40"));
		assertTrue(UserAgentChecks.containsProductNameChecked(lists.getLowMemHiResDevice(), "Nokia6131/1.0"));
		assertTrue(UserAgentChecks.containsProductName(lists.getNokiaSeries40Device(), "Nokia6300/05.60"));
		// Platforms without "/" never match.
		assertFalse(UserAgentChecks.containsProductName(lists.getNokiaSeries40Device(), "Nokia6300"));
		// Sony Ericsson: the maker prefix and a trailing letter are cut off before the look-up.
		assertTrue(UserAgentChecks.matchesSonyEricsson(lists.getSonyEricssonJp5Device(), "SonyEricssonK750i/R1AA"));
		assertFalse(UserAgentChecks.matchesSonyEricsson(lists.getSonyEricssonJp5Device(), "SonyEricssonW910i/R1"));
		// Without the maker prefix the look-up fails.
		assertFalse(UserAgentChecks.matchesSonyEricsson(lists.getSonyEricssonJp5Device(), "K750/R1"));
		// With nothing between the prefix and the slash, there is no name to look up and no match.
		assertFalse(UserAgentChecks.matchesSonyEricsson(lists.getSonyEricssonJp5Device(), "SonyEricsson/R1"));
	}

	@Test
	public void propertySyntax() throws Exception {
		String text = "# comment\nRimDevice=\\u0074rue \n" + "lowmemhiresdevices:a=b#c\n" + "\n"
				+ "nokiaseries40devices=after blank line\n";
		DeviceProfile p = new DeviceProfile(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		assertTrue(p.isRimDevice());
		// The colon separates key from value, and the = and # after it stay part of the value.
		assertEquals("a=b#c", p.getLowMemHiResDevice());
		// Loading stops at the first blank line.
		assertNull(p.getNokiaSeries40Device());
	}

	@Test
	public void jpegSnapshotEncoding() {
		// Matching is case-sensitive and finds encoding=jpeg anywhere in the string; null gives
		// false.
		assertTrue(UserAgentChecks.isJpeg("encoding=png encoding=jpeg"));
		assertFalse(UserAgentChecks.isJpeg("encoding=JPEG"));
		assertFalse(UserAgentChecks.isJpeg(null));
	}
}
