/*
 * Callback that shows a message box confirming the app was sent to the number in the phone field,
 * trimmed of spaces.
 */
package unnamed;

final class AppSentCommand implements Core.Callback
{
   private GameStoreScreen owner;

   AppSentCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      owner.messageBox.open(new StringBuffer("Gửi ứng dụng đến thuê bao ").append(owner.phoneField.getText().trim()).append(" thành công.").toString());
   }
}
