package unnamed;

final class SmsDownloadFailCommand implements Core.Command
{
   private GameStoreScreen owner;

   SmsDownloadFailCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.show("Gửi tin nhắn để download game không thành công.");
   }
}
