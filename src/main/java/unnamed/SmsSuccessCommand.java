/*
 * Callback that shows a message box confirming the text message was sent, naming the server's
 * label as recipient.
 */
package unnamed;

final class SmsSuccessCommand implements Core.Callback
{
   private GameStoreScreen owner;

   SmsSuccessCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.open(new StringBuffer("Bạn đã gửi tin nhắn đến ").append(owner.server.label).append(" thành công.").toString());
   }
}
