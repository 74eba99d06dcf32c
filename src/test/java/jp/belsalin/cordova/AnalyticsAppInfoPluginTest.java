/*
 * Checks the Analytics and AppInfo plugins through the shared bridge: an event answers "1" and is
 * logged under the GAV2 tag, while too few arguments or an unknown action give error codes.
 */
package jp.belsalin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.belsalin.AppTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsAppInfoPluginTest extends AppTestSupport {

	@Test
	public void sendEventIsTracked() {
		assertEquals("1", call("Analytics", "sendEvent", "story", "open", "chapter1"));
		// The logged value is null, so sendEvent reaches the tracker with no value.
		assertTrue(ShadowLog.getLogsForTag("GAV2").stream().anyMatch(log -> log.msg.equals("event story/open/chapter1/null")));
	}

	@Test
	public void sendEventErrors() throws Exception {
		assertEquals(204001, errorCode("Analytics", "sendEvent", "story", "open"));
		assertEquals(204099, errorCode("Analytics", "sendView", "top"));
	}

	@Test
	public void appInfoGivesTheManifestVersion() {
		assertEquals("1.0.4", call("AppInfo", "version"));
		// The version name and the build number are both returned as strings.
		assertEquals("4", call("AppInfo", "buildNumber"));
	}
}
