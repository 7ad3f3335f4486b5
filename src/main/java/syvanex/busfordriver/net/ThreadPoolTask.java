package syvanex.busfordriver.net;

/**
 * Base task run by the thread pool, identified by its url.
 */
public abstract class ThreadPoolTask implements Runnable {
	protected String url;

	public ThreadPoolTask(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	@Override
	public abstract void run();
}
