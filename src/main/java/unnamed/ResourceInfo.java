/*
 * Holds one resource entry: its public descriptive fields, plus private display state (text lines,
 * hint, count, selection, line height) reached only through static accessors that take the
 * instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// details of a resource
final class ResourceInfo
{
	String title;
	private String lines[];
	private String hint;
	private int count;
	private int selectedIndex;
	/**
	 * Defaults to 10 until setLineHeight replaces it.
	 */
	private int lineHeight = 10;	
	String category;

	int width, height;
	String description;
	String imageUrl;
	String source;
	
	/**
	 * Stays null until an image is assigned.
	 */
	Image icon = null;
	
	/**
	 * The screen argument is not stored, so every field keeps its default.
	 */
	ResourceInfo(GameStoreScreen screen){
	}

	/**
	 * Each static accessor dereferences its argument, so passing null throws NullPointerException.
	 */
	static int getSelectedIndex(ResourceInfo info) {
		return info.selectedIndex;
	}

	static int getLineHeight(ResourceInfo info) {
		return info.lineHeight;
	}

	static void setLineHeight(ResourceInfo info, int lineHeight) {
		info.lineHeight = lineHeight;
	}

	static void setCount(ResourceInfo info, int count) {
		info.count = count;
	}

	static int getCount(ResourceInfo info) {
		return info.count;
	}

	static String[] getLines(ResourceInfo info) {
		return info.lines;
	}

	static void setLines(ResourceInfo info, String[] lines) {
		info.lines = lines;
	}

	static String getHint(ResourceInfo info) {
		return info.hint;
	}

	static void setSelectedIndex(ResourceInfo info, int selectedIndex) {
		info.selectedIndex = selectedIndex;
	}

	static void setHint(ResourceInfo info, String hint) {
		info.hint = hint;
	}
}
