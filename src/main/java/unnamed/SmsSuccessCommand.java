package unnamed;

final class SmsSuccessCommand implements Core.Command
{
   private GameStoreScreen owner;

   SmsSuccessCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.show(new StringBuffer("Bạn đã gửi tin nhắn đến ").append(owner.server.number).append(" thành công.").toString());
   }
}
