/**
 * Asks the platform to open ActivationScreen's "more" URL, then ends the MIDlet, and only prints
 * any failure.
 */
final class PlatformRequestThread extends Thread {

	public final void run() {
		try {
			ActivationScreen.getMidlet().platformRequest(
					ActivationScreen.getMoreUrl());
			ActivationScreen.getMidlet().notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
