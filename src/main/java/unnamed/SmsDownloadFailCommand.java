/*
 * Callback that shows a message box saying the SMS sent to download the game failed.
 */
package unnamed;

final class SmsDownloadFailCommand implements Core.Callback
{
   private GameStoreScreen owner;

   SmsDownloadFailCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.open("Gửi tin nhắn để download game không thành công.");
   }
}
