/*
 * Callback that loads more items only while the active list, search or main by inSearch, holds
 * fewer items than its maximum.
 */
package unnamed;

final class LoadMoreCommand implements Core.Callback
{
   private GameStoreScreen owner;

   LoadMoreCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      boolean flag = false;
      if (!owner.inSearch)
      {
         if (GameStoreScreen.getMainItems(owner).size() < GameStoreScreen.getMaxMainItems(owner))
         {
            flag = true;
         }
      }
      else if (GameStoreScreen.getSearchItems(owner).size() < GameStoreScreen.getMaxSearchItems(owner))
      {
         flag = true;
      }

      // A full list does nothing, e.g. 20 items with a maximum of 20.
      if (flag)
      {
         GameStoreScreen.logMessage(owner, "--------------- Load more...");
         Core.KeyState.release((short) 13);
         // The same reload runs whichever list was short.
         GameStoreScreen.reloadMainTab(owner, (short) 0, 1);
      }
   }
}
