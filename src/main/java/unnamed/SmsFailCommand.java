/*
 * Callback that shows a message box saying the text message could not be sent.
 */
package unnamed;

final class SmsFailCommand implements Core.Callback
{
   private GameStoreScreen owner;

   SmsFailCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.open("Không gửi được tin nhắn. Vui lòng kiểm tra lại.");
   }
}
