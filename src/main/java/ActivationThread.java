/**
 * Performs activation on a separate thread and maps the outcome onto ActivationScreen's shared
 * static state: the loading and retry flags, the registered flag and the status message. A
 * successful request or an earlier activation saves the registration, and only a failure allows a
 * retry.
 */
final class ActivationThread extends Thread {

	/**
	 * 开启线程来检测激活
	 */
	public final void run() {
		ActivationScreen.setLoading(true);
		ActivationScreen.setStatusText("请稍等游戏激活中...");
		ActivationScreen.setActive(ActivationScreen.sendActivationRequest());
		try {
			Thread.yield();
		} catch (Exception e) {
		}
		// An earlier activation counts as active, so it does not enable a retry.
		ActivationScreen.setActive(ActivationScreen.isActive()
				|| ActivationScreen.isActivated());
		ActivationScreen.setLoading(false);
		ActivationScreen.setRetry(ActivationScreen.isActive() == false);

		if (ActivationScreen.isActivated()) {
			ActivationScreen.setStatusText(null);
			ActivationScreen.setStatusText(ActivationScreen.getAlreadyBoughtMsg());
			ActivationScreen.registered = true;
			ActivationScreen.saveRegistered();
		} else if (ActivationScreen.isActive()) {
			ActivationScreen.registered = true;
			ActivationScreen.saveRegistered();
			ActivationScreen.setStatusText(null);
			ActivationScreen.setStatusText(ActivationScreen.getBuyOkMsg());
		} else {
			ActivationScreen.setStatusText(null);
			// An empty status code is shown as -1.
			if (ActivationScreen.getStatusCode().equals("")) {
				ActivationScreen.setStatusCode("-1");
			}
			ActivationScreen.setStatusText(ActivationScreen.getBuyFailMsg() + "(状态码: "
					+ ActivationScreen.getStatusCode() + ")");
		}

		ActivationScreen.setConfirmMode(false);
	}
}
