/*
 * Runs a store screen that downloads a paged game catalog over HTTP. Games are grouped into
 * category tabs, and the screen adds search, a detail page with screenshots, a high-score table
 * and an SMS step for downloading or gifting a game. A request goes from sendRequest through
 * changeSubState and applyState, which switch viewState, and then to an HttpLoader; the answer
 * returns through onResponse, which parses delimited text into tabData, ResourceInfo items, detail
 * fields, scores or server info. Icons and screenshots load one at a time: onImageLoaded and
 * loadImages call each other in a chain. onTick drives transitionMode animations and the delayed
 * tab reload, paint draws by drawState, and onEnter registers ButtonBar hit areas whose ids
 * onPointerReleased turns into onKey codes. currentItems points at either mainItems or
 * searchItems, and every view shares the single ScrollView list, whose scroll state is saved per
 * view in savedPositions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import Core.ButtonBar;
import Core.Callback;
import Core.Display;
import Core.InputField;
import Core.KeyState;
import Core.Screen;
import Core.ScrollView;
import Core.SmsSender;
import Core.VirtualKeyboard;

/**
 * Extends Screen, so the lifecycle and input callbacks (onLoad, onTick, paint, onKey, pointer
 * events) are invoked from outside this class; most of them branch on viewState first.
 */
public final class GameStoreScreen extends Screen {

    /**
     * Rows of [zero-padded rank, name, score]. Null until a high-score response is parsed;
     * computeContentHeight and paint treat null as an empty table.
     */
    private String[][] highScores = null;
    /**
     * One row per category: [0] the id sent as cid in list requests, [1] the full name used for
     * the detail header, [2] the name truncated to fit one tab. While null, the tab list has not
     * arrived yet, and input, onEnter and paint all use that to block or simplify the main view.
     */
    private String[][] tabData = null;
    /**
     * tabFocus is the selected tab and scrollOffset the first of the visibleTabs shown;
     * visibleTabs is 3, or fewer when there are fewer tabs. lastTab records which tab's items are
     * loaded, so the tick-based reload only fires when the focus really changed.
     */
    private int tabFocus = 0, scrollOffset = 0, lastTab = -1, visibleTabs = 0, tabWidth;
    /**
     * contentTop and listTop are animated together between 48/88 and 80/120 by transition modes 0
     * and 1, opening room for the search bar. viewState selects input and layout (0 list, 1
     * detail, 2 scores, 3 SMS); drawState selects what is painted and differs from viewState only
     * in state 3, which is drawn over the previous view.
     */
    private short listTop = 88, itemHeight = 90, contentTop = 48, viewState = 0, drawState = viewState, previousState;
    /**
     * Rows 0 to 3 hold [scroll offset, content height] per viewState, saved when a view is left;
     * row 4 holds the main list's position while search results are shown. The three frame
     * counters wrap in onTick at three ticks per animation frame.
     */
    private int savedPositions[][] = new int[5][2], loadingFrame = 0, scrollFrame = 0, searchFrame = 0;
    /**
     * transitionMode: -1 idle, 0 slide content down, 1 slide it up, 2 shrink transitionStep to
     * zero, 3 relayout after 12 ticks, 6 exit wipe. transitionStep is the per-tick step in modes 0
     * and 1 and the growing wipe width in mode 6.
     */
    int transitionStep = 0, transitionMode = 0;
    /**
     * fadeInFrames counts ticks in mode 3 up to 12; refreshDelay counts ticks down after a tab
     * change before the reload, so rapid tab presses reload only once.
     */
    private int fadeInFrames = 0, refreshDelay = 0;
    /**
     * tabLoaders[0] fetches list icons and tabLoaders[1] detail screenshots; listLoaders is
     * indexed by request id (0 main, 1 detail, 2 scores, 3 SMS, 4 search), and changeSubState
     * reads its pendingIds to tell whether data for an index was already requested.
     */
    HttpLoader tabLoaders[], listLoaders[];
    /**
     * Kept in fields so setSearchMode can re-attach the search callbacks to the keyboard after
     * phone-number mode has replaced them with nulls.
     */
    private Callback menuCommand = null, searchCommand = null, submitCommand = null;
    ScrollView list;
    private ImageCache imageCache = null;
    ListItem server = null;
    MessageBox messageBox = null;
    InputField searchField;
    InputField phoneField;
    VirtualKeyboard keyboard;
    /**
     * currentItems is an alias of mainItems or searchItems, never a separate list; switchSearch
     * flips it, and every item index in input and painting refers to it.
     */
    private Vector mainItems = null, searchItems = null, currentItems = null;
    /**
     * The max values are the totals reported by the server; 0 means unknown or empty, and
     * sendRequest stops paging once the list reaches a non-zero total. pageCount is the 1-based
     * page last requested.
     */
    private int maxMainItems = 0, maxSearchItems = 0, pageCount = 0;
    private Image starRedImage, starBlackImage, defaultCover, loadingIcon, tabNextIcon, frameTile, buttonNormal, buttonFocus, searchIcon, listLoadingIcon, headerImage, searchBarImage, dividerImage, borderHorizontal, borderVertical, borderCorner, iconBack, nextIcon, backIcon, frameImage, deleteIcon, starDetailImage, jamoImage, backButtonImage, dividerImage1;
    /**
     * starsX is the right edge of the rightmost rating star and contentWidth the title width left
     * of the stars. loadIndex and detailImageIndex remember which item or screenshot the current
     * image request is for, because the loader callback carries only the data.
     */
    private int starsX, contentWidth, loadIndex = 0, detailImageIndex = 0, selectedItem = 0, savedSelectedItem = 0;
    /**
     * Message painted in an empty list or score table; applyState resets it on every view change.
     */
    private String statusText = "";
    String noticeText;
    /**
     * loading switches the spinner on. searchMode means the search bar and keyboard are active,
     * while inSearch (below) means the list is showing search results instead of the tab's items.
     */
    private boolean loading = false, searchMode = false;
    boolean inSearch = false;
    /**
     * keyHandled is set on a pointer press when the virtual keyboard consumed it, so the matching
     * release does not also act on the list; phoneInputMode is the number-entry sub-mode of the
     * SMS view.
     */
    private boolean keyHandled = false, phoneInputMode = false;

    /**
     * Resources must exist before the first layout pass: buildImages creates headerImage and the
     * border strips, and updateLayout reads headerImage and starBlackImage, so the order below
     * matters. Failures while loading images are swallowed and leave the fields null.
     */
    public final void onLoad() {
        layout(Display.screenWidth, Display.screenHeight, 0);
        tabLoaders = new HttpLoader[2];
        for (int i = 0; i < 2; i++) {
            tabLoaders[i] = new HttpLoader(this);
        }
        listLoaders = new HttpLoader[5];
        for (int i = 0; i < 5; i++) {
            listLoaders[i] = new HttpLoader(this);
        }
        imageCache = new ImageCache(this);
        server = new ListItem(this);
        messageBox = new MessageBox(this);
        mainItems = new Vector();
        searchItems = new Vector();
        // The screen starts on the category list; search results only replace it through
        // switchSearch.
        currentItems = mainItems;
        try {
            defaultCover = Image.createImage("/IGP/default.png");
            starBlackImage = Image.createImage("/IGP/starBlack.png");
            starRedImage = Image.createImage("/IGP/starRed.png");
            loadingIcon = Image.createImage("/IGP/loading.png");
            iconBack = Image.createImage("/IGP/iconback.png");
            nextIcon = Image.createImage("/IGP/next.png");
            dividerImage = Image.createImage("/IGP/line.png");
            tabNextIcon = Image.createImage("/IGP/tabnext.png");
            frameTile = Image.createImage("/IGP/backSS.png");
            buttonNormal = Image.createImage("/IGP/button1.png");
            buttonFocus = Image.createImage("/IGP/button.png");
            searchIcon = Image.createImage("/IGP/search.png");
            backIcon = Image.createImage("/IGP/back.png");
            frameImage = Image.createImage("/IGP/bframe.png");
            listLoadingIcon = Image.createImage("/IGP/list_loading.png");
            deleteIcon = Image.createImage("/IGP/del.png");
            starDetailImage = Image.createImage("/IGP/starDetail.png");
            jamoImage = Image.createImage("/IGP/jamo.png");
            backButtonImage = Image.createImage("/IGP/back_btn.png");
            dividerImage1 = Image.createImage("/IGP/line1.png");
        } catch (Exception e) {
        }
        list = new ScrollView(width, 0, 2);
        // The list listener is the load-more command; applyState removes it in every view except
        // the main list.
        list.setListener(menuCommand = new LoadMoreCommand(this));
        keyboard = new VirtualKeyboard();
        keyboard.setLabels("Cancel", "Space", "Search");
        // The two commands fire on Cancel and Search of the keyboard; phone-number mode clears
        // them and setSearchMode restores them.
        keyboard.setCallbacks(searchCommand = new CloseKeyboardCommand(this), submitCommand = new SearchCommand(this));
        searchField = new InputField("", 120, 0);
        phoneField = new InputField("", 11, 1);
        Display.instance.loadFonts();
        buildImages();
        // Starts with the search bar closed; this also sets transitionMode 1 and hides the
        // keyboard.
        setSearchMode(false);
        // With tabData still null this fetches the tab list. Index 1 makes changeSubState mark the
        // main view as loading, so the spinner shows until the response.
        sendRequest((short) 0, 1);
        updateLayout();
    }

    /**
     * A background UpdateThread is started, then every widget, list and image reference is
     * dropped; the list listener is detached before the list itself is released.
     */
    public final void onUnload() {
        new UpdateThread(this).start();
        menuCommand = searchCommand = submitCommand = null;
        list.clearListener();
        list = null;
        imageCache = null;
        server = null;
        messageBox = null;
        searchField = null;
        phoneField = null;
        mainItems = searchItems = null;
        starRedImage = starBlackImage = defaultCover = loadingIcon = tabNextIcon = frameTile = buttonNormal = buttonFocus = searchIcon = listLoadingIcon = headerImage = searchBarImage = dividerImage = borderHorizontal = borderVertical = borderCorner = iconBack = nextIcon = backIcon = frameImage = deleteIcon = starDetailImage = jamoImage = backButtonImage = dividerImage1 = null;
    }

    /**
     * Instead of laying out at once, sets mode 3: onTick waits 12 ticks, then recomputes the
     * layout, rebuilds the width-dependent images and re-wraps item text.
     */
    public final void onLayout() {
        transitionMode = 3;
        fadeInFrames = 0;
    }

    /**
     * Sizes and places the shared list and input widgets for the current viewState. In the main
     * view tabWidth is a third of the usable width, e.g. width 240 gives (240-4)/3 = 78. With
     * offsetX 0 and 10-pixel stars, starsX = 225 and contentWidth = 225 - 5*15 - 0 - 18 = 132. The
     * keyboard is 185 tall on screens under 360 pixels high and 252 otherwise.
     */
    private void updateLayout() {
        switch (viewState) {
            case 0:
                list.contentWidth = width;
                list.setViewport(offsetX, listTop, width, height - listTop - 10);
                tabWidth = (width - 4) / 3;
                starsX = offsetX + width - 10 - 5;
                contentWidth = starsX - 5 * (starBlackImage.getWidth() + 5) - offsetX - 18;
                searchField.setBounds(offsetX + 25, offsetY + headerImage.getHeight() + 5, width - 55, 25, 0x1A2578);
                keyboard.setBounds(-1, -1, -1, Display.screenHeight < 360 ? 185 : 252, Display.screenWidth <= 360 ? (byte) 2 : (byte) 0);//vi tri cua Cancel, Space Search
                break;
            case 1:
                list.contentWidth = width;
                list.setViewport(offsetX, offsetY, width, height - 30);
                // layoutDetail reads imageCache.owner and tabData[tabFocus], so the detail view
                // may only be laid out after changeSubState has set the owner.
                layoutDetail();
                break;
            case 2:
                list.contentWidth = width - 20;
                // The score list sits inside the frame: 10-pixel side margins, 85 pixels of title
                // above and 43 of button bar below.
                list.setViewport(offsetX + 10, offsetY + 85, width - 20, height - 85 - 43);
                break;
            case 3:
                // The phone field is a 116-pixel box centred on the screen just above the bottom
                // edge.
                phoneField.setBounds((Display.screenWidth >> 1) - 58, offsetY + height - 32, 116, 25, 0x1A2578);
                keyboard.setBounds(-1, -30, -1, Display.screenHeight < 360 ? 185 : 252, (byte) 3);
                break;
        }
    }

