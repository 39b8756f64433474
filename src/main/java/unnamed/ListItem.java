package unnamed;

// one resource in a list of resources
final class ListItem
{
	int index = -1;
	String url;
	String label;
	
	ListItem(GameStoreScreen screen){
	}
}
