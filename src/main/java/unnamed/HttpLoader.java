package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

// HTTP asynchronous loader, requests run on a LoaderThread
final class HttpLoader
{
	private short requestType; // 0 = highscores, 1 = image downloads
	public short[] pendingTypes; // the request type of each slot
	private String pendingUrls[];
	private short pendingCodes[];
	public int[] pendingIds;
	public boolean busy;
	private boolean stopped;

	private InputStream stream;
	private HttpConnection connection;

	final GameStoreScreen game;

	
	HttpLoader(GameStoreScreen game) {
		this.game = game;
		// Two slots: a request lands in slot 0 only when idle, and getRequestType and finish read
		// slot 0. Empty URLs never equal a built request URL.
		pendingUrls = new String[]{"","" };
		pendingCodes = new short[]{-1,-1 };
		pendingIds = new int[]{-1,-1 };
		pendingTypes = new short[]{0,0 };
		busy = false;
		stopped = false;
		stream = null;
		connection = null;
	}
	
	// queue a highscore request
	final public void requestHighscore(int id, short code, String url) {
		requestType = 0;
		String base = Core.GMain.instance.getAppProperty("Store-URL");
		// The built-in base is used only when the Store-URL property is absent.
		if (enqueue(id, code, (base != null ? base : "http://203.0.113.36/highscore") + url))
			startThread();
	}
	
	final public void requestImage(short index, String url) {
		requestType = 1; // image
		// request the jpeg version of a gif url
		int i = url.indexOf(".gif?");
		// For example "a.gif?x=1" becomes "a.jpg?query=true&x=1", where 5 is the length of
		// ".gif?". A match at position 0 is left unchanged.
		if (i > 0) {
			url = url.substring(0, i) + ".jpg?query=true&" + url.substring(i+5);
		}
		if (enqueue(-1, index, GameStoreScreen.urlEncode(url)))
			startThread();
	}
	
	// returns true if the request went into the first slot and a thread has to be started
	private boolean enqueue(int id, short n, String url) {
		int i = 0;
		
		// When idle the request takes slot 0 and a thread is started. When busy it goes to slot 1
		// and no thread is started here.
		if (busy) {
			// image : always overwrite request 2
			if (requestType == 1) {
				i = 1;
			// highscore : skip if this url is already queued, else stop the running download
			} else {
				// A highscore URL equal to slot 0 is dropped without stopping anything.
				if (url.equals(pendingUrls[0])) return false;
				i = 1;
				stop();
			}
		}

		pendingCodes[i] = n;
		pendingTypes[i] = requestType;
		pendingIds[i] = id;
		pendingUrls[i] = url;
		if (i == 0) return true;
		return false;
	}
	
	final public void reset() {
		// With both URLs cleared, the next highscore request is never dropped as a duplicate.
		pendingUrls[1] = ""; pendingUrls[0] = "";
		stop();
	}
	
	// stop download
	final public void stop() {
		try {
			// Does nothing unless busy. finish clears the stopped flag again.
			if (!busy) return;
			
			GameStoreScreen.logMessage(game, "-----------------> connect STOP");
			stopped = true;
			// close connection
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (stream == null) return;
			stream.close();
			stream = null;
		} catch (IOException e) {
				GameStoreScreen.logMessage(game, "Stop()-"+e.toString());
		}
	}

	private void startThread() {
		new HttpWorker(this).start();
	}

	static String[] getUrls(HttpLoader loader) {
		return loader.pendingUrls;
	}

	static InputStream getInputStream(HttpLoader loader) {
		return loader.stream;
	}

	static HttpConnection getConnection(HttpLoader loader) {
		return loader.connection;
	}

	static void setInputStream(HttpLoader loader, InputStream stream) {
		loader.stream = stream;
	}

	static void setConnection(HttpLoader loader, HttpConnection connection) {
		loader.connection = connection;
	}

	static short getRequestType(HttpLoader loader) {
		return loader.pendingTypes[0];
	}

	static short[] getCodes(HttpLoader loader) {
		return loader.pendingCodes;
	}

	// always clears the flag, whatever value is passed
	static void setStopped(HttpLoader loader, boolean value) {
		loader.stopped = false;
	}

	static boolean isStopped(HttpLoader loader) {
		return loader.stopped;
	}

	// end of a request: show the message and notify the store screen if it is active
	static void finish(HttpLoader loader, String msg) {
		// Image requests finish without a message. Only highscore requests reach onResponse, and
		// only while screen 9 is shown.
		if (loader.pendingTypes[0] != 1) {
			loader.game.messageBox.flash(msg);
		}
		if (Core.Display.instance.screen.id == 9) {
			GameStoreScreen screen = (GameStoreScreen) Core.Display.instance.screen;
			if (loader.pendingTypes[0] == 0) {
				screen.onResponse(loader.pendingCodes[0], (String) null);
			}
		}
		// Once busy is cleared, the next request takes slot 0 and starts its own thread.
		loader.busy = false;
		loader.stopped = false;
	}
}
