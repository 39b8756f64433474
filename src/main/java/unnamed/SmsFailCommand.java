package unnamed;

final class SmsFailCommand implements Core.Command
{
   private GameStoreScreen owner;

   SmsFailCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.show("Không gửi được tin nhắn. Vui lòng kiểm tra lại.");
   }
}
