/*
 * Feeds three notification payloads to OneSignal.deliver and checks the OneSignalExample log tag.
 * An empty payload and one without customkey log nothing. A payload carrying customkey logs
 * exactly one line with its value.
 */
package galrito.videolocker.videoplayer.Utils;

import static org.junit.Assert.*;

import com.onesignal.OneSignal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyLoggerTest {
  @Test public void logsCustomKeyOnlyWhenPresent() {
    OneSignal.deliver("{}");
    OneSignal.deliver("{\"additionalData\":{\"other\":\"x\"}}");
    assertTrue(ShadowLog.getLogsForTag("OneSignalExample").isEmpty());
    OneSignal.deliver("{\"additionalData\":{\"customkey\":\"v1\"}}");
    assertEquals("customkey set with value: v1", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
    assertEquals(1, ShadowLog.getLogsForTag("OneSignalExample").size());
  }
}
