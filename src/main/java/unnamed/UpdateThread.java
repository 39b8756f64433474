/*
 * Thread that resets the store screen's first two tab loaders, then its first five list loaders;
 * both arrays need at least those lengths.
 */
package unnamed;

final class UpdateThread extends Thread
{
   private GameStoreScreen owner;

   UpdateThread(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void run()
   {
      for (int i = 0; i < 2; i++)
      {
         owner.tabLoaders[i].reset();
      }

      for (int i = 0; i < 5; i++)
      {
         owner.listLoaders[i].reset();
      }
   }
}