    /**
     * Sets list.contentHeight for a view so that scrolling stops at the last row. Each formula
     * repeats the spacing paint uses: list rows are itemHeight+10 (100), score rows 28, and each
     * screenshot takes its height plus a 30-pixel frame plus 10 of gap.
     */
    private void computeContentHeight(short viewH) {
        if (viewH == 0) {
            // The busy check picks the search loader while results are shown. While a page is
            // loading, extraSpace is added for the footer; e.g. 5 items and an idle loader give
            // 5*100 = 500.
            list.contentHeight = currentItems.size() * (itemHeight + 10) + (listLoaders[(inSearch ? 4 : 0)].busy ? list.extraSpace : 0);
        } else if (viewH == 1) {
            // Header, back bar, info block and 18 pixels per wrapped description line;
            // ImageCache.getNames must already be set, which layoutDetailTitle does.
            list.contentHeight = headerImage.getHeight() + iconBack.getHeight() + 80 + 32 + 18 * ImageCache.getNames(imageCache).length + 10;
            if (imageCache.images != null) {
                for (int i = 0; i < imageCache.images.length; i++) {
                    list.contentHeight += imageCache.images[i].getHeight() + 10 + 30;
                }
            }
        } else if (viewH == 2) {
            if (highScores != null) {
                list.contentHeight = highScores.length * (18 + 10);
            } else {
                list.contentHeight = 0;
            }
        }
    }

