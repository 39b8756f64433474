/*
 * Downloads queued HTTP requests for the store screen on a background thread. HttpLoader holds a
 * two-slot queue of URLs, codes, ids and types: slot 0 is the request in progress and slot 1 the
 * next one. Each pass opens slot 0, reads the whole body on a 200 reply, closes the connection,
 * hands text (type 0) to onResponse or bytes (type 1) to onImageLoaded, then shifts slot 1 into
 * slot 0. The loop ends when slot 0 is empty or the current screen's id is not 9.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

final class HttpWorker extends Thread
{
	private HttpLoader owner;

	HttpWorker(HttpLoader parent)
	{
		this.owner = parent;
	}

	public final synchronized void run()
	{
		// An empty slot-0 URL ends the thread; with URLs "a" and "b" queued, the passes leave
		// ["b", ""] and then ["", ""].
		while (HttpLoader.getUrls(this.owner)[0].length() > 0)
		{
			// Leaving the store screen ends the thread with any queued URL left in place.
			if (Core.Display.instance.screen.id != 9)
			{
				return;
			}
			GameStoreScreen gs = (GameStoreScreen) Core.Display.instance.screen;
			byte abyte0[] = null;
			this.owner.busy = true;
			try
			{
				GameStoreScreen.logMessage(this.owner.game, new StringBuffer("------> connect 0 - request ").append(HttpLoader.getCodes(this.owner)[0]).toString());
				// Mode 1 is Connector.READ.
				HttpLoader.setConnection(this.owner, (HttpConnection) Connector.open(HttpLoader.getUrls(this.owner)[0], 1));
				GameStoreScreen.logMessage(this.owner.game, new StringBuffer("-------> connect 1 bStop=").append(HttpLoader.isStopped(this.owner)).toString());
				// A stop request or a missing connection skips the download, though an image
				// request still gets a null image callback; the continue still runs the finally
				// block, so the queue advances.
				if (HttpLoader.getConnection(this.owner) == null || HttpLoader.isStopped(this.owner))
				{
					this.owner.busy = false;
					HttpLoader.setStopped(this.owner, false);
					if (HttpLoader.getRequestType(this.owner) == 1)
					{
						gs.onImageLoaded(HttpLoader.getCodes(this.owner)[0], null);
					}
					continue;
				}
				if (HttpLoader.getConnection(this.owner).getResponseCode() == 200)
				{
					HttpLoader.setInputStream(this.owner, HttpLoader.getConnection(this.owner).openInputStream());
					GameStoreScreen.logMessage(this.owner.game, "--------> connect 2");
					ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
					if (HttpLoader.getInputStream(this.owner) == null || HttpLoader.isStopped(this.owner))
					{
						this.owner.busy = false;
						HttpLoader.setStopped(this.owner, false);
						continue;
					}
					int i;
					// Reads the body one byte at a time until end of stream; the stop flag is
					// checked only after the whole read.
					while ((i = HttpLoader.getInputStream(this.owner).read()) != -1)
					{
						bytearrayoutputstream.write(i);
					}
					if (HttpLoader.getInputStream(this.owner) == null || HttpLoader.isStopped(this.owner))
					{
						this.owner.busy = false;
						HttpLoader.setStopped(this.owner, false);
						continue;
					}
					GameStoreScreen.logMessage(this.owner.game, "----> connect 3");
					// abyte0 is set only here, after a 200 reply has been fully read, so only such
					// passes deliver data.
					abyte0 = bytearrayoutputstream.toByteArray();
					bytearrayoutputstream.close();
					if (HttpLoader.getInputStream(this.owner) == null || HttpLoader.isStopped(this.owner))
					{
						this.owner.busy = false;
						HttpLoader.setStopped(this.owner, false);
						continue;
					}
				}
				else if (HttpLoader.getConnection(this.owner).getResponseCode() == 404)
				{
					HttpLoader.finish(this.owner, "Yêu cầu không xác thực!");
				}
				else
				{
					HttpLoader.finish(this.owner, "Máy chủ đang rất bận hoặc không sẵn sàng. Vui lòng thử lại sau!");
				}
			}
			catch (SecurityException securityexception)
			{
				HttpLoader.finish(this.owner, "Không thể kết nối!\nBạn cần cho phép ứng dụng này được phép truy cập mạng!");
			}
			catch (IOException ioexception)
			{
				HttpLoader.finish(this.owner, "Lỗi truy cập! Vui lòng thử lại sau!");
			}
			catch (Exception e)
			{
				this.owner.busy = false;
				HttpLoader.setStopped(this.owner, false);
				GameStoreScreen.logMessage(this.owner.game, new StringBuffer("HTTP Trigger Error: ").append(e.toString()).toString());
			}
			finally
			{
				// release the connection, hand over any data and move on to the queued request
				try
				{
					// Close errors are swallowed so the queue still advances.
					if (HttpLoader.getInputStream(this.owner) != null)
					{
						HttpLoader.getInputStream(this.owner).close();
					}
					if (HttpLoader.getConnection(this.owner) != null)
					{
						HttpLoader.getConnection(this.owner).close();
					}
				}
				catch (IOException ioexception)
				{
				}
				HttpLoader.setInputStream(this.owner, null);
				HttpLoader.setConnection(this.owner, null);
				if (abyte0 != null)
				{
					GameStoreScreen.logMessage(this.owner.game, ">>>> Nhan Data");
					// The request type is read before the queue shift below, so delivery uses the
					// finished request's code and type.
					if (HttpLoader.getRequestType(this.owner) == 0)
					{
						try
						{
							gs.onResponse(HttpLoader.getCodes(this.owner)[0], new String(abyte0, "UTF-8"));
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
					else if (HttpLoader.getRequestType(this.owner) == 1)
					{
						gs.onImageLoaded(HttpLoader.getCodes(this.owner)[0], abyte0);
					}
				}
				// Only two slots exist: slot 1 is emptied once it moves down, and with nothing
				// pending slot 0 is emptied, which ends the loop.
				if (HttpLoader.getUrls(this.owner)[1].length() > 0)
				{
					HttpLoader.getCodes(this.owner)[0] = HttpLoader.getCodes(this.owner)[1];
					this.owner.pendingIds[0] = this.owner.pendingIds[1];
					this.owner.pendingTypes[0] = this.owner.pendingTypes[1];
					HttpLoader.getUrls(this.owner)[0] = HttpLoader.getUrls(this.owner)[1];
					HttpLoader.getUrls(this.owner)[1] = "";
				}
				else
				{
					HttpLoader.getUrls(this.owner)[0] = "";
					GameStoreScreen.logMessage(this.owner.game, ">>> Finish HTTP!");
				}
				this.owner.busy = false;
				HttpLoader.setStopped(this.owner, false);
			}
		}
	}
}
