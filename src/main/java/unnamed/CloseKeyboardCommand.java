/*
 * Callback that logs "Close KB" and then calls exitSearch on its store screen with false.
 */
package unnamed;

final class CloseKeyboardCommand implements Core.Callback
{
   private GameStoreScreen owner;

   CloseKeyboardCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      GameStoreScreen.logMessage(owner, "Close KB");
      GameStoreScreen.exitSearch(owner, false);
   }
}