    /**
     * Builds images whose size depends on the screen width: the header (logo, then bkg.png tiled
     * to the right edge), the search bar (left cap, middle tiles, right cap) and the 3-pixel
     * border strips cut from border.png. Any failure is swallowed, leaving the previous images in
     * place.
     */
    private void buildImages() {
        try {
            Image icon = Image.createImage("/IGP/logo.png"), bgItem = Image.createImage("/IGP/bkg.png");
            headerImage = Image.createImage(width, icon.getHeight());
            int x;
            Graphics g = headerImage.getGraphics();
            g.drawImage(icon, 0, 0, Graphics.LEFT | Graphics.TOP);
            for (x = icon.getWidth(); x < width; x += bgItem.getWidth()) {
                g.drawImage(bgItem, x, 0, Graphics.LEFT | Graphics.TOP);
            }

            switch (viewState) {
                case 0:
                    icon = Image.createImage("/IGP/search_L.png");
                    Image searchRegion = Image.createImage("/IGP/search_C.png"), searchEnd = Image.createImage("/IGP/search_R.png");
                    searchBarImage = Image.createImage(width - 10, icon.getHeight());
                    g = searchBarImage.getGraphics();
                    g.drawImage(icon, 0, 0, Graphics.LEFT | Graphics.TOP);
                    // Middle tiles stop 15 pixels short of the end; the right cap is then drawn
                    // right-anchored at the full width, so it covers any partial last tile.
                    for (x = icon.getWidth(); x < searchBarImage.getWidth() - 15; x += searchRegion.getWidth()) {
                        g.drawImage(searchRegion, x, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    g.drawImage(searchEnd, searchBarImage.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
                    borderCorner = Image.createImage("/IGP/border.png");
                    borderHorizontal = Image.createImage(width - 20, 3);
                    g = borderHorizontal.getGraphics();
                    // The horizontal strip repeats the 3x3 cell at (6,0) of border.png; the
                    // vertical strip below repeats the cell at (6,3) and is exactly one item tall.
                    for (x = 0; x < borderHorizontal.getWidth(); x += 3) {
                        g.drawRegion(borderCorner, 6, 0, 3, 3, Sprite.TRANS_NONE, x, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    borderVertical = Image.createImage(3, itemHeight);
                    g = borderVertical.getGraphics();
                    for (x = 0; x < borderVertical.getHeight(); x += 3) {
                        g.drawRegion(borderCorner, 6, 3, 3, 3, Sprite.TRANS_NONE, 0, x, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * While the keyboard is up it takes every drag. Otherwise the list scrolls, and a drag into
     * the bottom 10 pixels cancels the press of any bottom button.
     */
    public final void onPointerDragged(int x, int y) {
        if (keyboard.isShown()) {
            keyboard.handlePointer(x, y);
            return;
        }
        list.onMove(x, y);
        if (y > Display.screenHeight - 10) {
            ButtonBar.pressed = false;
        }
    }

    /**
     * The text field for the active mode sees the press first. With the keyboard shown, keyHandled
     * records whether the keyboard used it; a press that hits neither the keyboard nor button 5 or
     * 6 closes the keyboard and rebuilds the hit areas. list.pressed is cleared so the release
     * cannot select an item.
     */
    public final void onPointerPressed(int buttonId, int x, int y) {
        if (searchMode) {
            searchField.pointerPressed(x, y);
        } else if (phoneInputMode) {
            phoneField.pointerPressed(x, y);
        }

        if (keyboard.isShown()) {
            if (!(keyHandled = keyboard.handlePointer(x, y))) {
                if (ButtonBar.activeId == 5 || ButtonBar.activeId == 6) {
                    keyHandled = true;
                } else {
                    keyboard.hide();
                    onEnter();
                }
            }
            list.pressed = false;
            return;
        }
        list.onPress(x, y);
    }

    /**
     * Only the virtual keyboard tracks releases here; everything else acts in onPointerReleased.
     */
    public final void onPointerUp(int x, int y) {
        if (keyboard.isShown()) {
            keyboard.release();
        }
    }

    /**
     * Passes drag movement and timing to the list for flick scrolling.
     */
    public final void onPointerMoved(int buttonId, int x, int y, int t, int prevX, int prevY) {
        list.onDrag(x, y, t, prevX, prevY);
    }

    /**
     * An open message box swallows the release, and the exit wipe blocks all input. Button ids 0,
     * 1 and 2 from onEnter become key codes 19, 20 and 18, so taps and soft keys share one path in
     * onKey.
     */
    public final void onPointerReleased(int id, int x, int y) {
        if (messageBox.state != 0) {
            messageBox.state = 0;
            return;
        }
        if (transitionMode == 6) {
            return;
        }

        if (id == 1) {
            onKey(20);
            return;
        } else if (id == 0) {
            onKey(19);
            return;
        } else if (id == 2) {
            onKey(18);
            return;
        } else {
            switch (viewState) {
                case 0:
                    // In search mode: id 5 clears the query, id 6 opens the keyboard and focuses
                    // the field. Any other release returns early unless the keyboard is hidden and
                    // the press was already handled, so taps meant for the keyboard do not reach
                    // the list.
                    if (searchMode) {
                        if (id == 5) {
                            searchField.setText("");
                            searchField.refresh();
                        } else if (id == 6) {
                            //Search_button
                            if (!keyboard.isShown()) {
                                keyboard.show(-1, -1, true);
                                onEnter();
                            }
                            searchField.focus();
                        } else if (keyboard.isShown() || !keyboard.isShown() && !keyHandled) {
                            keyHandled = true;
                            return;
                        }
                        keyHandled = true;
                    }
                    // The tab arrows (ids 3 and 4) scroll the strip by one tab; at either end the
                    // tap is handled like a plain touch (id -1) so it can still select a tab.
                    if (id == 3) {
                        if (scrollOffset > 0) {
                            scrollOffset--;
                            return;
                        } else {
                            id = -1;
                        }
                    } else if (id == 4) {
                        if (scrollOffset + visibleTabs < tabData.length) {
                            scrollOffset++;
                            return;
                        } else {
                            id = -1;
                        }
                    }

                    // A touch outside the list may be on the tab strip. x / tabWidth gives the
                    // slot, e.g. x = 170 with tabWidth 78 gives slot 2, clamped to the last
                    // visible tab.
                    if (id == -1) {
                        if (!list.isVisible(y, 0)) {
                            if (y > contentTop && y < contentTop + 32) {
                                int sl = x / tabWidth;
                                if (sl >= visibleTabs) {
                                    sl = visibleTabs - 1;
                                }
                                selectTab(scrollOffset, scrollOffset + sl);
                            }
                            return;
                        }
                        // Converts to list-local y, removing the 3-pixel top margin used in paint,
                        // then divides by the 100-pixel row pitch. The first tap inside a card
                        // selects it; a second tap on the selected card opens its detail.
                        y = list.toLocalY(y) - 3;
                        id = y / (itemHeight + 10);
                        if (list.pressed && id >= 0 && id < currentItems.size()) {
                            // item clicked
                            if (x > offsetX + 10 && y > id * (itemHeight + 10) && x < offsetX + width - 10 && y < id * (itemHeight + 10) + itemHeight) {
                                if (selectedItem == id) {
                                    sendRequest((short) 1, id);
                                } else {
                                    selectedItem = id;
                                }
                            }
                        }
                        return;
                    }
                    break; // case 0
                case 1: {
                    // In the detail view the back tab spans from the left edge to
                    // ImageCache.getCount, the width layoutDetail computed from the category
                    // title; a tap there acts as key 20.
                    int top = list.getOffsetY() + headerImage.getHeight() + 5;
                    // back tab
                    if (x > offsetX + 2 && y > top && x < offsetX + ImageCache.getCount(imageCache) && y < top + 32) {
                        onKey(20);
                        return;
                    }
                    break;
                }
                case 3:
                    // In the SMS view, button 7 (the phone-number box) brings the keyboard back if
                    // it was closed.
                    if (id == 7 && !keyboard.isShown()) {
                        keyboard.show(-1, -30, true);
                    }
                    break; // case 3
            }
        }
    }

    /**
     * Advances every per-tick animation and, for the list view, title scrolling and held-key
     * selection. The counter limits are three ticks per frame: 42 = 14 spinner frames, 15 = 5
     * footer frames, 9 = 3 search-icon frames.
     */
    public final void onTick() {
        list.animate();
        if (messageBox.state > 0) {
            messageBox.state--;
        }
        if (loading) {
            loadingFrame++;
            if (loadingFrame >= 42) {
                loadingFrame = 0;
            }
        }
        if (list.paused) {
            scrollFrame++;
            if (scrollFrame >= 15) {
                scrollFrame = 0;
            }
        }
        if (searchMode) {
            searchFrame++;
            if (searchFrame >= 9) {
                searchFrame = 0;
            }
        }
        // selectTab sets refreshDelay to 10, so the reload waits until tab presses stop for 10
        // ticks. It then resets paging and selection, sets the detail and SMS caches to index -1
        // so their old data is not reused, stops icon loading, frees icons and fetches the first
        // page of the new tab.
        if (refreshDelay > 0) {
            refreshDelay--;
            if (refreshDelay == 0 && lastTab != tabFocus) {
                lastTab = tabFocus;
                pageCount = selectedItem = loadIndex = 0;
                imageCache.index = server.index = -1;
                tabLoaders[0].stop();
                releaseImages(currentItems);
                currentItems.removeAllElements();
                list.contentHeight = 0;
                sendRequest((short) 0, 1);
            }
        }
        if (transitionMode != -1) {
            switch (transitionMode) {
                case 0:
                    // Closes half the remaining distance to 80 per tick, rounded up: contentTop 48
                    // moves by 17, 8, 4, 2, 1 to 80, with listTop moving the same amount. At the
                    // end onEnter re-registers the buttons at their new positions.
                    if (contentTop < 80) {
                        transitionStep = 80 - contentTop + 2 >> 1;
                        contentTop += transitionStep;
                        listTop += transitionStep;
                        list.setViewport(offsetX, listTop, width, height - listTop - 5);
                    } else {
                        onEnter();
                        transitionMode = -1;
                    }
                    break;
                case 1:
                    // Mirror of mode 0, sliding back to 48 when the search bar closes.
                    if (contentTop > 48) {
                        transitionStep = contentTop - 48 + 2 >> 1;
                        contentTop -= transitionStep;
                        listTop -= transitionStep;
                        list.setViewport(offsetX, listTop, width, height - listTop - 5);
                    } else {
                        onEnter();
                        transitionMode = -1;
                    }
                    break;
                case 2:
                    if (transitionStep > 0) {
                        // Halves transitionStep each tick, rounding up, until zero; paint uses it
                        // to narrow the search notice bar.
                        transitionStep -= transitionStep + 2 >> 1;
                    } else {
                        transitionMode = -1;
                    }
                    break;
                case 3:
                    // On the 12th tick the screen size is re-read and all width-dependent images
                    // and text are rebuilt. Item and detail text is re-wrapped only when nothing
                    // is loading, because the response handlers wrap new data themselves.
                    if (fadeInFrames < 12) {
                        fadeInFrames++;
                        if (fadeInFrames == 12) {
                            transitionMode = -1;
                            layout(Display.screenWidth, Display.screenHeight, 0);
                            buildImages();
                            updateLayout();
                            if (!loading) {
                                if (viewState == 0) {
                                    for (int i = 0; i < currentItems.size(); i++) {
                                        layoutItem((ResourceInfo) currentItems.elementAt(i));
                                    }
                                } else if (viewState == 1) {
                                    layoutDetailTitle();
                                }
                            }
                            messageBox.layout();
                        }
                    }
                    break;
                case 6:
                    // The wipe grows by about an eighth of the remaining distance plus 20 pixels.
                    // With width 240: 0, 32, 60, 85, ... until it reaches the width; then the
                    // screen switches and this tick stops.
                    if (transitionStep < Display.screenWidth) {
                        transitionStep += Display.screenWidth + 12 - transitionStep + 8 >> 3;
                        break;
                    }
                    changeScreen((short) 2);
                    return;
            }
        }
        if (viewState == 0) {
            if (searchMode) {
                searchField.update();
            }
            // Titles wider than contentWidth scroll as a marquee. getLineHeight serves as a pause
            // counter: after scrolling to the end it is set to 24, the end stays visible for 12
            // ticks, the offset resets to the start at 12, the start stays 12 more ticks, and then
            // the offset decreases one pixel per tick.
            for (int i = 0; i < currentItems.size(); i++) {
                ResourceInfo item = (ResourceInfo) currentItems.elementAt(i);
                if (ResourceInfo.getCount(item) > contentWidth) {
                    if (ResourceInfo.getLineHeight(item) > 0) {
                        ResourceInfo.setLineHeight(item, ResourceInfo.getLineHeight(item) - 1);
                        if (ResourceInfo.getLineHeight(item) == 12) {
                            ResourceInfo.setSelectedIndex(item, 0);
                        }
                    } else if (ResourceInfo.getSelectedIndex(item) + ResourceInfo.getCount(item) > contentWidth) {
                        ResourceInfo.setSelectedIndex(item, ResourceInfo.getSelectedIndex(item) - 1);
                    } else {
                        ResourceInfo.setLineHeight(item, 24);
                    }
                }
            }
            // After a direction key has been held more than 5 ticks, the selection moves every
            // second tick, and scrollTo keeps the selected 100-pixel row in view.
            if (KeyState.holdTime((short) 13) > 5 && KeyState.holdTime((short) 13) % 2 == 0) {
                if (selectedItem < currentItems.size() - 1) {
                    selectedItem++;
                }
                list.scrollTo(selectedItem * (itemHeight + 10), itemHeight + 10);
            } else if (KeyState.holdTime((short) 12) > 5 && KeyState.holdTime((short) 12) % 2 == 0) {
                if (selectedItem > 0) {
                    selectedItem--;
                }
                list.scrollTo(selectedItem * (itemHeight + 10), itemHeight + 10);
            }
        } else if (viewState == 3) {
            if (phoneInputMode) {
                phoneField.update();
            }
        } else if (KeyState.isPressed((short) 13)) {
            list.scrollDown();
        } else if (KeyState.isPressed((short) 12)) {
            list.scrollUp();
        }
    }

    /**
     * Paints the view chosen by drawState, then the bottom buttons for viewState, the message box
     * and the exit wipe on top. The screen is cleared to black first so the area outside the
     * content rectangle stays dark.
     */
    public final void paint(Graphics g) {
        int y, cnt;
        g.setColor(0);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        switch (drawState) {
            case 0:
                g.setColor(0x404C58);
                g.fillRect(offsetX + 1, offsetY + contentTop, width - 2, height - contentTop - 1);
                g.drawImage(headerImage, offsetX, offsetY, 0);
                if (searchMode) {
                    g.drawImage(searchBarImage, offsetX + (width >> 1), offsetY + headerImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
                    searchField.paint(g);
                }

                // header tab
                g.setColor(0x2E3C45);
                // Before the tab list arrives the whole content area is white and shows only the
                // spinner.
                if (tabData == null) {
                    g.setColor(0xffffff);
                    g.fillRect(offsetX + 1, contentTop, width - 2, height - contentTop - 1);
                    if (loading) {
                        drawLoadingSpinner(g);
                    }
                } else if (!inSearch) {
                    g.fillRect(offsetX + 2, contentTop, width - 4, 32);
                    // The focused tab is highlighted only while it lies inside the visible window
                    // of tabs.
                    if (tabFocus >= scrollOffset && tabFocus - scrollOffset < visibleTabs) {
                        g.setColor(0x404C58);
                        g.fillRect(offsetX + 2 + tabWidth * (tabFocus - scrollOffset), contentTop, tabWidth + 1, 32);
                    }
                    g.setColor(0x536069);
                    g.drawLine(offsetX + 2, contentTop, offsetX + width - 2, contentTop);
                    g.drawLine(offsetX + width - 2, contentTop, offsetX + width - 2, contentTop + 32 - 1);
                    // One more divider is drawn when fewer than three tabs fill the strip, closing
                    // off the last tab.
                    cnt = visibleTabs;
                    if (cnt < 3) {
                        cnt++;
                    }
                    for (int i = 1; i < cnt; i++) {
                        g.drawImage(dividerImage, i * tabWidth, contentTop, Graphics.LEFT | Graphics.TOP);
                    }
                    if (scrollOffset > 0) {
                        g.drawRegion(tabNextIcon, 0, 0, 4, 6, 0, offsetX + 5, contentTop + 16, Graphics.LEFT | Graphics.VCENTER);
                    }
                    // The right arrow appears while tabs exist past the three visible ones; e.g.
                    // with 5 tabs and scrollOffset 1, 3 < 4 shows it.
                    if (scrollOffset + 2 < tabData.length - 1) {
                        g.drawRegion(tabNextIcon, 4, 0, 4, 6, 0, offsetX + width - 5, contentTop + 16, Graphics.RIGHT | Graphics.VCENTER);
                    }
                    for (int i = scrollOffset; i < scrollOffset + visibleTabs; i++) {
                        // Each tab label is drawn twice: a grey copy one pixel down-right as a
                        // shadow, then the label in white, or green for the focused tab.
                        drawText(g, tabData[i][2], offsetX + (i - scrollOffset) * tabWidth + (tabWidth >> 1) + 1, contentTop + 7 + 1, 2, 0x999999);
                        drawText(g, tabData[i][2], offsetX + (i - scrollOffset) * tabWidth + (tabWidth >> 1), contentTop + 7, 2, (i == tabFocus) ? 0xB4FB25 : 0xffffff);
                    }
                } else {
                    // While results are shown the tab strip is replaced by the notice bar,
                    // narrowed on both sides by transitionStep during mode 2.
                    g.fillRect(offsetX + transitionStep + 2, contentTop + 1, width - (transitionStep << 1) - 4, 31);
                    drawText(g, noticeText, Display.screenWidth >> 1, contentTop + 7, 2, 0xA1D733);
                }

                // items
                list.clip(g);

                // Items are drawn when there are some, or before tabs exist; otherwise the
                // empty-list box is drawn. posX is the top of each row, starting 3 pixels below
                // the list offset and advancing 100 per item; off-screen rows are skipped.
                if (tabData == null || !currentItems.isEmpty()) {
                    // item loop
                    for (int i = 0, posX = list.getOffsetY() + 3; i < currentItems.size(); i++, posX += itemHeight + 10) {
                        if (!list.isVisible(posX, itemHeight)) {
                            continue;
                        }
                        // shadow
                        g.drawImage(borderHorizontal, offsetX + 10 + 3, posX - 3, 0);
                        // Card shadows: border strips on all four sides, the far sides drawn
                        // rotated 180 degrees, and a corner piece rotated for each corner.
                        g.drawRegion(borderHorizontal, 0, 0, borderHorizontal.getWidth(), borderHorizontal.getHeight(), Sprite.TRANS_ROT180, offsetX + 10 + 3, posX + itemHeight + 1, 0);
                        g.drawImage(borderVertical, offsetX + 10 - 3, posX + 3, 0);
                        g.drawRegion(borderVertical, 0, 0, borderVertical.getWidth(), borderVertical.getHeight(), Sprite.TRANS_ROT180, offsetX + width - 10 + 1, posX + 3, 0);
                        g.drawRegion(borderCorner, 0, 0, 6, 6, Sprite.TRANS_NONE, offsetX + 10 - 3, posX - 3, 0);
                        g.drawRegion(borderCorner, 0, 0, 6, 6, Sprite.TRANS_ROT270, offsetX + 10 - 3, posX + itemHeight - 2, 0);
                        g.drawRegion(borderCorner, 0, 0, 6, 6, Sprite.TRANS_ROT90, offsetX + width - 10 - 2, posX - 3, 0);
                        g.drawRegion(borderCorner, 0, 0, 6, 6, Sprite.TRANS_ROT180, offsetX + width - 10 - 2, posX + itemHeight - 2, 0);
                        if (selectedItem == i) { // selected
                            g.setColor(0x6A869E);
                            g.fillRect(offsetX + 10, posX, width - 20, itemHeight);
                            g.setColor(0xB5FC26);
                            g.drawRect(offsetX + 10, posX, width - 20, itemHeight);
                        } else { // unselected
                            g.setColor(0xffffff);
                            g.fillRect(offsetX + 10, posX, width - 20, itemHeight);
                            g.setColor(0x6A869E);
                            g.drawRect(offsetX + 10, posX, width - 20, itemHeight);
                        }

                        ResourceInfo item = (ResourceInfo) currentItems.elementAt(i);
                        // game name
                        g.setClip(offsetX + 10 + 8, g.getClipY(), contentWidth, g.getClipHeight());
                        // The clip is narrowed to contentWidth so the marquee title cannot run
                        // into the stars; the title x is shifted by the item's scroll offset,
                        // which is 0 or negative.
                        drawTextSmall(g, item.title, offsetX + 10 + 8 + ResourceInfo.getSelectedIndex(item), posX + 7, 0, 0x5B7D98);
                        list.clip(g);
                        // stars
                        for (int angX = 0; angX < 5; angX++) {
                            // Five empty stars are drawn from the right, then item.width filled
                            // stars on top of them from the same right edge.
                            g.drawImage(starBlackImage, starsX - angX * (starBlackImage.getWidth() + 5), posX + 5, Graphics.RIGHT | Graphics.TOP);
                        }
                        for (int angX = 0; angX < item.width; angX++) {
                            g.drawImage(starRedImage, starsX - angX * (starBlackImage.getWidth() + 5), posX + 5, Graphics.RIGHT | Graphics.TOP);
                        }
                        // icon
                        g.setColor(0xCDCDCD);
                        // The icon is centred inside a grey 48x48 box and clipped to it, so larger
                        // icons are cropped; iconBack is drawn over it as a frame.
                        g.fillRect(offsetX + 10 + 10, posX + 30, 48, 48);
                        list.clipTo(g, offsetX + 10 + 10, posX + 30, 48, 48);
                        g.drawImage(item.icon, offsetX + 10 + 10 + 24, posX + 30 + 24, Graphics.HCENTER | Graphics.VCENTER);
                        list.clip(g);
                        g.drawImage(iconBack, offsetX + 10 + 4, posX + 23, 0);
                        // content
                        if (ResourceInfo.getLines(item) != null) {
                            // At most three description lines fit in a card, 16 pixels apart;
                            // layoutItem puts an ellipsis on the third line when more were
                            // wrapped.
                            int lim = ResourceInfo.getLines(item).length;
                            if (lim > 3) {
                                lim = 3;
                            }
                            for (int j = 0; j < lim; j++) {
                                drawText(g, ResourceInfo.getLines(item)[j], offsetX + 10 + iconBack.getWidth() + 10, posX + 30 + (j << 4), 0, selectedItem == i ? 0xffffff : 0x000000);
                            }
                        }
                        // nextIcon holds two 8-pixel frames side by side; the second is used for
                        // the selected card.
                        g.drawRegion(nextIcon, selectedItem == i ? 8 : 0, 0, 8, 19, 0, offsetX + width - 10 - 5, posX + 20 + (itemHeight - 20 >> 1), Graphics.RIGHT | Graphics.VCENTER);
                    }
                    // loading
                    if (list.paused && list.contentHeight > 0) {
                        // While the next page loads, a footer box fills the extraSpace added at
                        // the end of the content, with a 5-frame animation and a text label.
                        y = list.getOffsetY() + list.contentHeight - list.extraSpace;
                        drawFrameBox(g, offsetX + 10, y, width - 20, list.extraSpace, 0xffffff);
                        // frames: 5
                        g.drawRegion(listLoadingIcon, (scrollFrame / 3 % 5) << 4, 0, 16, 11, 0, (Display.screenWidth >> 1) - 40, y + (list.extraSpace >> 1), Graphics.VCENTER | Graphics.HCENTER);
                        drawText(g, "loading - - -", (Display.screenWidth >> 1) + 10, y + 8, 2, 0x5B7D98);
                    }
                } else // no content
                {
                    // Empty list after tabs have loaded: one box fills the list area and shows the
                    // spinner while a load is pending, or statusText (for example the no-result
                    // message) otherwise.
                    cnt = list.getViewY() + 3;
                    drawFrameBox(g, offsetX + 10, cnt, width - 20, height - (list.getViewY()) - 10 - 5, 0xffffff);
                    g.setClip(g.getClipX(), g.getClipY() + 10, g.getClipWidth(), g.getClipHeight() - 15);
                    if (list.paused) {
                        drawLoadingSpinner(g);
                    } else {
                        drawText(g, statusText, Display.screenWidth >> 1, list.getOffsetY() + 20, 2, 0xCDCDCD);
                    }
                }
                clearScreen(g);
                keyboard.paint(g);
                break;
            case 1:
                // The detail page scrolls as one block: every y below is offset from the list
                // position, including the header image.
                y = list.getOffsetY();
                g.setColor(0);
                g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

                // header image
                g.drawImage(headerImage, offsetX, y, 0);
                y += headerImage.getHeight() + 5;

                g.setColor(0x404C58);
                g.fillRect(offsetX + 1, y, width - 2, height - 1 - y);
                // header
                g.setColor(0x2E3C45);
                // The dark back tab is ImageCache.getCount wide; the same width is the back hit
                // area in onPointerReleased, and the item title is drawn to its right.
                g.fillRect(offsetX + 2, y, (ImageCache.getCount(imageCache)) - 2, 32);
                g.setColor(0x536069);
                g.drawLine(offsetX + 2, y, offsetX + width - 2, y);
                g.drawLine(offsetX + width - 2, y, offsetX + width - 2, y + 32 - 1);
                g.drawImage(dividerImage1, offsetX + ImageCache.getCount(imageCache), y, 0);
                g.drawImage(backButtonImage, offsetX + 5, y + 16, Graphics.LEFT | Graphics.VCENTER);
                drawText(g, imageCache.title, offsetX + 25, y + 8, 0, 0xffffff);
                drawText(g, imageCache.subtitle, (ImageCache.getCount(imageCache)) + 10, y + 8, 0, 0xB4FB25);
                y += 32 + 2;

                // Smaller screens (height 220 or less) use a 5-pixel frame margin instead of 10,
                // here and in the info column below.
                cnt = Display.screenHeight <= 220 ? 5 : 10;
                drawFrameBox(g, offsetX + cnt, y + 5, width - 2 * cnt, offsetY + height - y - 10, 0xffffff);
                g.setClip(offsetX, offsetY, width, height - 30);

                // image
                g.setColor(0xCDCDCD);
                g.fillRect(offsetX + 20, y + 15, 48, 48);
                list.clipTo(g, offsetX + 20, y + 15, 48, 48);
                g.drawImage(imageCache.owner.icon, offsetX + 24 + 20, y + 15 + 24, Graphics.HCENTER | Graphics.VCENTER);
                list.clip(g);
                g.drawImage(iconBack, offsetX + 55 + 20, y + 8, Graphics.RIGHT | Graphics.TOP);

                //info
                cnt = offsetX + iconBack.getWidth() + (Display.screenHeight <= 220 ? 20 : 25);
                // Wrapped title lines go next to the icon at 17-pixel spacing; a single line
                // starts a little lower (15 instead of 12).
                if (ImageCache.getLabels(imageCache) != null) {
                    y += ImageCache.getLabels(imageCache).length == 1 ? 15 : 12;
                    for (int i = 0; i < ImageCache.getLabels(imageCache).length; i++, y += 17) {
                        drawTextSmall(g, ImageCache.getLabels(imageCache)[i], cnt, y, 0, 0x5B7F99);
                    }
                } else {
                    y += 12;
                }

                // starDetailImage holds two 14x12 cells: x 14 is the empty star drawn five times,
                // x 0 the filled star drawn owner.width times over them.
                for (int i = 0; i < 5; i++) {
                    g.drawRegion(starDetailImage, 14, 0, 14, 12, 0, cnt + i * 14, y, Graphics.LEFT | Graphics.TOP);
                }
                for (int i = 0; i < imageCache.owner.width; i++) {
                    g.drawRegion(starDetailImage, 0, 0, 14, 12, 0, cnt + i * 14, y, Graphics.LEFT | Graphics.TOP);
                }
                y += 15;
                drawText(g, "Lượt tải: ", cnt, y, 0, 0x404C58);
                // owner.height holds the number parsed from the first detail field and is shown
                // after the download-count label.
                drawText(g, "" + imageCache.owner.height, cnt + 50, y, 0, 0x404C58);
                y += 30;

                // loading?
                if (loading && viewState == 1) {
                    drawLoadingSpinner(g);
                } else {
                    // intro
                    drawTextSmall(g, "Giới thiệu", offsetX + 20, y, 0, 0x404E59);
                    // Description lines are 18 pixels apart and the screenshots 40 plus their
                    // height, the same steps computeContentHeight uses, so the scroll range
                    // matches what is drawn.
                    y += Display.instance.smallFont.cellSize + 10;
                    if (ImageCache.getNames(imageCache) != null) {
                        for (int i = 0; i < ImageCache.getNames(imageCache).length; i++, y += 18) {
                            if (!list.isVisible(y, 18)) {
                                continue;
                            }
                            drawText(g, ImageCache.getNames(imageCache)[i], offsetX + 20, y, 0, 0x0);
                        }
                    }
                    y += 10;

                    // images?
                    if (imageCache.images != null) {
                        // image loop
                        drawTextSmall(g, "Hình ảnh", offsetX + 20, y, 0, 0x404E59);
                        y += Display.instance.smallFont.cellSize + 10;
                        for (int i = 0; i < imageCache.images.length; i++) {
                            if (list.isVisible(y, imageCache.images[i].getHeight() + 30)) {
                                drawFramedImage(g, imageCache.images[i], y);
                            }
                            y += imageCache.images[i].getHeight() + 30 + 10;
                        }
                    }
                }
                break;

            case 2:
                g.setColor(4213848);
                g.fillRect(offsetX, offsetY, width, height);
                cnt = offsetY + 7;
                y = offsetX + 5;
                drawFrameBox(g, y, cnt, width - 10, offsetY + height - cnt - 5, 14606046);
                g.drawImage(jamoImage, Display.screenWidth >> 1, cnt + 6, Graphics.HCENTER | Graphics.TOP);
                cnt += 25;
                g.setColor(16777215);
                g.fillRoundRect(offsetX + 10, cnt + 17, width - 20, height - cnt - 50, 20, 20);
                g.setColor(13421772);
                g.drawRoundRect(offsetX + 10, cnt + 17, width - 20, height - cnt - 50, 20, 20);
                g.setColor(16777215);
                g.fillRoundRect((Display.screenWidth >> 1) - 40, cnt + 10, 80, 20, 16, 16);
                g.setColor(13421772);
                g.drawRoundRect((Display.screenWidth >> 1) - 40, cnt + 10, 80, 20, 16, 16);
                drawTextSmall(g, "ĐIỂM CAO", Display.screenWidth >> 1, cnt + 13, 2, 7500402);
                if (loading) {
                    drawLoadingSpinner(g);
                } else {
                    drawTextSmall(g, "Hạng", offsetX + 20, cnt + 32, 0, 6981278);
                    drawTextSmall(g, "Tên", offsetX + 60, cnt + 32, 0, 6981278);
                    drawTextSmall(g, "Điểm", offsetX + width - 15, cnt + 32, 1, 6981278);
                    list.clip(g);
                    // Without scores, statusText is centred in the remaining space, e.g. the
                    // empty-list message set on an error reply.
                    if (highScores == null) {
                        drawText(g, statusText, Display.screenWidth >> 1, list.getOffsetY() + (Display.screenHeight - (list.getOffsetY()) - 50 >> 1), 2, 0xAAAAAA);
                    } else {
                        // Each score row is 28 pixels tall; y2 places the text vertically centred
                        // in it, and the row box is computed back from y2. Rank is right-aligned
                        // at 45, name left-aligned at 60, score right-aligned near the right edge.
                        for (int i = 0, y2 = list.getOffsetY() + (28 - Display.instance.smallFont.cellSize >> 1); i < highScores.length; i++, y2 += 28) {
                            if (!list.isVisible(y2 - (28 - Display.instance.smallFont.cellSize >> 1), 28)) {
                                continue;
                            }
                            g.setColor(15658734);
                            g.drawRect(offsetX, y2 - (28 - Display.instance.smallFont.cellSize >> 1) + 2, width, 24);
                            drawText(g, highScores[i][0], offsetX + 45, y2, 1, 0xAAAAAA);
                            drawText(g, highScores[i][1], offsetX + 60, y2, 0, 0x555555);
                            drawText(g, highScores[i][2], offsetX + width - 15, y2, 1, 0x0);
                        }
                    }
                }
                break;
        }

        // user field
        if (viewState == 3) {
            clearScreen(g);
            if (phoneInputMode) {
                keyboard.paint(g);
            }
        }

        Graphics g2 = g;
        g2.setClip(0, 0, Display.screenWidth, Display.screenHeight);
        if (viewState == 0) {
            // Without a touch screen, a focused search field shows back, keyboard and delete
            // icons; otherwise the search icon, animated over three 44-pixel frames while
            // searching, and the back icon.
            if (!keyboard.isShown()) {
                if (!Display.touchScreen && searchMode && searchField.focused) {
                    // search back
                    g2.drawImage(backIcon, offsetX, offsetY + height + 2, Graphics.BOTTOM | Graphics.LEFT);
                    // keyboard
                    g2.drawRegion(searchIcon, 0, 0, 44, 44, 0, Display.screenWidth >> 1, offsetY + height, Graphics.BOTTOM | Graphics.HCENTER);
                    // delete
                    g2.drawImage(deleteIcon, offsetX + width, offsetY + height, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    // main search
                    if (tabData != null) {
                        g2.drawRegion(searchIcon, searchMode ? (searchFrame / 3 % 3) * 44 : 0, 0, 44, 44, 0, offsetX, offsetY + height, Graphics.LEFT | Graphics.BOTTOM);
                    }
                    // back
                    g2.drawImage(backIcon, offsetX + width, offsetY + height + 2, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        } else if (viewState == 2) {
            drawButton(g2, "Trở về", ButtonBar.pressed && ButtonBar.activeId == 2, Display.screenWidth >> 1, offsetY + height - 29, 2, 2);
        } else if (viewState == 3) {
            // Three overlapping buttons; each is highlighted while ButtonBar reports its id
            // pressed. In phone mode the labels change with the input method and the middle one is
            // a blank backing for the phone field drawn over it.
            cnt = Display.screenWidth >> 1;
            y = Display.screenHeight <= 220 ? 22 : 30;
            if (!phoneInputMode) {
                drawButton(g2, "< Tải", ButtonBar.pressed && ButtonBar.activeId == 0, cnt - 10, offsetY + height - y, 1, 0);
                drawButton(g2, "Hủy >", ButtonBar.pressed && ButtonBar.activeId == 1, cnt + 11, offsetY + height - y, 0, 1);
                drawButton(g2, "Tặng bạn", ButtonBar.pressed && ButtonBar.activeId == 2, cnt, offsetY + height - y, 2, 2);
            } else {
                drawButton(g2, Display.touchScreen ? "< Tặng" : "< Hủy", ButtonBar.pressed && ButtonBar.activeId == 0, cnt - 25, offsetY + height - y, 1, 0);
                drawButton(g2, Display.touchScreen ? "Hủy >" : "Xóa >", ButtonBar.pressed && ButtonBar.activeId == 1, cnt + 21, offsetY + height - y, 0, 1);
                drawButton(g2, "                                  ", ButtonBar.pressed && ButtonBar.activeId == 2, cnt, offsetY + height - y, 2, 2);
                phoneField.paint(g2);
            }
        } else if (viewState == 1) {
            cnt = Display.screenWidth >> 1;
            y = Display.screenHeight <= 220 ? 22 : 30;
            drawButton(g2, "Tải", ButtonBar.pressed && ButtonBar.activeId == 0, cnt - 26, offsetY + height - y, 1, 2);
            drawButton(g2, "Trở về", ButtonBar.pressed && ButtonBar.activeId == 1, cnt + 27, offsetY + height - y, 0, 2);
            drawButton(g2, "Điểm cao", ButtonBar.pressed && ButtonBar.activeId == 2, cnt, offsetY + height - y, 2, 2);
        }
        messageBox.paint(g);

        // The wipe covers the screen with 32 bands, each a 32nd of the screen high: even bands
        // grow from the left and odd bands from the right as transitionStep rises.
        if (transitionMode == 6) {// exit animation
            g.setColor(0);
            y = Display.screenHeight >> 5;
            for (cnt = 0; cnt < 32; cnt++) {
                if (cnt % 2 == 0) {
                    g.fillRect(cnt * (cnt >> 2) - transitionStep, cnt * (y + 1), cnt * cnt + 2 * transitionStep, y + 1);
                } else {
                    g.fillRect(Display.screenWidth - transitionStep + cnt * (cnt - 18), cnt * (y + 1), transitionStep - 64, y);
                }
            }
        }
    }

    // ------ HANDLE INPUT ------
    public final void onKey(int keyCode) {
        // Key codes come from both the keypad and onPointerReleased: 18 select (middle button), 19
        // left (button 0), 20 right or back (button 1), 12/13 up/down, 14/15 left/right, 0-9
        // digits. An open message box closes on 18, and the exit wipe blocks all keys.
        if (messageBox.state != 0 && keyCode == 18) {
            messageBox.state = 0;
            return;
        }
        if (transitionMode == 6) {// exit animation running
            return;
        }
        switch (viewState) {
            case 0:
                // Without a touch screen, a digit opens the search bar, or refocuses the field if
                // the bar is already open.
                if (!Display.touchScreen && tabData != null && keyCode >= 0 && keyCode <= 9) {
                    if (!searchMode) {
                        setSearchMode(true);
                    } else if (!searchField.focused) {
                        searchField.focus();
                    }
                }
                if (keyCode == 19) {
                    if (tabData != null) {
                        setSearchMode(!searchMode);
                        return;
                    }
                } else if (keyCode == 20) {
                    // Back leaves the screen when no tabs exist, when search is off, or when
                    // results are not shown and the field is inactive (touch: focused with
                    // keyboard hidden; keys: unfocused). On touch with the keyboard open it runs
                    // the search; while results are shown it returns to the tab list.
                    if (tabData == null || !searchMode || !(inSearch) && (searchField.focused && Display.touchScreen && !(keyboard.isShown()) || (!searchField.focused) && !Display.touchScreen)) {
                        transitionMode = 6;
                        transitionStep = 0;
                        return;
                    } else if (searchMode && searchField.focused && Display.touchScreen && keyboard.isShown()) {
                        submitCommand.execute();
                        return;
                    } else if (inSearch && (Display.touchScreen || (!Display.touchScreen && !searchField.focused))) {
                        switchSearch(false);
                        return;
                    }
                }
                if (tabData == null) {
                    return;
                }
                // A focused field takes the key as text input; on keypad devices select also
                // submits the query.
                if (searchMode && searchField.focused) {
                    searchField.keyPressed(keyCode);
                    if (keyCode == 18 && !Display.touchScreen) {
                        submitCommand.execute();
                        return;
                    }
                }
                if (!keyboard.isShown()) {
                    if (keyCode == 18) {
                        sendRequest((short) 1, selectedItem);
                    } else if (keyCode == 15 && !inSearch) {
                        if (tabFocus + 1 < tabData.length) {
                            // Moving right: the first argument is the scroll position, chosen so
                            // that the last tab shows the final three; selectTab then centres any
                            // middle tab. E.g. 5 tabs, focus 3 to 4 gives scrollOffset 5-3 = 2.
                            selectTab(tabFocus + 1 == tabData.length - 1 ? tabData.length - 3 : tabFocus + 1 - 1, tabFocus + 1);
                        }
                    } else if (keyCode == 14 && !inSearch && tabFocus > 0) {
                        selectTab(tabFocus - 1 == 0 ? 0 : tabFocus - 1 - 1, tabFocus - 1);
                    }
                    // scroll items
                    if (KeyState.isPressed((short) 13)) {
                        if (selectedItem < currentItems.size() - 1) {
                            selectedItem++;
                            list.scrollTo(selectedItem * (itemHeight + 10), itemHeight + 10);
                        }
                    } else if (KeyState.isPressed((short) 12)) {
                        if (selectedItem > 0) {
                            selectedItem--;
                            list.scrollTo(selectedItem * (itemHeight + 10), itemHeight + 10);
                        } else if (searchMode) {
                            searchField.focus();
                        }
                    }
                }
                break;
            case 1:
                // Detail view keys: back returns to the list, select opens high scores (request
                // 2), left starts the SMS step (request 3), in each case for the item shown.
                if (keyCode == 20) {
                    requestState((short) 0);
                    return;
                } else if (keyCode == 18) {
                    sendRequest((short) 2, imageCache.index);
                    return;
                } else if (keyCode == 19) {
                    sendRequest((short) 3, imageCache.index);
                    return;
                }
                break;
            case 2:
                if (keyCode == 18) {
                    requestState(previousState);
                    return;
                }
                break;
            case 3:
                // number input
                if (phoneInputMode) {
                    phoneField.keyPressed(keyCode);
                    phoneField.focused = true;
                    if (Display.touchScreen && keyCode == 20 || (!Display.touchScreen && keyCode == 19)) {
                        phoneInputMode = false;
                        keyboard.hide();
                        onEnter();
                        return;
                    } else if (Display.touchScreen && keyCode == 19 || keyCode == 18) {
                        boolean b = true;
                        String ph = phoneField.getText().trim();
                        if (ph.length() < 10) {
                            messageBox.open("Số điện thoại không đúng!\nPhải 10 hoặc 11 số và chỉ chấp nhận nhập ký số từ 0-9");
                            b = false;
                        } else if (server.label.length() == 0) {
                            messageBox.open("Server đang bận. Vui lòng chờ phản hồi...");
                            b = false;
                        } else {
                            SmsSender.sendSms(server.url + " " + ph, server.label, new AppSentCommand(this), new SmsFailCommand(this));
                            requestState(previousState);
                        }
                        // The keyboard closes only after a send; after a validation message it
                        // stays open for correction.
                        if (b) {
                            phoneInputMode = false;
                            keyboard.hide();
                        }
                        break;
                    }
                    break;
                }

                if (keyCode == 20) {
                    requestState(previousState);
                    return;
                } else if (keyCode == 18) {
                    // change to number input mode
                    phoneInputMode = true;
                    // Switches to number entry; the keyboard's Cancel and Search callbacks are
                    // removed so the search commands do not fire from this view.
                    keyboard.setCallbacks(null, null);
                    keyboard.show(-1, -30, true);
                    phoneField.setText("");
                    phoneField.focus();

                    onEnter();
                    return;
                } else if (keyCode == 19) {
                    // send the download SMS
                    if (server.label.length() == 0) {
                        // server.label is cleared when an SMS request is sent and filled by its
                        // response, so an empty value means the server has not answered yet.
                        messageBox.open("Server đang bận. Vui lòng chờ phản hồi...");
                        return;
                    }
                    SmsSender.sendSms(server.url, server.label, new SmsSuccessCommand(this), new SmsDownloadFailCommand(this));
                    requestState(previousState);
                }
                break;
        }
    }

    /**
     * Rebuilds every ButtonBar hit rectangle for the current view; it must run after any change to
     * layout, search mode, keyboard visibility or tabData, because the ids here are what
     * onPointerReleased switches on.
     */
    public final void onEnter() {
        ButtonBar.clear();
        if (viewState == 0) {
            if (searchMode) {
                // Id 5 is the clear area at the right of the search bar and id 6 the field itself;
                // both exist only while searching.
                ButtonBar.setButton(5, offsetX + width - 40, headerImage.getHeight(), 50, searchBarImage.getHeight() + 10, 0);
                ButtonBar.setButton(6, searchField.x - 10, searchField.y, searchField.width, searchField.height, 0);
            }
            if (!keyboard.isShown()) {
                if (tabData != null) {
                    ButtonBar.setButton(0, offsetX, offsetY + height - 35, 50, 35, 0); // search
                }
                ButtonBar.setButton(1, offsetX + width - 50, offsetY + height - 35, 50, 35, 0); // back button
                // The tab-strip arrows (ids 3 and 4) are registered only when the strip is
                // visible, that is, not while results are shown.
                if (!inSearch && tabData != null) {
                    ButtonBar.setButton(3, offsetX + 2, contentTop, 15, 32, 0);
                    ButtonBar.setButton(4, offsetX + width - 20, contentTop, 15, 32, 0);
                }
            }
        } else if (viewState == 2) {
            ButtonBar.setButton(2, (Display.screenWidth >> 1) - 45, offsetY + height - 35, 90, 30, 0);
        } else if (viewState == 1 || viewState == 3) {
            int ha = Display.screenWidth >> 1;
            // Phone mode uses wider outer buttons and id 7 for the number box in the middle;
            // otherwise ids 0, 2, 1 sit left to right.
            if (viewState == 3 && phoneInputMode) {
                ButtonBar.setButton(0, ha - 130, offsetY + height - 35, 70, 30, 0);
                ButtonBar.setButton(1, ha + 60, offsetY + height - 35, 70, 30, 0);
                ButtonBar.setButton(7, ha - 60, offsetY + height - 35, 120, 30, 0);
            } else {
                ButtonBar.setButton(0, ha - 110, offsetY + height - 35, 70, 30, 0);
                ButtonBar.setButton(2, ha - 40, offsetY + height - 35, 80, 30, 0);
                ButtonBar.setButton(1, ha + 40, offsetY + height - 35, 70, 30, 0);
            }
        }
    }

    // ------ UTIL FUNCTIONS ------
    // align: 2 centered on x, 1 ending at x, otherwise starting at x
    private void drawButton(Graphics g, String cap, boolean focus, int x, int y, int align1, int align2) {
        // The button is the caption width plus 14, at least 80 pixels; e.g. a 90-pixel caption
        // gives 104.
        int offset;
        if ((offset = Display.instance.largeFont.stringWidth(cap) + 14) < 80) {
            offset = 80;
        }

        if (align1 == 2) {
            x -= offset >> 1;
        } else if (align1 == 1) {
            x -= offset;
        }

        // left
        g.drawRegion(focus ? buttonFocus : buttonNormal, 0, 0, 8, 21, 0, x, y, Graphics.LEFT | Graphics.TOP);
        // The middle of the button is tiled from the 16-pixel slice at source x 8; the first piece
        // is the remainder so the tiles end flush. With width 104 the span is 88, the first piece
        // 8 and then five 16-pixel tiles; the right cap comes from source x 28.
        for (int i = x + 8, aux = (offset - 16) % 16; i < x + offset - 8; i += aux, aux = 16) {
            g.drawRegion(focus ? buttonFocus : buttonNormal, 8, 0, aux, 21, 0, i, y, Graphics.LEFT | Graphics.TOP);
        }
        // right
        g.drawRegion(focus ? buttonFocus : buttonNormal, 28, 0, 8, 21, 0, x + offset - 8, y, Graphics.LEFT | Graphics.TOP);

        // The caption follows align2: centred, right-aligned 5 pixels in, or left-aligned 5 pixels
        // in; focused buttons use white text.
        drawText(g, cap, (align2 == 2 ? x + (offset >> 1) : (align2 == 1 ? x + offset - 5 : x + 5)), y + 2, align2, focus ? 0xffffff : 0x666666);
    }

    /**
     * The spinner strip holds 14 frames, 32 pixels apart; loadingFrame / 3 picks the frame, so
     * each one shows for three ticks. It is drawn 30 pixels below the screen centre.
     */
    private void drawLoadingSpinner(Graphics g) {
        g.drawRegion(loadingIcon, (loadingFrame / 3 % 14) << 5, 0, 32, 32, 0, Display.screenWidth >> 1, (Display.screenHeight >> 1) + 30, Graphics.VCENTER | Graphics.HCENTER);
    }

    private void drawFramedImage(Graphics g, Image img, int posY) {
        // Centres the image plus its 15-pixel frame horizontally; the edges are tiled from
        // frameTile in 50-pixel pieces, the first piece being the remainder (e.g. a 120-pixel
        // image starts with 20).
        int left = Display.screenWidth - img.getWidth() - 30 >> 1, aux = img.getWidth() % 50;
        g.drawImage(img, left + 15, posY + 15, Graphics.LEFT | Graphics.TOP);
        for (int x = left + 15; x < left + img.getWidth(); x += aux, aux = 50) {
            g.drawRegion(frameTile, 20, 0, aux, 15, 0, x, posY, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(frameTile, 20, frameTile.getHeight() - 15, aux, 15, 0, x, posY + img.getHeight() + 15, Graphics.LEFT | Graphics.TOP);
        }
        aux = img.getHeight() % 50;
        for (int y = posY + 15; y < posY + img.getHeight(); y += aux, aux = 50) {
            g.drawRegion(frameTile, 0, 20, 15, aux, 0, left, y, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(frameTile, frameTile.getWidth() - 15, 20, 15, aux, 0, left + img.getWidth() + 15, y, Graphics.LEFT | Graphics.TOP);
        }
        // The four 15x15 corners are drawn last, over the ends of the edge tiles.
        g.drawRegion(frameTile, 0, 0, 15, 15, 0, left, posY, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(frameTile, 0, frameTile.getHeight() - 15, 15, 15, 0, left, posY + img.getHeight() + 15, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(frameTile, frameTile.getWidth() - 15, 0, 15, 15, 0, left + img.getWidth() + 15, posY, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(frameTile, frameTile.getWidth() - 15, frameTile.getHeight() - 15, 15, 15, 0, left + img.getWidth() + 15, posY + img.getHeight() + 15, Graphics.LEFT | Graphics.TOP);
    }

    private void drawFrameBox(Graphics g, int x, int y, int w, int h, int bgColor) {
        // Frame corners come from borderCorner and overlap the box by half their size; edges are
        // cut from the prebuilt strips. The fill and outline are drawn last, over the inner half
        // of the border.
        int size = borderCorner.getHeight();
        int padding = size >> 1;
        int dx = w - size + 1;
        // corners
        g.drawRegion(borderCorner, 0, 0, size, size, Sprite.TRANS_NONE, x - padding, y - padding, 0);
        g.drawRegion(borderCorner, 0, 0, size, size, Sprite.TRANS_ROT270, x - padding, y + h - padding + 1, 0);
        // horizontal borders
        dx %= borderHorizontal.getWidth();
        // The first edge piece is the remainder of the span modulo the strip length, and full
        // strip lengths follow, so the tiles end exactly at the far corner.
        for (int i = x + padding; i < x + w - padding; i += dx, dx = borderHorizontal.getWidth()) {
            g.drawRegion(borderHorizontal, 0, 0, dx, borderHorizontal.getHeight(), Sprite.TRANS_NONE, i, y, Graphics.BOTTOM | Graphics.LEFT);
            g.drawRegion(borderHorizontal, 0, 0, dx, borderHorizontal.getHeight(), Sprite.TRANS_ROT180, i, y + h + 1, 0);
        }
        // sides borders
        dx = h - size + 1;
        dx %= borderVertical.getHeight();
        for (int i = y + padding; i < y + h - padding; i += dx, dx = borderVertical.getHeight()) {
            g.drawRegion(borderVertical, 0, 0, borderVertical.getWidth(), dx, Sprite.TRANS_NONE, x, i, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(borderVertical, 0, 0, borderVertical.getWidth(), dx, Sprite.TRANS_ROT180, x + w + 1, i, 0);
        }
        g.drawRegion(borderCorner, 0, 0, size, size, Sprite.TRANS_ROT90, x + w - padding + 1, y - padding, 0);
        g.drawRegion(borderCorner, 0, 0, size, size, Sprite.TRANS_ROT180, x + w - padding + 1, y + h - padding + 1, 0);
        // back
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(6981278);
        g.drawRect(x, y, w, h);
    }

    /**
     * Opening search re-attaches the search callbacks, shows the keyboard and starts with an empty
     * focused field; closing it hides the keyboard and leaves results if they are shown. The slide
     * animation follows, and buttons are cleared until onEnter runs when it ends.
     */
    private void setSearchMode(boolean b) {
        searchMode = b;
        if (searchMode) {
            keyboard.setCallbacks(searchCommand, submitCommand);
            keyboard.show(-1, -1, true);
            searchField.setText("");
            searchField.focus();
        } else {
            keyboard.hide();
            searchField.focused = false;
            if (inSearch) {
                switchSearch(false);
            }
        }

        // scroll listTop
        if (searchMode) {
            transitionMode = 0;
        } else {
            transitionMode = 1;
        }

        ButtonBar.clear();
    }

    /**
     * Entering results makes searchItems current, saves the main selection and scroll state in
     * savedPositions row 4, frees icons of earlier results and stops icon loading for the main
     * list.
     */
    private void switchSearch(boolean b) {
        if (b) {
            inSearch = true;
            currentItems = searchItems;
            savedSelectedItem = selectedItem;
            releaseImages(searchItems);
            savedPositions[4][0] = list.getOffsetY();
            savedPositions[4][1] = list.contentHeight;
            if (tabLoaders[0].busy) {// stop icon loading
                tabLoaders[0].stop();
                return;
            }
        } else {
            // Leaving results restores the main list's selection, scroll range and offset, stops
            // pending search and icon requests, and restarts icon loading from the top; items
            // whose icon already loaded are skipped.
            inSearch = false;
            currentItems = mainItems;
            selectedItem = savedSelectedItem;
            releaseImages(searchItems);
            if (list.paused) {
                list.removeExtraSpace();
            }
            list.contentHeight = savedPositions[4][1];
            list.setOffsetY(savedPositions[4][0]);
            if (listLoaders[4].busy) {
                listLoaders[4].stop();
            }
            if (tabLoaders[0].busy) {// stop icon loading
                tabLoaders[0].stop();
            }
            loadImages((short) 0, 0);
        }
    }

    /**
     * i is a suggested scroll position and j the new focus. With more than three tabs a middle tab
     * is centred, e.g. 5 tabs and j = 2 give scrollOffset 1, showing tabs 1 to 3. The reload runs
     * in onTick after refreshDelay counts down.
     */
    private void selectTab(int i, int j) {
        scrollOffset = i;
        tabFocus = j;
        if (tabData.length > 3 && tabFocus > 0 && tabFocus < tabData.length - 1) {
            scrollOffset = tabFocus - 1;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        refreshDelay = 10;
    }

    /**
     * Returns to a view using the index whose data it last showed (detail and scores use
     * imageCache.index, SMS uses server.index), so changeSubState can reuse that data instead of
     * requesting it again.
     */
    private void requestState(short nextState) {
        if (nextState == 1) {
            changeSubState(nextState, imageCache.index);
            return;
        } else if (nextState == 3) {
            changeSubState(nextState, server.index);
            return;
        } else if (nextState == 2) {
            changeSubState(nextState, imageCache.index);
            return;
        }
        changeSubState((short) 0, 0);
    }

    // switches the view; returns true when the data for it is already loaded or loading
    private boolean changeSubState(short nextState, int selectedIndex) {
        // Returns true only when the detail, scores or SMS data for this index was already
        // requested; sendRequest then skips the network. Either way applyState switches the view,
        // and loading is set first, since applyState reads it.
        loading = false;
        switch (nextState) {
            case 0: // main
                // For the main view, index 1 means a fresh page is being requested, so the spinner
                // is shown unconditionally.
                if (selectedIndex == 1) {
                    loading = true;
                } else if (inSearch) {
                    if (listLoaders[4].busy) {
                        loading = true;
                    }
                } else {
                    // The pending main request id packs the tab in bits 16 and up and the item
                    // count in the low bits (see sendRequest), e.g. tab 2 with 16 items gives
                    // 0x20010; the tab is compared with the focus to decide whether a reload is
                    // still needed.
                    int tabID = (listLoaders[0].pendingIds[0] >> 16) & 255;
                    int size = (listLoaders[0].pendingIds[0]) & 255;
                    String mess = "tabFocus=" + tabFocus + " tabID=" + tabID + " size=" + size + " vecMain.size()=" + mainItems.size();
                    System.out.println(mess);
                    if (tabFocus == tabID) {
                        if (listLoaders[0].busy) {
                            loading = true;
                        }
                    } else {
                        loading = true;
                    }
                }
                break;
            case 1: // detail
                // The owner must be set before applyState, because the detail layout and painting
                // read it.
                imageCache.index = selectedIndex;
                imageCache.owner = (ResourceInfo) currentItems.elementAt(selectedIndex);
                if (selectedIndex == (listLoaders[1].pendingIds[0]) && (listLoaders[1].pendingIds[0]) != -1) {
                    if (listLoaders[1].busy) {
                        loading = true;
                    }
                    applyState(nextState);
                    return true;
                }
                loading = true;
                break;
            case 2: // scores
                if (selectedIndex == (listLoaders[2].pendingIds[0]) && (listLoaders[2].pendingIds[0]) != -1) {
                    applyState(nextState);
                    return true;
                }
                loading = true;
                break;
            // The SMS view is opened without a spinner; its buttons only check server.label when
            // pressed.
            case 3: // sms
                server.index = selectedIndex;
                if (selectedIndex == (listLoaders[3].pendingIds[0]) && (listLoaders[3].pendingIds[0]) != -1) {
                    applyState(nextState);
                    return true;
                }
                break;
        }
        applyState(nextState);
        return false;
    }

    /**
     * Saves the scroll state of the view being left, switches viewState, and keeps drawState on
     * the old view for the SMS overlay. When data is already present, the saved scroll range and
     * offset of the target view are restored; views that are still loading start empty at the top.
     * Moves to or from the SMS overlay leave the list alone.
     */
    private void applyState(short nextState) {
        String mess = "===ChangeSUB: " + nextState + " isLoading=" + loading;
        System.out.println(mess);

        savedPositions[viewState][0] = list.getOffsetY();
        savedPositions[viewState][1] = list.contentHeight;
        previousState = viewState;
        drawState = viewState = nextState;
        // the SMS view is drawn over the previous view
        if (viewState == 3) {
            drawState = previousState;
        }
        statusText = "";
        updateLayout();
        onEnter();
        if (!loading && nextState != 3 && previousState != 3) {
            System.out.println("Correct ViewH ________________");
            computeContentHeight(drawState);
            list.setOffsetY(savedPositions[nextState][0]);
        }
        if (loading && nextState != 0 && nextState != 3) {
            list.contentHeight = 0;
            list.snapToTarget(0, 0);
        }
        // Load-more paging is only active in the main list.
        list.setListener(nextState == 0 ? menuCommand : null);
    }

    // release all icons
    private static void releaseImages(Vector vec) {
        // Drops every icon of the given items so their memory can be reclaimed; icons are loaded
        // again later only if they are reset to the default cover.
        for (int i = 0; i < vec.size(); i++) {
            ResourceInfo item = (ResourceInfo) vec.elementAt(i);
            item.icon = null;
        }
        // run GC
        System.gc();
    }

    /**
     * Wraps the description to the width left of the icon inside a card. When more than three
     * lines result, the last three characters of the third line become "...", since paint shows
     * only three.
     */
    private void layoutItem(ResourceInfo item) {
        ResourceInfo.setLines(item, Display.instance.largeFont.wrapLines(item.source, width - 20 - 15 - iconBack.getWidth() - 15));
        if (ResourceInfo.getLines(item).length > 3) {
            ResourceInfo.getLines(item)[2] = ResourceInfo.getLines(item)[2].substring(0, ResourceInfo.getLines(item)[2].length() - 3) + "...";
        }
    }

    /**
     * Wraps the detail description into 18-pixel lines, then refreshes the header fields that
     * depend on the width.
     */
    private void layoutDetailTitle() {
        //Gio thieu thong tin item
        ImageCache.setNames(imageCache, Display.instance.largeFont.wrapLines(imageCache.status, width - 40 - 2));

        layoutDetail();
    }

    private void layoutDetail() {
        //Rut ngan thong tin item
        ImageCache.setLabels(imageCache, Display.instance.smallFont.wrapLines(imageCache.owner.title, width - iconBack.getWidth() - (Display.screenHeight <= 220 ? 30 : 50)));
        // The back tab shows the category name cut to half the width minus 30; ImageCache.setCount
        // stores 30 plus its width, and that value becomes both the back tab's width and the x
        // where the truncated item title starts.
        imageCache.title = Display.instance.largeFont.truncateWithDots(tabData[tabFocus][1], (width >> 1) - 30);
        ImageCache.setCount(imageCache, 30 + Display.instance.largeFont.stringWidth(imageCache.title));
        imageCache.subtitle = Display.instance.largeFont.truncateWithDots(imageCache.owner.title, width - (ImageCache.getCount(imageCache)) - 15);
    }

    /**
     * Percent-encodes only the characters listed below and copies every other character unchanged,
     * e.g. "a b&c" becomes "a%20b%26c". Used for the search keyword in the list URL.
     */
    public static String urlEncode(String s) {
        StringBuffer sbuf = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            int ch = s.charAt(i);
            switch (ch) {
                case ' ':
                    sbuf.append("%20");
                    break;
                case '!':
                    sbuf.append("%21");
                    break;
                case '#':
                    sbuf.append("%23");
                    break;
                case '$':
                    sbuf.append("%24");
                    break;
                case '&':
                    sbuf.append("%26");
                    break;
                case '(':
                    sbuf.append("%28");
                    break;
                case ')':
                    sbuf.append("%29");
                    break;
                case '*':
                    sbuf.append("%2A");
                    break;
                case '+':
                    sbuf.append("%2B");
                    break;
                case ',':
                    sbuf.append("%2C");
                    break;
                case ';':
                    sbuf.append("%3B");
                    break;
                case '@':
                    sbuf.append("%40");
                    break;
                case '[':
                    sbuf.append("%5B");
                    break;
                case ']':
                    sbuf.append("%5D");
                    break;
                default:
                    sbuf.append((char) ch);
                    break;
            }
        }
        return sbuf.toString();
    }

    // image loader
    private void loadImages(short id, int index) {
        // Case 0 scans from index for the first item with a non-empty hint that still shows the
        // default cover and requests that icon; onImageLoaded continues the scan from the next
        // item, so at most one icon request is in flight. Case 1 requests screenshot index, if it
        // exists, through the second loader.
        switch (id) {
            case 0:
                loadIndex = index;
                while (loadIndex < currentItems.size()) {
                    ResourceInfo item = (ResourceInfo) currentItems.elementAt(loadIndex);
                    if (ResourceInfo.getHint(item) != "" && ResourceInfo.getHint(item).length() != 0 && item.icon == defaultCover) {
                        tabLoaders[0].requestImage(id, ResourceInfo.getHint(item));
                        return;
                    }
                    loadIndex++;
                }
                return;
            case 1:
                if (imageCache.images != null && index < imageCache.images.length) {
                    tabLoaders[1].requestImage(id, ImageCache.getUrls(imageCache)[detailImageIndex = index]);
                    return;
                }
                return;
        }
    }

    // requests: 0 main list, 1 detail, 2 high scores, 3 download, 4 search
    // ImageLoaded: 0 Icon, 1 Image (subview)

    public final void onImageLoaded(short imageID, byte[] data) {
        // Called with the bytes of the image requested by loadImages; null data keeps the
        // placeholder. The next image is requested either way, so one failure does not stop the
        // chain.
        switch (imageID) {
            case 0: // icon
                if (data != null && currentItems != null && loadIndex < currentItems.size()) {
                    ((ResourceInfo) currentItems.elementAt(loadIndex)).icon = Image.createImage(data, 0, data.length);
                }
                loadImages((short) 0, loadIndex + 1);
                break;
            case 1: // subview
                if (data != null && imageCache.images != null && detailImageIndex < imageCache.images.length) {
                    imageCache.images[detailImageIndex] = Image.createImage(data, 0, data.length);
                }
                loadImages((short) 1, detailImageIndex + 1);
                // A loaded screenshot usually differs in height from its placeholder, so the
                // detail scroll range is recomputed.
                computeContentHeight((short) 1);
                break;
        }
    }

    /**
     * Requests are 0 main list or search page, 1 detail, 2 high scores, 3 SMS info. Except for the
     * main list, they need items to exist, since they read the selected item.
     */
    private void sendRequest(short id, int index) {
        if (id != 0 && currentItems.isEmpty()) {
            return;
        }
        String mess = "=================sendRequest: " + id;
        System.out.println(mess);
        // The view switch happens before any request, so the spinner and layout update right away;
        // a true result means the data is already present.
        if (changeSubState(id, index)) {
            return;
        }
        switch (id) {
            case 0: { // request MAIN
                System.out.println("MAIN -->");
                if (tabData == null) {
                    listLoaders[0].requestHighscore(0, (short) 0, "/?ctrl=ListGameStore");
                    return;
                }

                // Page size is the number of 100-pixel rows that fit plus one, at least 8. E.g.
                // height 320 with list top 88 gives 232 / 100 + 1 = 3, raised to 8; with 16 items
                // loaded the next page number is 16 / 8 + 1 = 3.
                int cnt = (height - (list.getViewY())) / (itemHeight + 10) + 1;
                if (cnt < 8) {
                    cnt = 8;
                }
                if (inSearch) {
                    // Paging stops once the server's total is reached; a total of 0 (unknown) does
                    // not stop it.
                    if (maxSearchItems > 0 && currentItems.size() >= maxSearchItems) {
                        loading = false;
                        return;
                    }
                    pageCount = searchItems.size() / cnt + 1;
                    // addExtraSpace makes room for the loading footer at the end of the list; each
                    // response handler removes it again.
                    list.addExtraSpace();
                    listLoaders[4].requestHighscore(searchItems.size(), (short) 4, "/?ctrl=ListGameStore&key=" + urlEncode(searchField.getText().trim()) + "&page=" + pageCount + "&perpage=" + cnt);
                    return;
                }
                String mess1 = "TGame=" + maxMainItems + " Vsize()=" + currentItems.size();
                System.out.println(mess1);
                if (maxMainItems > 0 && currentItems.size() >= maxMainItems) {
                    loading = false;
                    return;
                }
                pageCount = mainItems.size() / cnt + 1;
                list.addExtraSpace();
                // The packed id lets changeSubState recognise this request later; it holds the tab
                // and the item count at request time.
                String param = "param=" + ((tabFocus << 16) | currentItems.size());
                System.out.println(param);
                // tab index in the high bits, current item count in the low bits
                listLoaders[0].requestHighscore((tabFocus << 16) | currentItems.size(), (short) 0, "/?ctrl=ListGameStore&cid=" + tabData[tabFocus][0] + "&page=" + pageCount + "&perpage=" + cnt);
                return;
            }
            case 1: { // request DETAIL
                String mess1 = "DETAIL " + index;
                System.out.println(mess1);
                // Clears the previous detail; the loader id is the item index, which
                // changeSubState compares on later visits.
                imageCache.clear();
                listLoaders[1].requestHighscore(index, (short) 1, imageCache.owner.imageUrl);
                return;
            }
            case 2: { // request HIGH SCORES
                String mess2 = "HIGHSCORE " + index;
                System.out.println(mess2);
                // The old table is dropped so that no stale scores show while the new ones load.
                highScores = null;
                listLoaders[2].requestHighscore(index, (short) 2, ((ResourceInfo) currentItems.elementAt(index)).description);
                return;
            }
            case 3: { // request SMS
                String mess3 = "DOWNLOAD " + index;
                System.out.println(mess3);
                // Clearing both fields marks the SMS info as not yet received; the send buttons
                // refuse to act until the response fills server.label.
                server.url = server.label = "";
                listLoaders[3].requestHighscore(index, (short) 3, ((ResourceInfo) currentItems.elementAt(index)).category);
                break;
            }
        }
    }

    /**
     * Parses a loader response for request type subID. Null means the request failed: the footer
     * is removed, the detail and SMS caches are reset to index -1 when their data never arrived,
     * and a main-list failure may show a prompt to reload through the tab.
     */
    public final void onResponse(short subID, String str) {
        if (str == null) {
            System.out.println("NULLLLLLLLLLL roai!");
            if (list.paused) {
                list.removeExtraSpace();
            }
            if (imageCache.status != null && imageCache.status.length() == 0) {
                imageCache.index = -1;
            }
            if (server.label != null && server.label.length() == 0) {
                server.index = -1;
            } else if ((subID == 0 || subID == 4) && !inSearch) {
                statusText = ((Display.touchScreen ? "Chạm vào" : "Chọn") + " TAB để load lại...");
            }
            loading = false;
            return;
        }

        // error occurs?
        if (str.substring(0, 2).equals("R:")) {// process error code here
            // A reply starting with "R:" is an error: list requests report no results or no
            // content and reset the total to 0, the score view shows an empty-list text, and
            // loading ends without parsing.
            switch (subID) {
                case 0: // error request MAIN
                case 4: // search
                    if (inSearch) {
                        maxSearchItems = 0;
                        if (Display.screenWidth <= 220) {
                            statusText = "Không có kết quả phù hợp";
                        } else {
                            statusText = "Không tìm thấy kết quả phù hợp";
                        }
                        noticeText = ". . .";
                    } else {
                        maxMainItems = 0;
                        statusText = "Chưa có nội dung";
                    }
                    if (list.paused) {
                        list.removeExtraSpace();
                    }
                    onEnter();
                    break;

                case 2: // subview
                    statusText = "...danh sách rỗng...";
                    break;
            }

            if (viewState != 0 && viewState != 3) {
                list.snapToTarget(0, 0);
            }
            loading = false;
            return;
        }
        // Replies other than "M:" start with a prefix ending at the first space, which is removed;
        // "M:" replies are parsed with the prefix kept.
        if (!str.substring(0, 2).equals("M:")) {
            str = str.substring(str.indexOf(32) + 1);
        }
        switch (subID) {
            case 0: // read result MAIN
            case 4: // search
                // tab data?
                if (tabData == null) {
                    // The tab list: entries separated by character 21, each an id and a name
                    // separated by character 20. The first page of the first tab is requested
                    // right after parsing.
                    String[] tabs = GameConstants.splitString(str, "\u0015");
                    tabData = new String[tabs.length][3];
                    for (int i = 0; i < tabs.length; i++) {
                        int idx = tabs[i].indexOf((char) 20);
                        tabData[i][0] = tabs[i].substring(0, idx);
                        tabData[i][1] = tabs[i].substring(idx + 1);
                        tabData[i][2] = Display.instance.largeFont.truncateWithDots(tabs[i].substring(idx + 1), tabWidth - 12);
                    }
                    System.out.println("----> sau khi load TAB xong");
                    sendRequest((short) 0, 1);
                    if (tabData.length < 3) {
                        visibleTabs = tabData.length;
                        return;
                    }
                    visibleTabs = 3;
                    return;
                }
                try {
                    // parse max items
                    int maxEndIdx = str.lastIndexOf('\n');
                    // An item reply ends with a line holding the total count; without a newline
                    // nothing is parsed.
                    if (maxEndIdx == -1) {
                        break;
                    }
                    int tmpMax = Integer.parseInt(str.substring(maxEndIdx + 1).trim());
                    if (inSearch) {
                        maxSearchItems = tmpMax;
                        String pre;
                        if (Display.screenWidth <= 220) {
                            pre = "Có " + maxSearchItems + " kết quả cho \"";
                        } else {
                            pre = "Có " + maxSearchItems + " kết quả được tìm thấy cho \"";
                        }
                        String postRaw = Display.instance.largeFont.truncateMarked(searchField.getText(), width - 30 - Display.instance.largeFont.stringWidth(pre));
                        // truncateMarked returns a one-character flag followed by the text; flag
                        // '1' means the query was cut, so an ellipsis is added before the closing
                        // quote.
                        noticeText = pre + postRaw.substring(1) + (postRaw.charAt(0) == '1' ? "...\"" : "\"");
                    } else {
                        maxMainItems = tmpMax;
                    }

                    // parse items
                    String res[] = GameConstants.splitString(str.substring(0, maxEndIdx - 1), "\u0015");
                    // Everything before the count line is split into items on character 21, and
                    // each item into 7 fields on character 20: title, imageUrl, category,
                    // description, source, star count and icon hint.
                    maxEndIdx = res.length;
                    int extIndex = 0;
                    for (int i = 0; i < maxEndIdx; i++) {
                        String rawItems[] = GameConstants.splitString(res[i], "\u0014");
                        ResourceInfo item = new ResourceInfo(this);
                        item.title = rawItems[extIndex++];
                        item.imageUrl = rawItems[extIndex++];
                        item.category = rawItems[extIndex++].trim();
                        item.description = rawItems[extIndex++].trim();
                        item.source = rawItems[extIndex++];
                        item.width = Integer.parseInt(rawItems[extIndex++]);
                        // The title's pixel width feeds the marquee test in onTick.
                        ResourceInfo.setCount(item, Display.instance.smallFont.stringWidth(item.title));
                        ResourceInfo.setHint(item, rawItems[extIndex++]);
                        item.icon = defaultCover;
                        layoutItem(item);
                        if (subID == 4) {
                            searchItems.addElement(item);
                        } else {
                            mainItems.addElement(item);
                        }
                        extIndex = 0;
                        // The scroll range grows by one 100-pixel row per item, so new rows are
                        // reachable as soon as they are parsed.
                        list.contentHeight += itemHeight + 10;
                    }
                    if (list.paused) {
                        list.removeExtraSpace();
                    }
                    onEnter();
                    loading = false;

                    // load icons
                    loadImages((short) 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1: { // read result DETAIL
                String oParams[] = GameConstants.splitString(str, "\u0014");
                // Detail fields: [0] the count stored in owner.height, [1] the description, [2]
                // screenshot URLs separated by '|'.
                imageCache.owner.height = Integer.parseInt(oParams[0]);
                imageCache.status = oParams[1];
                layoutDetailTitle();

                // parse images
                oParams[2] = oParams[2].trim();
                // Leading and trailing '|' are removed before splitting. Every screenshot starts
                // as the default cover so heights can be computed, and the images are then loaded
                // one by one.
                if (oParams[2].length() != 0) {
                    if (oParams[2].indexOf('|') == 0) {
                        oParams[2] = oParams[2].substring(1);
                    }
                    if (oParams[2].lastIndexOf('|') == oParams[2].length() - 1) {
                        oParams[2] = oParams[2].substring(0, oParams[2].length() - 1);
                    }
                    ImageCache.setUrls(imageCache, GameConstants.splitString(oParams[2], "|"));
                    if (ImageCache.getUrls(imageCache).length > 0) {
                        imageCache.images = new Image[ImageCache.getUrls(imageCache).length];
                        for (int i = 0; i < imageCache.images.length; i++) {
                            imageCache.images[i] = defaultCover;
                        }
                    }
                    loading = false;
                    loadImages((short) 1, 0);
                }
                computeContentHeight((short) 1);
                break;
            }

            case 2: { // read result HIGHSCORE
                // Each entry, separated by character 20, is "name,score", split at the first
                // comma. Ranks are padded to four digits: 7 becomes "0007" and 42 becomes "0042".
                String[] res = GameConstants.splitString(str, "\u0014");
                highScores = new String[res.length][3];
                int j = 0;
                for (int i = 1; i <= highScores.length; i++) {
                    highScores[i - 1][0] = ((i < 10 ? "000" : (i < 100 ? "00" : (i < 1000 ? "0" : ""))) + i);
                    j = res[i - 1].indexOf(',');
                    highScores[i - 1][1] = res[i - 1].substring(0, j);
                    highScores[i - 1][2] = res[i - 1].substring(j + 1);
                }
                computeContentHeight((short) 2);
                break;
            }

            case 3: // read result SMS
                // An "M:" reply carries server.url up to character 20 and server.label after it;
                // the SMS buttons use both.
                if (str.substring(0, 2).equals("M:")) {
                    int i = str.indexOf((char) 20);
                    server.url = str.substring(2, i);
                    server.label = str.substring(i + 1);
                }
                String mess0 = "dl.DauSo=" + server.label;
                System.out.println(mess0);
                break;
        }

        // The detail and score views jump back to the top once their data arrives; the list and
        // the SMS overlay keep their position.
        if (viewState != 0 && viewState != 3) {
            list.snapToTarget(0, 0);
        }
        loading = false;
    }

    /**
     * The static members below let other classes reach this screen's private state and methods by
     * passing the screen in.
     */
    static void logMessage(GameStoreScreen screen, String message) {
        System.out.println(message);
    }

    static Image getFrameImage(GameStoreScreen screen) {
        return screen.frameImage;
    }

    /**
     * Draws a framed box from a 9-slice image: 18x16 corners, edges 11 and 9 pixels thick, 7-pixel
     * insets; top and bottom tiles are 70 wide from source x 20, and side tiles 20 high from
     * source y 16. E.g. w = 100 starts the top with a (100-14+1) % 70 = 17-pixel piece.
     */
    static void drawRoundedBox(GameStoreScreen screen, Graphics g, int x, int y, int w, int h, Image image, int cornerWidth,
            int cornerHeight, int edgeWidth, int edgeHeight, int topSrcX, int topTileWidth, int sideSrcY,
            int sideTileHeight, boolean fill) {
        // the frame metrics are fixed; the passed values are not used
        cornerWidth = 18;
        cornerHeight = 16;
        edgeWidth = 11;
        edgeHeight = 9;
        topSrcX = 20;
        topTileWidth = 70;
        sideSrcY = 16;
        sideTileHeight = 20;
        fill = true;
        int insetX = cornerWidth - edgeWidth;
        int insetY = cornerHeight - edgeHeight;
        g.drawRegion(image, 0, 0, cornerWidth, cornerHeight, 0, x - edgeWidth, y - edgeHeight, 0);
        g.drawRegion(image, 0, image.getHeight() - cornerHeight, cornerWidth, cornerHeight, 0, x - edgeWidth, y + h - insetY + 1, 0);
        int tile = (w - 2 * insetX + 1) % topTileWidth;
        int right = x + w - insetX;
        for (int i = x + insetX; i < right; i += tile, tile = topTileWidth) {
            g.drawRegion(image, topSrcX, 0, tile, edgeHeight, 0, i, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawRegion(image, topSrcX, 0, tile, edgeHeight, Sprite.TRANS_ROT180, i, y + h + 1, 0);
        }
        tile = (h - 2 * insetY + 1) % sideTileHeight;
        int bottom = y + h - insetY;
        for (int i = y + insetY; i < bottom; i += tile, tile = sideTileHeight) {
            g.drawRegion(image, 0, sideSrcY, edgeWidth, tile, 0, x, i, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(image, 0, sideSrcY, edgeWidth, tile, Sprite.TRANS_ROT180, x + w + 1, i, 0);
        }
        g.drawRegion(image, image.getWidth() - cornerWidth, 0, cornerWidth, cornerHeight, 0, x + w - insetX + 1, y - edgeHeight, 0);
        g.drawRegion(image, image.getWidth() - cornerWidth, image.getHeight() - cornerHeight, cornerWidth, cornerHeight, 0,
                x + w - insetX + 1, bottom + 1, 0);
        // The inner area is filled in three rectangles (top band, bottom band, middle) so the fill
        // reaches the curved corner pieces without covering them.
        if (fill) {
            g.setColor(15726574);
            g.fillRect(x + insetX, y, w - 2 * insetX + 1, insetY);
            g.fillRect(x + insetX, bottom + 1, w - 2 * insetX + 1, insetY);
            g.fillRect(x, y + insetY, w + 1, h - 2 * insetY + 1);
        }
    }

    /**
     * Draws the text centred on x in a fixed dark colour.
     */
    static void drawCenteredLabel(GameStoreScreen screen, Graphics g, String text, int x, int y, int align, int color) {
        drawText(g, text, x, y, 2, 13056);
    }

    static Vector getMainItems(GameStoreScreen screen) {
        return screen.mainItems;
    }

    static int getMaxMainItems(GameStoreScreen screen) {
        return screen.maxMainItems;
    }

    static Vector getSearchItems(GameStoreScreen screen) {
        return screen.searchItems;
    }

    static int getMaxSearchItems(GameStoreScreen screen) {
        return screen.maxSearchItems;
    }

    static void setSelectedItem(GameStoreScreen screen, int index) {
        screen.selectedItem = index;
    }

    /**
     * Requests the next page of the list; index 1 makes changeSubState show the loading state.
     */
    static void reloadMainTab(GameStoreScreen screen, short id, int index) {
        screen.sendRequest((short) 0, 1);
    }

    /**
     * Closes the search bar, which also leaves the results view.
     */
    static void exitSearch(GameStoreScreen screen, boolean value) {
        screen.setSearchMode(false);
    }

    /**
     * Switches the list to search results, saving the main list's position.
     */
    static void enterSearch(GameStoreScreen screen, boolean value) {
        screen.switchSearch(true);
    }
}
