package Core;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable
{
  private String address;
  private String text;
  private Callback onSent;
  private Callback onError;

  /**
   * Takes the text first and the recipient second. Either callback may be null. Returns at once
   * and reports the outcome only through the callbacks.
   */
  public static void sendSms(String message, String to, Callback ok, Callback err)
  {  // send an SMS message in a separate thread
    (new Thread(new SmsSender(message, to, ok, err))).start();
  }
  
  private SmsSender(String t, String a, Callback ok, Callback err)
  {
    text = t;
    address = a;
    onSent = ok;
    onError = err;
  }
  
  public final void run()
  {
    MessageConnection msg = null;
    // The same URL both opens the connection and addresses the message.
    String url = "sms://" + address;
    try
    {
      // obtain connection
      msg = (MessageConnection)Connector.open(url);
      // build message
      TextMessage txt = (TextMessage)msg.newMessage(MessageConnection.TEXT_MESSAGE);
      txt.setAddress(url);
      txt.setPayloadText(text);
      // send msg
      msg.send(txt);
      // Both callbacks run on the worker thread, not the caller's.
      if (onSent != null)
      {
        onSent.execute();
      }
    }
    catch(Throwable t)
    {
      // Any Throwable lands here, including a failed cast or an exception thrown by onSent itself,
      // so onError can run after onSent.
      t.printStackTrace();
      if (onError != null)
      {
        onError.execute();
      }
    }
    finally
    {
      // Closing runs whether or not sending worked. A close failure is only printed and triggers
      // no callback.
      try
      {
        if (msg != null)
        {
          msg.close();
        }
      }
      catch(IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
  }

}
