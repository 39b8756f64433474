/*
 * Runs a search from the store's search field: blank or whitespace-only input is ignored,
 * otherwise results and selection are cleared, the list returns to the top, the keyboard hides, a
 * wait notice shows and a reload of the main tab starts.
 */
package unnamed;

final class SearchCommand implements Core.Callback
{
   private GameStoreScreen owner;

   SearchCommand(GameStoreScreen store)
   {
      this.owner = store;
   }

   public final void execute()
   {
      GameStoreScreen.logMessage(owner, "Search!");
      if (owner.searchField.getText().trim().length() == 0)
      {
         return;
      }

      GameStoreScreen.enterSearch(owner, true);
      GameStoreScreen.getSearchItems(owner).removeAllElements();
      GameStoreScreen.setSelectedItem(owner, 0);
      owner.list.scrollTo(0, 0);
      owner.keyboard.hide();
      owner.onEnter();
      owner.noticeText = "... vui lòng đợi ...";
      GameStoreScreen.reloadMainTab(owner, (short) 0, 1);
      owner.transitionMode = 2;
      owner.transitionStep = (owner.width >> 1) - 5;
   }
}
