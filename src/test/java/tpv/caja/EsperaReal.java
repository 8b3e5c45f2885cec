package tpv.caja;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device: the fake clock moves on and the thread really waits a
 * moment, so BxlService's connect wait sees its connect thread finish (BUILD.md). Test helper, not a test.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class EsperaReal extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		ShadowPausedSystemClock.sleep(ms);
		try {
			// One real millisecond per call lets the connect thread run while the fake clock
			// advances.
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
	}
}
