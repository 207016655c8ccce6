/*
 * Runs the menu screens from a compiled layout file, /menuNN.bin, held in codeBytes. enterState
 * loads that file and its sprites; enterScreen looks up a screen entry, resets the per-screen
 * state, loads register defaults into flags and fills flags and the text pools through drawPanel.
 * render and update walk the screen's node tree with executeCommand, which patches a buffer copy
 * of the layout and draws elements through drawCommand. handleKeys reads the focused node's key
 * record to change flags, switch screens or run handleCommand steps. All state is static;
 * saveState and restoreState park the base screen, secondary panel and overlay scene in indexTable
 * slots.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * Screen-script interpreter and menu screens. All state is static, so only one layout buffer,
 * one canvas and one cached line table exist at a time.
 */
final class ScreenManager2 {
    /**
     * Read by ordinalSuffix at index num % 10, so it must hold at least ten entries before
     * drawPanel runs; this class does not assign it.
     */
    public static byte[] ordinalSuffixes;
    /**
     * Three slots of 27 ints written by saveState and read by restoreState: slot 0 holds the base
     * screen, slot 1 the secondary panel built by replayScene, and slot 2 the scene screen while
     * render draws the base under it. Allocated in enterState phase 0.
     */
    private static int[][] indexTable;
    /**
     * True while a scene screen opened by beginScene sits over the base screen, whose state is
     * parked in indexTable slot 0; endScene or a full enterScreen clears it.
     */
    private static boolean sceneActive;
    /**
     * The screen that was current when the first beginScene call started the scene. drawPanel
     * builds its texts in the first pass, and screen 11 and steps 37 to 40 test it for 28.
     */
    private static int sceneBaseScreen;
    /**
     * True while a secondary panel, prepared by replayScene in slot 1, is drawn between the base
     * and the scene; a full enterScreen clears it.
     */
    private static boolean secondaryActive;
    /**
     * Set by loadRegion from the export file. drawWrappedText reads it to decide whether bytes
     * with the top bit set start UTF-8 sequences and which form of non-breaking space ends a word.
     */
    private static boolean utf8Text = false;
    /**
     * Set during focus movement in handleKeys on screens that handle their own scrolling, so the
     * smooth-scroll code that follows leaves scrollState alone.
     */
    private static boolean scrollHandled;
    /**
     * Two pools of 100 text cells. Pool 0 holds the rows that drawPanel and the show helpers build
     * for the current panel; pool 1 holds player names from addPlayerNames. A text id with bit 15
     * set makes getText read a pool row directly.
     */
    private static GridCell[][] cellGrid;
    /**
     * Next free row of each cellGrid pool; commitLine appends at this index when given row -1, and
     * raises it past any explicit row it writes.
     */
    private static int[] bufferCounts;
    /**
     * Scratch cell that the show and append helpers fill and commitLine then snapshots into a
     * pool, so one instance is reused for every row.
     */
    private static GridCell currentCell;
    /**
     * Set to 1, 2, 4 or 10 when something changed or a redraw is wanted, and set back to 0 by
     * render at the start of each frame.
     */
    public static int delay;
    public static int screenMode;
    /**
     * Scratch buffers: enterState builds the file name in logBuffer and reads the sprite entry
     * strings into both.
     */
    private static StringBuffer logBuffer;
    private static StringBuffer textBuffer;
    /**
     * The whole layout file. Its header words are 16-bit little-endian: bytes 2-3 locate the
     * screen table, 4-5 the block address table, 6-7 and 8-9 the range copied into buffer (8-9
     * also starts the font table), and 12-13 the sprite list; byte 16 is the default start screen.
     */
    private static byte[] codeBytes;
    /**
     * Read cursor of readCodeByte and readString, used for the sprite list, the screen header in
     * update and the node tree walked by executeCommand.
     */
    private static int scriptPos;
    /**
     * Second cursor, used by readUnsignedByte and readInt for screen entries, register tables and
     * key records, so walking those leaves scriptPos untouched.
     */
    private static int dataPos;
    /**
     * Offset of a table of 16-bit addresses of shared node blocks; a type-3 node in executeCommand
     * picks its block from this table by index.
     */
    private static int bankOffset;
    /**
     * copyStart and copyEnd bound the part of codeBytes that copyScriptChunk copies into buffer.
     * copyEnd is also the start of the 6-byte-per-font table read by selectFont, initMenu and
     * buildItems.
     */
    private static int copyStart;
    private static int copyEnd;
    /**
     * Offset of the current screen's entry in codeBytes, or -1 when the screen number is outside
     * the table; update, findOffset and transferRegisters do nothing while it is negative.
     */
    private static int blockStart;
    /**
     * Working copy of the element data. It starts with a table of 16-bit little-endian element
     * offsets, indexed by element number; readBlocks patches bytes in it and copyScriptChunk
     * restores the unpatched copy.
     */
    private static byte[] buffer;
    /**
     * Focus numbers from listFirstRow up to, but not including, listEndRow are the visible list
     * rows; handleKeys maps them to selectedIndex through baseIndex.
     */
    private static int listFirstRow;
    private static int listEndRow;
    /**
     * Result of findOffset: the offset of the key record of the focusable node being looked for,
     * or -1 when that node was not reached.
     */
    private static int foundOffset;
    /**
     * Horizontal shift of 8 pixels started by opcode 8 on a selected node. executeCommand adds it
     * to every leaf drawn after that node until an opcode 9 leaf takes it and clears it.
     */
    private static int pendingOffset;
    /**
     * softKeyLabels are the text ids wanted for the left and right soft keys; shownSoftKeys are
     * the ids last passed to setSoftKeys, so update calls it only when they differ.
     */
    private static short[] softKeyLabels = new short[2];
    private static short[] shownSoftKeys = new short[2];
    /**
     * Last cell fetched by getText for drawing, shared by drawCommand, drawTextAt, update and the
     * show helpers.
     */
    private static GridCell currentText;
    /**
     * Output of formatInt; the number and label drawing code wraps the digits in a GridCell. Its
     * 128 chars bound how long a formatted number can be.
     */
    private static char[] charBuffer;
    /**
     * Graphics target of the current draw pass; render sets it from its argument, drawTextAt from
     * its own, and initMenu points it at the caption surface.
     */
    private static GraphicsContext canvas;
    /**
     * Sprites listed in the layout file, in file order. Element bytes and the font table refer to
     * them by index, and a slot stays null when its entry has an empty name.
     */
    private static Sprite[] sprites;
    /**
     * Line table from ScreenManager.wrapLines for the scrolling-text element: entry 0 holds the
     * line count and the lines follow from entry 1.
     */
    private static short[] itemFlags;
    /**
     * Paging state of the scrolling text: firstTextLine is the top line shown, textLineCount the
     * number of wrapped lines and linesPerPage the lines that fit in the element's height.
     */
    private static int firstTextLine;
    private static int textLineCount;
    private static int linesPerPage;
    /**
     * Identity of the text last wrapped into itemFlags, packed as element position << 24 | variant
     * << 16 | text id; -1 forces the next scrolling-text draw to wrap again.
     */
    private static int cachedKey;
    /**
     * 32 ints saved to and loaded from record 0. Index 0 is the language and 1 and 2 the sound
     * settings stored as 0 for on; registers with attribute bit 6 are copied to and from entries
     * of this array.
     */
    public static int[] counters;
    /**
     * 256 script registers, read by element patches and key records and filled by the screen
     * setups and drawPanel; registers 253 and 254 drive the up and down scroll arrows.
     */
    public static int[] flags;
    /**
     * Attribute byte per register from the screen's register table: the low 6 bits give the number
     * of values for the step commands, bit 7 makes stepping wrap, and bit 6 links the register to
     * a counters entry.
     */
    private static byte[] attributes;
    /**
     * focusIndex is the number of the focused node in tree order; focusCount is how many focusable
     * nodes the screen has, and 0 turns focus movement off.
     */
    private static int focusIndex;
    private static int focusCount;
    /**
     * True while executeCommand runs the block of the focused node, so that node draws its
     * alternate element and applies its block's own patches.
     */
    private static boolean dirty;
    /**
     * Offset of the focused node's key record, captured by executeCommand while drawing the
     * requested screen; -1 until a draw has found it, and values of 0 or less make handleKeys skip
     * the record.
     */
    private static int keyRecordPos;
    /**
     * Screen remembered by commands 0 and 1 and by some leave code; commands 2 and 3 jump back to
     * it, and several setups test it to learn where the user came from.
     */
    private static int returnScreen;
    /**
     * Current screen number; negative numbers are valid screen ids in this class.
     */
    public static int currentPos;
    /**
     * Screen last asked for with enterScreen. render lets the base pass draw soft keys only when
     * currentPos equals it, and executeCommand records the key record only then.
     */
    private static int requestedScreen;
    /**
     * Two 5-int selectors: entries 0-4 are horizontal, stepped by keys 1 and 2, and entries 5-9
     * vertical, stepped by keys 4 and 8. In each, [0] is the index, [1] the position read from its
     * table, [2] the largest index or -1, [3] a 16-bit value from the entry and [4] the table
     * offset.
     */
    private static int[] scrollState = new int[10];
    /**
     * Node rectangle for executeCommand: entries 0-3 are x, y, width and height, and containers
     * keep a copy of theirs in 4-7, which opcode 10 restores and opcodes 6, 7, 22 and 23 copy out.
     */
    private static int[] coordinates = new int[8];
    /**
     * 128-pixel-wide offscreen surface that initMenu draws the caption onto and drawProgress shows
     * above the loading bar.
     */
    private static Bitmap surface;
    private static GraphicsContext surfaceContext;
    /**
     * Vertical offset of the progress bar, set by initMenu from the font table. While it is 0
     * initMenu draws the caption and drawProgress leaves the caption out.
     */
    private static int pendingAction;
    /**
     * Font and palette last applied by selectFont; -1 makes the next call apply them.
     */
    private static int lastFont;
    private static int lastPalette;
    /**
     * Chosen language index, mirrored in counters[0]; -1 means no stored choice. loadRegion uses
     * it to pick the region files.
     */
    private static int lastSelection = -1;
    /**
     * Cell that receives the language name from ScreenManager.loadLanguageName.
     */
    private static GridCell defaultCell = new GridCell((byte) 0);
    /**
     * Text shown by screen 47; it starts empty and takes the MIDlet-Version property when that is
     * set.
     */
    private static String statusText;
    /**
     * Bar and arrow sprites, one per match side; enterState loads plain copies and
     * loadMatchSprites replaces them with tinted ones.
     */
    private static Sprite[] colourBarSprites = null;
    private static Sprite[] arrowSprites = null;
    /**
     * Copy of the first 34 bytes of the swap source player's record, kept while a swap is pending
     * so the type-4 bar can compare it with the selected player.
     */
    private static byte[] swapSourceRecord = null;
    /**
     * Fill colour of the full-screen background item, type 10 of the menu item element.
     */
    private static int bgColor = 0x487F19;
    /**
     * File-name suffixes for the region files, indexed by lastSelection.
     */
    private static String[] regionSuffixes = {"_en", "_br", "_co"};
    /**
     * elapsedTime starts the 10-second window in which flags[239] flashes; lastFlashTime times
     * each one-second toggle inside it.
     */
    public static long elapsedTime;
    public static long lastFlashTime;
    private static int idleTimeout;
    /**
     * Attendance figure shown in row 29 by drawPanel; match type 1 sets it from the fixture table.
     */
    private static int attendance;
    /**
     * Screen that step 6 returns to after a scene started by step 2 or by a reset on screen 21 or
     * -118.
     */
    public static int resumeScreen;
    /**
     * Count of list cells met so far in the current draw pass by opcodes 29, 41 and 42; update
     * resets it before the tree walk.
     */
    private static int cursor;
    /**
     * List window: pageSize rows shown, selectedIndex the chosen item, baseIndex the first item
     * shown, itemCount the number of items, columns the cells per row for opcodes 29 and 42, and
     * pageScroll 1 to move a page at a time.
     */
    private static int pageSize;
    private static int selectedIndex;
    private static int baseIndex;
    private static int itemCount;
    private static int columns;
    private static int pageScroll;
    /**
     * Saved selection and window start of the screen-19 list, stored by step 21 and restored on
     * entering the screen again.
     */
    public static int lastSelected;
    public static int lastPageOffset;
    /**
     * The two squad indexes of a pending substitution from step 60: swapUpper the higher and
     * swapLower the lower. Step 91 and drawPanel read them.
     */
    public static int swapUpper;
    public static int swapLower;
    /**
     * Register 7 of screen 8 plus one, stored when that screen is left.
     */
    private static byte animPhase;
    private static byte savedFocusIndex;
    /**
     * Screen entered by step 44.
     */
    private static byte gridColumns;
    /**
     * Screen entered by step 45.
     */
    private static byte focusRow;
    /**
     * Screen entered by step 49.
     */
    private static byte statsReturnScreen;
    /**
     * Screen entered by step 93; 0 means not chosen yet, which lets entering screen 9 or 10 choose
     * it.
     */
    private static byte detailsReturnScreen;
    /**
     * Screen entered by step 54.
     */
    private static byte backScreen;
    /**
     * List index of the swap source, or -1 when none is picked; drawPanel marks that row and
     * handleKeys colours it.
     */
    private static byte activeIndex;
    /**
     * Number of recent events marked active, counted on entering screen 6.
     */
    private static byte activeCount;
    /**
     * New-career picker values restored into previousTeam, previousSlot and registers 9 and 10 on
     * entering screen 12.
     */
    public static byte savedPrimaryIndex;
    public static byte savedSecondaryIndex;
    public static byte savedFirstSetting;
    public static byte savedSecondSetting;
    private static byte fadeStep;
    private static byte fadeDir;
    private static byte fadeValue;
    /**
     * pendingReload is set by step 91 and pendingRefresh by step 60; leaving screen 28 then
     * rebuilds the name pool, and pendingReload also notes a change.
     */
    private static byte pendingReload;
    private static byte pendingRefresh;
    /**
     * First row shown on screen 16, clamped on entry so a full page fits.
     */
    private static byte firstVisibleRow;
    /**
     * Set by opcode 22 during a draw so that update, after the tree walk, draws the bar overlay in
     * the rectangle stored in layers[0].
     */
    private static byte barOverlayPending;
    /**
     * Set by opcode 12 when the sliding element was drawn in this pass; handleKeys advances the
     * slide only while it is 1.
     */
    private static byte slideShown;
    /**
     * Set by opcode 54 during a draw and cleared by handleKeys after it checks the flash timing.
     */
    private static byte flashRequested;
    private static byte holdFlags;
    /**
     * Toggled once a second on the blinking screens and used to pick palette 0 or 5 for the
     * blinking label.
     */
    private static byte blinkState;
    private static long lastBlinkTime;
    /**
     * Id of the player whose record was last loaded into LeagueManager.playerBuffer for the
     * details and list screens.
     */
    private static short selectedPlayerId;
    /**
     * Rectangles copied by opcodes 6 and 7; update draws a colour bar inside each on the match
     * screens.
     */
    private static short[] cursorXs;
    private static short[] cursorYs;
    /**
     * One-char thousands separator taken from text 308 and passed to formatGrouped.
     */
    private static char[] charLabel;
    /**
     * Ten rectangles of four ints recorded by opcode 41, indexed by cursor.
     */
    private static int[] historyBuffer;
    /**
     * Rows 0 and 1 receive node rectangles from opcodes 22 and 23, for the ball bar and the
     * percentage panel that update draws.
     */
    private static int[][] layers;
    /**
     * Recent events in newest-first order, built by drawPanel for screen 6; currentEntry is the
     * one taken as chosen on screen 7.
     */
    private static short[][] entries;
    private static short[] currentEntry;
    /**
     * Start row of the standings window on screen 18.
     */
    private static int listScrollStart;
    /**
     * Season index shown on screen 14, kept by handler 39 within 0 and the smaller of seasonIndex
     * and 4.
     */
    private static byte menuSlot;
    private static int slideOffset;
    /**
     * Status records and row order used by the squad lists; drawPanel points them at the user's
     * live data or at temporary data for other clubs.
     */
    private static byte[][] listedStats;
    private static byte[] listedOrder;
    /**
     * Six pairs read two at a time by slideIndex into registers 246 and 247; drawPanel replaces
     * entry 1 with the zero-based month.
     */
    private static int[] pairTable;
    /**
     * Slide state: slideIndex is the item shown, nextSlideIndex the one to show next, slidePercent
     * the visible part from 0 to 100, slidePhase 0 waiting, 1 moving out and 2 moving in, and
     * lastSlideTime the start of the wait.
     */
    private static int slideIndex;
    private static int nextSlideIndex;
    private static int slidePercent;
    private static int slidePhase;
    private static long lastSlideTime;
    /**
     * Timer and frame of the busy animation drawn on screen 5.
     */
    private static long lastStamp;
    private static int busyFrame;


    static {
        elapsedTime = 0L;
        lastFlashTime = 0L;
        idleTimeout = 30000;
        fadeStep = 0;
        fadeDir = 0;
        fadeValue = 0;
        slideOffset = 0;
        // slideIndex only takes values 0 to 4 in handleKeys, so the slide reads the first five
        // pairs.
        pairTable = new int[]{248, 0, 341, 0, 327, 0, 341, 0, 327, 0, 4, 0};
        slideIndex = 0;
        slidePhase = 0;
        busyFrame = 0;
    }

    /**
     * Creates the text buffers, caption surface, counters and both cell pools, and picks the
     * language. loadSettings fills counters from record 0 when it can; without a stored record the
     * language is chosen from lastSelection, which is still -1 here.
     */
    public static void init(GameCanvas gc) {
        logBuffer = new StringBuffer(32);
        textBuffer = new StringBuffer(32);
        // The caption surface and its context are kept for initMenu and drawProgress.
        surfaceContext = (surface = ScreenManager.createSurface(128)).getContext();
        counters = new int[32];
        for (int i = 0; i < 32; i++) {
            counters[i] = 0;
        }
        // loadLanguage returns true when the choice had to be defaulted, and then
        // GameController.selection is reset to 0.
        if (loadLanguage(loadSettings() ? counters[0] : lastSelection)) {
            GameController.selection = 0;
        }
        currentCell = new GridCell();
        // Every pool slot starts as an empty cell, so reads of rows that were never committed find
        // a cell rather than null.
        cellGrid = new GridCell[2][100];
        bufferCounts = new int[2];
        for (int pool = 0; pool < 2; pool++) {
            bufferCounts[pool] = 0;
            for (int i = 0; i < 100; i++) {
                cellGrid[pool][i] = new GridCell((byte) 0);
            }
        }
        statusText = "";
    }

    /**
     * Loads a menu mode in three calls with phase 0, 1 and 2, in that order. Phase 0 loads the
     * layout file and its sprites, phase 1 loads the match graphics for mode 1, and phase 2 sizes
     * the working buffer, runs the mode setup and enters the first screen. Any exception or error
     * ends the phase with GameController.loading set to 1.
     */
    public static void enterState(int id, int phase, int arg) {
        int i;
        try {
            switch (phase) {
                case 0:
                    screenMode = id;
                    // These per-mode arrays are created again on each phase 0 and dropped by
                    // release.
                    charBuffer = new char[128];
                    flags = new int[256];
                    attributes = new byte[256];
                    indexTable = new int[3][27];
                    itemFlags = new short[128];
                    currentText = new GridCell((byte) 0);
                    // The font cache is cleared because the sprites it refers to are about to be
                    // replaced.
                    lastFont = -1;
                    lastPalette = -1;
                    // the two digits of the file name are the screen mode
                    logBuffer.setLength(0);
                    logBuffer.insert(0, "/menu00.bin");
                    // For screenMode 12 the two chars become '1' and '2', giving /menu12.bin.
                    logBuffer.setCharAt(5, (char) ((screenMode / 10) + 48));
                    logBuffer.setCharAt(6, (char) ((screenMode % 10) + 48));
                    codeBytes = ResourceLoader.loadBytes(logBuffer.toString());
                    // Modes 1 and 2 also switch ScreenManager to its modes 2 and 3; other modes
                    // leave it unchanged.
                    if (screenMode == 1) {
                        ScreenManager.setMode(2);
                    } else if (screenMode == 2) {
                        ScreenManager.setMode(3);
                    }
                    // The sprite list starts at the offset in header bytes 12-13 with a count
                    // byte, followed by three zero-terminated strings per sprite.
                    scriptPos = (codeBytes[12] & 255) | ((codeBytes[13] & 255) << 8);
                    sprites = new Sprite[readCodeByte()];
                    for (int cnt = 0; cnt < sprites.length; cnt++) {
                        // each entry: sprite name, optional palette file, then a skipped string
                        readString(logBuffer);
                        readString(textBuffer);
                        // An entry with an empty name leaves its slot null; release skips null
                        // slots when disposing.
                        if (logBuffer.length() > 0) {
                            if (textBuffer.length() > 0) {
                                byte[] sec = ResourceLoader.loadBytes(textBuffer.toString());
                                // Bytes 4-5 of the palette file give a little-endian frame size
                                // and frames start at byte 8. Sprite.create receives 8, frmSize /
                                // 3 and (length - 8) / frmSize, so a 104-byte file with frmSize 48
                                // passes 16 and 2.
                                int frmSize = (sec[4] & 255) | ((sec[5] & 255) << 8);
                                sprites[cnt] = Sprite.create(logBuffer.toString(), sec, 8, frmSize / 3, (sec.length - 8) / frmSize, true);
                            } else {
                                sprites[cnt] = Sprite.load(logBuffer.toString());
                            }
                        }
                        // The third string of each entry is read only to move past it.
                        readString(logBuffer);
                    }
                    break;
                case 1:
                    // Only mode 1 has a phase-1 step; loadRegion reads the region files before the
                    // bar and arrow sprites are loaded.
                    if (id == 1) {
                        loadRegion();
                        colourBarSprites = new Sprite[2];
                        arrowSprites = new Sprite[2];
                        for (i = 0; i < 2; i++) {
                            // Both sides get untinted copies of the same files here;
                            // loadMatchSprites later swaps in tinted versions.
                            colourBarSprites[i] = Sprite.load("/match_colour_bar.spr");
                            arrowSprites[i] = Sprite.load("/match_arrow.spr");
                        }
                        return;
                    } else {
                        return;
                    }
                case 2:
                    // The buffer holds exactly copyEnd - copyStart bytes, the length
                    // copyScriptChunk copies into it.
                    buffer = new byte[((codeBytes[8] & 255) | ((codeBytes[9] & 255) << 8)) - ((codeBytes[6] & 255) | ((codeBytes[7] & 255) << 8))];
                    new StringBuffer().append("load on create in").append(screenMode).toString();
                    switch (screenMode) {
                        case 1:
                            String version = SDKMIDlet.getProperty("MIDlet-Version");
                            // statusText keeps its empty value when the property is missing.
                            if (version != null) {
                                statusText = version;
                            }
                            historyBuffer = new int[40];
                            layers = new int[5][8];
                            cursorXs = new short[8];
                            cursorYs = new short[8];
                            LeagueManager.scoutCriteria = new byte[11];
                            gridColumns = 5;
                            focusRow = 19;
                            statsReturnScreen = 18;
                            savedPrimaryIndex = 0;
                            // Reads column 16 of the teamData row for savedPrimaryIndex, which was just
                            // set to 0.
                            savedSecondaryIndex = LeagueManager.teamData[savedPrimaryIndex][16];
                            lastSelected = 0;
                            lastPageOffset = 0;
                            savedSecondSetting = 9;
                            listScrollStart = 0;
                            activeIndex = -1;
                            loadCharLabel();
                            break;
                    }
                    // A negative arg selects the default start screen stored in header byte 16.
                    int startScreen = arg;
                    if (arg < 0) {
                        startScreen = codeBytes[16] & 255;
                    }
                    enterScreen(startScreen, false);
                    if (screenMode == 1) {
                        // Row 26 of pool 0 is one that drawPanel does not write, so this text
                        // stays across later panel rebuilds.
                        showTextCell(4, 0, 26);
                    }
                    // Mode setup ends by asking for a delay of 10.
                    delay = 10;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // OutOfMemoryError and other errors end the phase the same way as exceptions, with the
            // loading flag set.
            GameController.loading = 1;
        } catch (OutOfMemoryError e) {
            GameController.loading = 1;
        } catch (Error e) {
            GameController.loading = 1;
        }
    }

    /**
     * Drops the mode's resources so the next enterState starts fresh; sprites are disposed before
     * their slots are cleared.
     */
    public static void release() {
        LeagueManager.extraBytes = null;
        if (colourBarSprites != null) {
            for (int i = 0; i < 2; i++) {
                colourBarSprites[i] = null;
            }
            colourBarSprites = null;
        }
        if (arrowSprites != null) {
            for (int i = 0; i < 2; i++) {
                arrowSprites[i] = null;
            }
            arrowSprites = null;
        }
        // In mode 2 initMenu runs while codeBytes still exists, since it reads the font table from
        // it; it only draws while pendingAction is 0.
        if (codeBytes != null) {
            switch (screenMode) {
                case 2:
                    initMenu(2, 2);
                    break;
            }
        }
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].dispose();
                    sprites[i] = null;
                }
            }
        }
        sprites = null;
        codeBytes = null;
        currentText = null;
        buffer = null;
        charBuffer = null;
        itemFlags = null;
        flags = null;
        attributes = null;
        indexTable = null;
    }

    /**
     * Loads the export and country files for lastSelection, redraws the caption and sets utf8Text.
     * With no language chosen, extraBytes stays null and utf8Text becomes true.
     */
    private static void loadRegion() {
        LeagueManager.extraBytes = null;
        if (lastSelection >= 0) {
            // The suffix comes from regionSuffixes, so lastSelection 1 loads /export_br.fmx and
            // /country_br.bin.
            LeagueManager.extraBytes = ResourceLoader.loadBytes("/export" + regionSuffixes[lastSelection] + ".fmx");
            PlayerDatabase.loadCountry("/country" + regionSuffixes[lastSelection] + ".bin");
        }
        // Clearing pendingAction makes initMenu draw the caption again in the new language.
        pendingAction = 0;
        initMenu(2, 2);
        // utf8Text is false only when the export file loaded and its byte 3 is zero; a file shorter
        // than 4 bytes throws here.
        if (LeagueManager.extraBytes == null || LeagueManager.extraBytes[3] != 0) {
            utf8Text = true;
        } else {
            utf8Text = false;
        }
    }



    /**
     * Draws one layout element from buffer at pos inside the rectangle x, y, width, height. Byte 0
     * is the element type and byte 1 usually a visible flag that patches can clear; stored true
     * makes the rectangle type keep the passed size rather than its own. Grid types call drawGrid,
     * which calls back here for each piece.
     */
    private static void drawCommand(final int pos, final boolean stored, int x, int y,
                                    int width, int height, final int anchorIn)
    {
        // Most types draw inside the clip set from the rectangle; types 1 and 5 open it to the
        // full 128 by 160 screen again.
        final int anchor;

        // set the draw rectangle
        canvas.setClip(x, y, width, height);

        // translate the anchor
        switch (anchorIn)
        {
            // anchorIn 1 moves x to the right edge, so a 40-wide box at x 10 anchors at x 50.
            case 1:

                x += width;
                anchor = 8;
                break;

            case 2:

                x += width / 2;
                anchor = 1;
                break;

            default:

                anchor = 4;
        }

        // switch on element type
        switch ((int)buffer[pos] & 0xFF)
        {
            // ---------------------------------------------------------------------
            // Sprite frame over the whole screen
            // ---------------------------------------------------------------------
            case 1:
            {
                if ((int)buffer[pos + 1] != 0)
                {
                    // get sprite
                    final Sprite sprite = sprites[(int)buffer[pos + 2] & 0xFF];

                    // open the clip to the whole screen
                    canvas.setClip(0, 0, 128, 160);

                    // draw the frame
                    sprite.drawFrame(canvas, x, y, (int)buffer[pos + 3] & 0xFF, (int)buffer[pos + 4] & 0xFF, anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Sprite frame
            // ---------------------------------------------------------------------
            case 3:
            {
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the sprite
                    final Sprite sprite = sprites[(int)buffer[pos + 2] & 0xFF];

                    // draw the frame
                    sprite.drawFrame(canvas, x, y, 0, (int)buffer[pos + 3] & 0xFF, anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // GridCell
            // ---------------------------------------------------------------------
            case 4:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 3, 3);
                }
                break;

            // ---------------------------------------------------------------------
            // Rectangle
            // ---------------------------------------------------------------------
            case 5:

                if (((int)buffer[pos + 1] & 1) != 0)
                {
                    // take the size from the command data?
                    if (!stored)
                    {
                        // get the width and height
                        width = (int)buffer[pos + 2] & 0xFF;
                        height = (int)buffer[pos + 3] & 0xFF;
                    }

                    // open the clip to the whole screen
                    canvas.setClip(0, 0, 128, 160);

                    // horizontal centre?
                    if ((anchor & 1) != 0)
                    {
                        x -= width >> 1;
                    }

                    // is a shadow set?
                    if ((int)buffer[pos + 13] < 0)
                    {
                        // set the colour
                        canvas.setColor(packColor((int)buffer[pos + 10],
                                                              (int)buffer[pos + 11],
                                                              (int)buffer[pos + 12]));

                        // draw shadow
                        canvas.fillRect(x + 1, y + 1, width, height);
                    }

                    // inset?
                    if (((int)buffer[pos + 1] & 4) != 0 &&
                        width > 32)
                    {
                        // adjust size
                        x++;
                        y++;
                        width -= 2;
                        height -= 2;
                    }

                    // do we need to fill the rectangle?
                    if (((int)buffer[pos + 1] & 2) == 0)
                    {
                        // set the colour
                        canvas.setColor(packColor((int)buffer[pos + 4],
                                                              (int)buffer[pos + 5],
                                                              (int)buffer[pos + 6]));

                        // fill the rectangle
                        canvas.fillRect(x, y, width, height);
                    }

                    // set the colour
                    canvas.setColor(packColor((int)buffer[pos + 7],
                                                          (int)buffer[pos + 8],
                                                          (int)buffer[pos + 9]));

                    // draw rectangle border
                    canvas.drawRect(x, y, width - 1, height - 1);
                }
                break;

            // ---------------------------------------------------------------------
            // Repeated sprite bar
            // ---------------------------------------------------------------------
            case 6:

                if ((int)buffer[pos + 1] != 0)
                {
                    // value below the maximum?
                    if ((((((int)buffer[pos + 5] & 0xFF) << 24) |
                         (((int)buffer[pos + 6] & 0xFF) << 16) |
                         (((int)buffer[pos + 7] & 0xFF) << 8) |
                         ((int)buffer[pos + 8] & 0xFF)) <
                         buffer[pos + 4]))
                    {
                        // scale the width by the value
                        width = ((((((int)buffer[pos + 5] & 0xFF) << 24) |
                                   (((int)buffer[pos + 6] & 0xFF) << 16) |
                                   (((int)buffer[pos + 7] & 0xFF) << 8) |
                                   ((int)buffer[pos + 8] & 0xFF)) * width)) / buffer[pos + 4];
                    }

                    // clip to the visible part
                    canvas.setClip(x, y, width, height);

                    // loop for repetitions
                    for (int i = (int)buffer[pos + 3] & 0xFF; i > 0; i--)
                    {
                        // draw the frame
                        sprites[(int)buffer[pos + 2] & 0xFF].drawFrame(canvas,
                                                                       x,
                                                                       y,
                                                                       0,
                                                                       (int)buffer[pos + 9] & 0xFF,
                                                                       anchor);

                        // increment X
                        x += sprites[(int)buffer[pos + 2] & 0xFF].frameWidth(((int)buffer[pos + 3] & 0xFF));
                    }
                }
                break;

            // ---------------------------------------------------------------------
            // Text
            // ---------------------------------------------------------------------
            case 7:

                // The text id is the 16 bit word in bytes 4 and 5. currentText keeps the last
                // text drawn by a text command.
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the text
                    currentText = getText(
                            (((int)buffer[pos + 4] & 0xFF) << 8) | ((int)buffer[pos + 5] & 0xFF),
                            (int)buffer[pos + 6] & 0xFF);

                    // draw the text
                    drawText(
                            x, y,
                            (int)buffer[pos + 7] & 0xFF,
                            currentText,
                            currentText.getLength(),
                            (int)buffer[pos + 8] & 0xFF,
                            0x10 | anchor);
                }
                break;

            // ---------------------------------------------------------------------
            // Scrolling Text
            // ---------------------------------------------------------------------
            case 8:
            {
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the text string
                    currentText = getText(
                            (((int)buffer[pos + 4] & 0xFF) << 8) | ((int)buffer[pos + 5] & 0xFF),
                            (int)buffer[pos + 6] & 0xFF);

                    // get text length
                    final int length = currentText.getLength();

                    // has the text string changed?
                    if (cachedKey != ((pos << 24) |
                                            ((((int)buffer[pos + 4] & 0xFF) << 8) |
                                             ((int)buffer[pos + 5] & 0xFF)) |
                                            (((int)buffer[pos + 6] & 0xFF) << 16)))
                    {
                        // set the identifier
                        cachedKey = ((pos << 24) |
                                           ((((int)buffer[pos + 4] & 0xFF) << 8) |
                                            ((int)buffer[pos + 5] & 0xFF)) |
                                           (((int)buffer[pos + 6] & 0xFF) << 16));

                        // select the font before breaking the lines
                        selectFont((int)buffer[pos + 7] & 0xFF, 0);

                        // break the text into lines
                        itemFlags = ScreenManager.wrapLines(
                                currentText,
                                0,
                                length,
                                itemFlags,
                                width,
                                (short)124);

                        // setup line details
                        textLineCount = itemFlags[0];
                        linesPerPage = height / ScreenManager.getStride();
                    }

                    // get the first visible line
                    final int firstLine = firstTextLine;

                    ScreenManager.setTarget(canvas);
                    selectFont((int)buffer[pos + 7] & 0xFF, (int)buffer[pos + 8] & 0xFF);

                    // draw the current page
                    ScreenManager.drawRun(currentText,
                                            itemFlags,
                                            firstLine + 1,
                                            (linesPerPage <= (textLineCount - firstLine)) ? linesPerPage : textLineCount - firstLine,
                                            x,
                                            y,
                                            0x10 | anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // GridCell, 3 by 1
            // ---------------------------------------------------------------------
            case 10:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 3, 1);
                }
                break;

            // ---------------------------------------------------------------------
            // GridCell, 1 by 3
            // ---------------------------------------------------------------------
            case 11:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 1, 3);
                }
                break;

            // ---------------------------------------------------------------------
            // Number
            // ---------------------------------------------------------------------
            case 12:
            {
                if ((int)buffer[pos + 1] != 0)
                {
                    // format the value
                    final int length = formatInt(
                            (((int)buffer[pos + 6] & 0xFF) << 24) |
                            (((int)buffer[pos + 7] & 0xFF) << 16) |
                            (((int)buffer[pos + 8] & 0xFF) << 8) |
                            ((int)buffer[pos + 9] & 0xFF),
                            (int)buffer[pos + 2],
                            (int)buffer[pos + 3]);

                    // draw the string
                    drawText(x, y, (int)buffer[pos + 4] & 0xFF,
                                 new GridCell(charBuffer, 0, length), length,
                                 (int)buffer[pos + 5] & 0xFF,
                                 0x10 | anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Menu Item
            // ---------------------------------------------------------------------
            case 16:
            {
                // item visible?
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the item size
                    int boxWidth = (int)buffer[pos + 2] & 0xFF;
                    final int boxHeight = (int)buffer[pos + 3] & 0xFF;

                    // get the item type
                    final int type = (int)buffer[pos + 4] & 0xFF;

                    // get the item parameters
                    final int value = (((int)buffer[pos + 5] & 0xFF) << 24) |
                                      (((int)buffer[pos + 6] & 0xFF) << 16) |
                                      (((int)buffer[pos + 7] & 0xFF) << 8) |
                                      ((int)buffer[pos + 8] & 0xFF);

                    final int slot = (((int)buffer[pos + 9] & 0xFF) << 24) |
                                     (((int)buffer[pos + 10] & 0xFF) << 16) |
                                     (((int)buffer[pos + 11] & 0xFF) << 8) |
                                     ((int)buffer[pos + 12] & 0xFF);

                    final int font = (((int)buffer[pos + 13] & 0xFF) << 24) |
                                     (((int)buffer[pos + 14] & 0xFF) << 16) |
                                     (((int)buffer[pos + 15] & 0xFF) << 8) |
                                     ((int)buffer[pos + 16] & 0xFF);

                    final int variant = (((int)buffer[pos + 17] & 0xFF) << 24) |
                                        (((int)buffer[pos + 18] & 0xFF) << 16) |
                                        (((int)buffer[pos + 19] & 0xFF) << 8) |
                                        ((int)buffer[pos + 20] & 0xFF);

                    // render depending on item type
                    switch (type)
                    {
                        case 1:

                            return;

                        // ---------------------------------------------------------------------
                        // Two-layer progress bar
                        // ---------------------------------------------------------------------
                        case 4:
                        {
                            final byte[] values;

                            if (activeIndex != -1 && swapSourceRecord != null)
                            {
                                values = swapSourceRecord;
                            }
                            else
                            {
                                values = LeagueManager.playerBuffer;
                            }

                            final int percent = boxWidth * values[value + 16] / 100;

                            canvas.setClip(x, y + 2, percent, boxHeight);
                            sprites[26].drawFrame(canvas, x, y + 2, 1, 0, 20);

                            if (swapSourceRecord != null && activeIndex != selectedIndex)
                            {
                                final int basePercent = boxWidth * LeagueManager.playerBuffer[value + 16] / 100;

                                canvas.setClip(x, y, basePercent, boxHeight);
                                sprites[26].drawFrame(canvas, x, y, 0, 0, 20);
                                return;
                            }
                            break;
                        }

                        // ---------------------------------------------------------------------
                        // Category Bar
                        // ---------------------------------------------------------------------
                        case 5:
                        {
                            // keep the item on the screen
                            if (x + boxWidth + 2 > 128)
                            {
                                boxWidth = 128 - x - 2;
                            }

                            int curX = x;
                            final int textY = y + boxHeight / 2 - 5;

                            switch (value)
                            {
                                case 0:
                                {
                                    if ((flags[slot + 72] & 3) != 0)
                                    {
                                        sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 2, 0, 6);

                                        final int textX = x + (sprites[28].frameWidth(2) + 1);
                                        final int length = formatInt(LeagueManager.getStatusDuration(flags[slot + 72]), 2, 0);

                                        drawText(
                                                textX, textY,
                                                0,
                                                new GridCell(charBuffer, 0, length), length,
                                                font,
                                                20);
                                    }
                                    else
                                    {
                                        sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 4 + (variant << 1), 0, 6);
                                    }

                                    final int secondX = x + boxWidth / 3;

                                    if (flags[slot + 193] > 0)
                                    {
                                        sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 0, 0, 6);

                                        final int textX = secondX + (sprites[28].frameWidth(0) + 1);
                                        final int length = formatInt(flags[slot + 193], 2, 0);

                                        drawText(
                                                textX, textY,
                                                0,
                                                new GridCell(charBuffer, 0, length), length,
                                                font,
                                                20);
                                    }
                                    else
                                    {
                                        sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 3 + (variant << 1), 0, 6);
                                    }

                                    final int thirdX = x + (boxWidth << 1) / 3;

                                    if (flags[slot + 94] != 0)
                                    {
                                        sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 1, 0, 6);
                                        return;
                                    }

                                    sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 3 + (variant << 1), 0, 6);
                                    return;
                                }

                                case 1:
                                {
                                    final byte statusIndex = listedOrder[slot + baseIndex];
                                    // listedOrder, offset by baseIndex, selects the status record;
                                    // bytes 32 and 33 of that record drive the icon and the ticks.
                                    final byte[] status = listedStats[statusIndex];

                                    // pick the icon by the value at index 32
                                    int icon = 14;

                                    if (status[32] < 40)
                                    {
                                        icon = 13;
                                    }
                                    else if (status[32] > 60)
                                    {
                                        icon = 12;
                                    }

                                    sprites[28].drawFrame(canvas, x, y + boxHeight / 2, icon, 0, 6);

                                    // draw the bar frame at the right
                                    final int barX = x + boxWidth - sprites[27].frameWidth(1);

                                    sprites[27].drawFrame(canvas, barX, y + boxHeight / 2, 1, variant, 6);

                                    // work out the tick marks
                                    final int barW = sprites[27].frameWidth(1) - 4;
                                    final int barH = sprites[27].frameHeight(1) - 4;
                                    final int tickW = (barW - 9) / 10;
                                    final int rem = barW - 8 - tickW * 10;
                                    final int midX = barX + (2 + barW / 2);
                                    final int barY = y + (boxHeight / 2 - barH / 2);
                                    final int ticks = status[33] / 9 - 5;

                                    // ticks right of the centre
                                    if (ticks >= 0)
                                    {
                                        canvas.setColor(4109637);

                                        int tickX = midX + (rem + 1) / 2;

                                        for (int i = 1; i <= ticks; i++)
                                        {
                                            canvas.fillRect(tickX, barY, tickW, barH);
                                            tickX += tickW + 1;
                                        }
                                        return;
                                    }

                                    // ticks left of the centre
                                    canvas.setColor(14492455);

                                    int tickX = midX - rem / 2;

                                    for (int i = 0; i > ticks; i--)
                                    {
                                        tickX -= tickW;
                                        canvas.fillRect(tickX, barY, tickW, barH);
                                        tickX--;
                                    }
                                    return;
                                }

                                case 2:
                                {
                                    sprites[27].drawFrame(canvas, x, y + boxHeight / 2, 0, variant, 6);

                                    // find the bar level
                                    final int level = flags[slot + 206];

                                    final int barX = x + 2;
                                    int barH = sprites[27].frameHeight(0);
                                    final int barY = y + boxHeight / 2 - barH / 2 + 2;
                                    final int barW = sprites[27].frameWidth(0) - 4;

                                    barH -= 4;

                                    // set the colour by level
                                    canvas.setColor(4109637);

                                    if (level < 17920)
                                    {
                                        canvas.setColor(14588180);
                                    }
                                    if (level < 10240)
                                    {
                                        canvas.setColor(14492455);
                                    }

                                    // fill the bar
                                    canvas.fillRect(barX, barY,
                                                   (barW * level / 100) >> 8,
                                                   barH);
                                    return;
                                }

                                case 3:
                                {
                                    final int partW = boxWidth / 4 - 1;

                                    if (flags[slot + 138] > 0)
                                    {
                                        canvas.setColor(15478582);
                                        canvas.fillRect(x, y, partW, boxHeight);
                                        drawTextAt(canvas, x + partW / 2, textY, 0, 359, 0, 17);
                                        curX = x + partW;
                                    }

                                    if (flags[slot + 149] > 0)
                                    {
                                        canvas.setColor(12355349);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawTextAt(canvas, curX + partW / 2, textY, 0, 359, 2, 17);
                                        curX += partW;
                                    }

                                    if (flags[slot + 160] > 0)
                                    {
                                        canvas.setColor(1094478);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawTextAt(canvas, curX + partW / 2, textY, 0, 359, 1, 17);
                                        curX += partW;
                                    }

                                    if (flags[slot + 171] > 0)
                                    {
                                        canvas.setColor(2663930);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawTextAt(canvas, curX + partW / 2, textY, 0, 359, 3, 17);
                                        return;
                                    }
                                    break;
                                }

                                case 4:
                                {
                                    final short record =
                                        LeagueManager.getPlayerId(
                                            LeagueManager.userTeamId,
                                            LeagueManager.userSlot,
                                            baseIndex + slot);

                                    if ((LeagueManager.playerFlags[record] & 1) != 0)
                                    {
                                        sprites[11].drawFrame(canvas, x + 3, y + boxHeight / 2, 0, 0, 6);
                                        return;
                                    }
                                    break;
                                }

                                case 5:
                                {
                                    // draw label value
                                    final int length = formatInt(flags[slot + 182], 3, 0);

                                    drawText(
                                            x, textY,
                                            0,
                                            new GridCell(charBuffer, 0, length), length,
                                            font,
                                            20);

                                    int meterColour = 0;

                                    switch (LeagueManager.skillTable[flags[slot + 17]])
                                    {
                                        case 0: meterColour = 12355349; break;
                                        case 1: meterColour = 1094478; break;
                                        case 2: meterColour = 2663930; break;
                                        case 3: meterColour = 15478582; break;
                                        default: break;
                                    }

                                    // draw colour line at the right
                                    canvas.setColor(meterColour);

                                    int lineX = x + boxWidth - 2;

                                    canvas.fillRect(lineX, y + 1,
                                                   2,
                                                   boxHeight - 2);

                                    // give the text some padding at the right
                                    lineX -= 4;

                                    drawTextAt(
                                            canvas,
                                            lineX, textY,
                                            font,
                                            226,
                                            flags[slot + 17],
                                            24);
                                    break;
                                }

                                default:
                                    break;
                            }
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Rotating row of three entries
                        // ---------------------------------------------------------------------
                        case 6:
                        {
                            int entry = 221;
                            int index = counters[19];

                            final int textW = sprites[4].frameWidth(0);

                            canvas.setClip(0, y, 128, boxHeight);
                            sprites[4].drawFrame(canvas, 64, y, 0, 1, 17);
                            sprites[4].drawFrame(canvas, textW + 64, y + 3, 0, 0, 17);
                            sprites[4].drawFrame(canvas, 64 - textW, y + 3, 0, 0, 17);

                            if (--index < 0)
                            {
                                index = 5;
                            }

                            int curX = 64 - textW;

                            for (int n = 0; n < 3; n++)
                            {
                                switch (index)
                                {
                                    case 0: entry = 189; break;
                                    case 1: entry = 221; break;
                                    case 2: entry = 371; break;
                                    case 3: entry = 220; break;
                                    case 4: entry = 187; break;
                                    case 5: entry = 384; break;
                                    default: break;
                                }

                                final int curY;

                                // the middle entry sits higher
                                if (n == 1)
                                {
                                    curY = y;
                                }
                                else
                                {
                                    curY = y + 3;
                                }

                                drawTextAt(canvas,
                                                             curX, curY,
                                                             4,
                                                             entry,
                                                             0,
                                                             17);

                                // move to next entry
                                if (++index >= 6)
                                {
                                    index = 0;
                                }

                                curX += textW;
                            }
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Sprite with label
                        // ---------------------------------------------------------------------
                        case 7:
                        {
                            final int spriteX = x + boxWidth / 2;

                            sprites[-82].drawFrame(canvas, spriteX, y + 2, value, 0, 17);

                            drawTextAt(canvas,
                                                         spriteX, y,
                                                         0, 359, slot,
                                                         17);
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Progress Bar
                        // ---------------------------------------------------------------------
                        case 8:
                        {
                            // get allowed percentage
                            final int percent = (boxWidth * value) / 100;

                            canvas.setClip(x, y + 2,
                                           percent,
                                           boxHeight);

                            // draw progress bar
                            sprites[26].drawFrame(canvas,
                                                x, y + 2,
                                                1, 0,
                                                20);
                            return;
                        }

                        case 9:
                        {
                            // keep the item on the screen
                            if (x + boxWidth + 2 > 128)
                            {
                                boxWidth = 128 - x - 2;
                            }

                            final int textY = y + boxHeight / 2 - 5;

                            switch (value)
                            {
                                case 0:
                                {
                                    sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 2, 0, 6);

                                    final int secondX = x + boxWidth / 3;

                                    sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 0, 0, 6);

                                    final int thirdX = secondX + boxWidth / 3;

                                    sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 1, 0, 6);
                                    return;
                                }

                                case 1:
                                    drawTextAt(canvas, x, textY, 4, 477, 0, 20);
                                    drawTextAt(canvas, x + boxWidth, textY, 4, 447, 6, 24);
                                    return;

                                case 5:
                                    drawTextAt(canvas, x, textY, 4, 426, 14, 20);
                                    return;

                                case 6:
                                    return;

                                default:
                                    drawTextAt(canvas, x, textY, 4, 447, value, 20);
                                    return;
                            }
                        }

                        // ---------------------------------------------------------------------
                        // Full screen background
                        // ---------------------------------------------------------------------
                        case 10:

                            canvas.setColor(bgColor);
                            canvas.fillRect(0, 0, 128, 160);
                            return;

                        // ---------------------------------------------------------------------
                        // Highlight by value
                        // ---------------------------------------------------------------------
                        case 11:

                            if (value == 0)
                            {
                                canvas.setColor(LeagueManager.teamColours[LeagueManager.homeColour]);
                            }
                            else
                            {
                                canvas.setColor(LeagueManager.teamColours[LeagueManager.awayColour]);
                            }

                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        // ---------------------------------------------------------------------
                        // Right aligned entry
                        // ---------------------------------------------------------------------
                        case 12:
                        {
                            final int textY = y + boxHeight / 2 - 5;

                            int entryIndex = value;

                            if (variant == 1)
                            {
                                entryIndex = slot;
                            }

                            drawTextAt(canvas,
                                                         x + boxWidth - 1, textY,
                                                         font,
                                                         32768,
                                                         entryIndex,
                                                         24);
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // First highlight colour
                        // ---------------------------------------------------------------------
                        case 14:

                            canvas.setColor(LeagueManager.teamColours[LeagueManager.homeColour]);
                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        // ---------------------------------------------------------------------
                        // Second highlight colour
                        // ---------------------------------------------------------------------
                        case 15:

                            canvas.setColor(LeagueManager.teamColours[LeagueManager.awayColour]);
                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        case 20:
                        {
                            canvas.setClip(x, y,
                                           boxWidth,
                                           boxHeight);

                            int frame = 5;

                            if (blinkState == 1)
                            {
                                frame = 0;
                            }

                            drawTextAt(canvas,
                                           x + 4, y,
                                           frame,
                                           375,
                                           0,
                                           20);
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            default:
                break;
        }
    }



    /**
     * Handles the keys pressed on the current screen and updates the timed
     * states (blinking, highlight changes and selection colours).
     */
    public static void handleKeys(int keys, boolean reset) {
        // On a reset from screen 21 or -118, that screen is kept in resumeScreen before screen 32 is
        // pushed.
        if (reset) {
            if (currentPos == 21 || currentPos == -118) {
                resumeScreen = currentPos;
                beginScene(32);
            }
            delay = 4;
            GameController.keyHeld = false;
        }
        if ((keys & 0x200) != 0) {
            int target = -1;
            switch (screenMode) {
                case 1:
                    switch (currentPos) {
                        case 0:
                        case 2:
                            target = 46;
                            break;
                        case 46:
                            target = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            int switched;
            if (target == -1) {
                switched = 0;
            } else {
                enterScreen(target, false);
                switched = 1;
            }
            if (switched == 0) {
                keys |= 0x20;
            }
            keys &= ~0x200;
        }
        if ((keys & 0x10) != 0) {
            keys |= 0x40;
        }
        int pending = keys;
        int[] actions = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        int actionCount = 0;
        input: {
            if (keyRecordPos > 0) {
                // Reading the screen's command record starts at keyRecordPos; zero means the
                // screen has none.
                dataPos = keyRecordPos;
                int exitRequested = 0;
                int exitCode = 0;
                int nextScreen = -1;
                int consumed = 0;
                int moveData;
                // The high byte identifies the screen's special handler; the other bytes hold the offsets for each direction
                int handlerId = (moveData = readInt()) >>> 24;
                for (int remaining = readUnsignedByte(); remaining > 0; remaining -= 2) {
                    int opcode = readUnsignedByte();
                    int value = readUnsignedByte();
                    int extra = 0;
                    // With the high opcode bit set, the entry carries a flag index and an
                    // alternate value, and the alternate replaces value when that flag is zero.
                    // For commands 7-9, extra is then read again as the sceneBaseScreen index, so the
                    // alternate value does not survive as extra.
                    if ((opcode & 0x80) != 0) {
                        int condition = readUnsignedByte();
                        extra = readUnsignedByte();
                        remaining -= 2;
                        if (flags[condition] == 0) {
                            value = extra;
                        }
                    }
                    int command = opcode & 0xf;
                    int keyBit = opcode >> 4 & 7;
                    if (command == 7 || command == 9 || command == 8) {
                        extra = readUnsignedByte();
                        remaining--;
                    }
                    if ((pending & 1 << keyBit) != 0) {
                        switch (command) {
                            // Case 0 falls through on purpose: it leaves the screen and then
                            // records the current screen in returnScreen as the return point before
                            // jumping to value.
                            case 0:
                                transferRegisters(true);
                            case 1:
                                returnScreen = currentPos;
                                nextScreen = value;
                                break;
                            case 2:
                                transferRegisters(true);
                            case 3:
                                nextScreen = returnScreen;
                                break;
                            case 4:
                                flags[value]++;
                                if (flags[value] >= (attributes[value] & 0x3f)) {
                                    if ((attributes[value] & 0x80) == 0) {
                                        flags[value] = (attributes[value] & 0x3f) - 1;
                                    } else {
                                        flags[value] -= attributes[value] & 0x3f;
                                    }
                                }
                                drawPanel(currentPos, 0);
                                break;
                            case 5:
                                flags[value]--;
                                if (flags[value] < 0) {
                                    if ((attributes[value] & 0x80) == 0) {
                                        flags[value] = 0;
                                    } else {
                                        flags[value] = (attributes[value] & 0x3f) - 1;
                                    }
                                }
                                drawPanel(currentPos, 0);
                                break;
                            case 6:
                                exitRequested = 1;
                                exitCode = value;
                                transferRegisters(true);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                counters[extra] = value;
                                break;
                            case 10:
                                actions[actionCount++] = value;
                                break;
                            default:
                                break;
                        }
                        consumed |= 1 << keyBit;
                    }
                }
                if (actionCount > 0) {
                    int screen = currentPos;
                    for (int idx = 0; idx < actionCount; idx++) {
                        handleCommand(screenMode, screen, pending, actions[idx]);
                    }
                }
                if (handlerId != 255) {
                    int current = currentPos;
                    switch (screenMode) {
                        case 1:
                            switch (handlerId) {
                                case 27:
                                    if ((pending & 3) != 0) {
                                        applySetting(counters[24], flags[50]);
                                        drawPanel(current, 0);
                                    }
                                    break;
                                case 30:
                                    if ((pending & 1) != 0) {
                                        short groupSize = (short) LeagueManager.teamData[LeagueManager.previousTeam][16];
                                        if (--LeagueManager.previousSlot < 0) {
                                            LeagueManager.previousSlot = (byte) (groupSize - 1);
                                        }
                                        LeagueManager.previousSlot = (byte) ((LeagueManager.previousSlot & 0xff) % groupSize);
                                        drawPanel(current, 0);
                                        break;
                                    }
                                    if ((pending & 2) != 0) {
                                        short groupSize = (short) LeagueManager.teamData[LeagueManager.previousTeam][16];
                                        // The & 0xff reads previousSlot as unsigned before the
                                        // modulo. With groupSize 6, stepping up from 5 gives 6 % 6
                                        // = 0.
                                        LeagueManager.previousSlot = (byte) ((++LeagueManager.previousSlot & 0xff) % groupSize);
                                        drawPanel(current, 0);
                                    }
                                    break;
                                case 31:
                                    // The league of the new-career picker; its club starts at 0.
                                    if ((pending & 3) != 0) {
                                        LeagueManager.previousTeam = (byte) ((LeagueManager.previousTeam + ((pending & 1) != 0 ? LeagueManager.teamCount - 1 : 1)) % LeagueManager.teamCount);
                                        LeagueManager.previousSlot = 0;
                                        drawPanel(current, 0);
                                    }
                                    break;
                                case 32:
                                    LeagueManager.previousTeam = 0;
                                    if ((pending & 1) != 0) {
                                        short groupSize = (short) LeagueManager.teamData[LeagueManager.previousTeam][16];
                                        LeagueManager.previousSlot--;
                                        // Skip the player's own team
                                        if (LeagueManager.userTeamId == LeagueManager.previousTeam
                                                && LeagueManager.userSlot == LeagueManager.previousSlot) {
                                            LeagueManager.previousSlot--;
                                        }
                                        if (LeagueManager.previousSlot < 0) {
                                            LeagueManager.previousSlot = (byte) groupSize;
                                        }
                                        drawPanel(current, 0);
                                        break;
                                    }
                                    if ((pending & 2) != 0) {
                                        short groupSize = (short) LeagueManager.teamData[LeagueManager.previousTeam][16];
                                        LeagueManager.previousSlot = (byte) ((++LeagueManager.previousSlot & 0xff) % (groupSize + 1));
                                        if (LeagueManager.userTeamId == LeagueManager.previousTeam
                                                && LeagueManager.userSlot == LeagueManager.previousSlot) {
                                            LeagueManager.previousSlot++;
                                        }
                                        drawPanel(current, 0);
                                    }
                                    break;
                                case 34:
                                    // Key 0x100 selects on any screen, and on screen 25 keys 0x10
                                    // and 0x40 also select. In gameState 1, or on the player's own
                                    // team, the record is loaded from the player's group and team
                                    // and screen 10 opens. Any other team opens screen 9.
                                    if ((pending & 0x100) != 0 || current == 25 && (pending & 0x50) != 0) {
                                        if (LeagueManager.gameState == 1) {
                                            detailsReturnScreen = (byte) currentPos;
                                            LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(
                                                    selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.userTeamId,
                                                            LeagueManager.userSlot, selectedIndex),
                                                    LeagueManager.playerBuffer);
                                            enterScreen(10, false);
                                        } else if (LeagueManager.previousTeam == LeagueManager.userTeamId
                                                && LeagueManager.previousSlot == LeagueManager.userSlot) {
                                            detailsReturnScreen = (byte) currentPos;
                                            LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(
                                                    selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.userTeamId,
                                                            LeagueManager.userSlot, selectedIndex),
                                                    LeagueManager.playerBuffer);
                                            enterScreen(10, false);
                                        } else {
                                            detailsReturnScreen = (byte) currentPos;
                                            LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(
                                                    selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.previousTeam,
                                                            LeagueManager.previousSlot, selectedIndex),
                                                    LeagueManager.playerBuffer);
                                            enterScreen(9, false);
                                        }
                                    }
                                    if (current != 25 && (pending & 0xc) != 0) {
                                        int newIndex = selectedIndex;
                                        if ((pending & 8) != 0) {
                                            newIndex++;
                                        } else {
                                            newIndex--;
                                        }
                                        if (flags[16] == 3) {
                                            if (newIndex < 11) {
                                                softKeyLabels[0] = 455;
                                            } else {
                                                softKeyLabels[0] = 4;
                                            }
                                        }
                                    }
                                    break;
                                case 39:
                                    if ((pending & 4) != 0) {
                                        menuSlot--;
                                        flags[253] = 1;
                                        if (menuSlot <= 0) {
                                            flags[253] = 0;
                                            menuSlot = 0;
                                        }
                                        if (LeagueManager.seasonIndex > 0) {
                                            flags[254] = 1;
                                        }
                                        drawPanel(current, 0);
                                        break;
                                    }
                                    if ((pending & 8) != 0) {
                                        menuSlot++;
                                        flags[254] = 1;
                                        if (menuSlot >= LeagueManager.seasonIndex) {
                                            flags[254] = 0;
                                            menuSlot = LeagueManager.seasonIndex;
                                        } else if (menuSlot >= 4) {
                                            flags[254] = 0;
                                            menuSlot = 4;
                                        }
                                        if (LeagueManager.seasonIndex > 0) {
                                            flags[253] = 1;
                                        }
                                        drawPanel(current, 0);
                                    }
                                    break;
                                case 55:
                                    if ((pending & 3) != 0) {
                                        if (flags[241] == 0) {
                                            GameController.setSoundEnabled(true);
                                            GameController.playSound(1);
                                        } else {
                                            GameController.stopAllSounds();
                                            GameController.setSoundEnabled(false);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                pending &= ~consumed;
                if (nextScreen >= 0) {
                    enterScreen(nextScreen, false);
                }
                if (exitRequested != 0) {
                    switch (screenMode) {
                        case 1:
                            switch (exitCode) {
                                case 1:
                                    SDKMIDlet.exit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (exitCode) {
                                case 0:
                                    {
                                        if (counters[1] == 0) {
                                            GameController.setSoundEnabled(true);
                                        } else {
                                            GameController.setSoundEnabled(false);
                                        }
                                        softKeyLabels[0] = 4;
                                        softKeyLabels[1] = 4;
                                        setSoftKeys(4, 4);
                                        GameController.setState(2);
                                        startGame();
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break input;
                }
                if (focusCount != 0) {
                    int previous = focusIndex;
                    int direction = 0;
                    // Each direction has a signed 6-bit offset
                    if ((pending & 4) != 0) {
                        focusIndex += moveData << 26 >> 26;
                        direction = 4;
                    } else if ((pending & 8) != 0) {
                        focusIndex += moveData << 20 >> 26;
                        direction = 8;
                    } else if ((pending & 1) != 0) {
                        focusIndex += moveData << 14 >> 26;
                        direction = 1;
                    } else if ((pending & 2) != 0) {
                        focusIndex += moveData << 8 >> 26;
                        direction = 2;
                    }
                    scrollHandled = false;
                    int target = focusIndex;
                    int current = currentPos;
                    // On screen 5 in gameState 2 the cursor keeps its previous position for any
                    // direction.
                    if (direction != 0 && screenMode == 1 && current == 5 && LeagueManager.gameState == 2) {
                        target = previous;
                    }
                    if (current == -114 || current == -113 || current == 15) {
                        scrollHandled = true;
                    }
                    // Screens with a scrolling list
                    if (current == 19 || current == 6 || current == 16 || current == 18 || current == 25
                            || current == 26 || current == 29 || current == 30 || current == 28 || current == -117) {
                        if ((direction & 0xc) != 0) {
                            new StringBuffer().append("UpDown ").append(target).append(" ").append(previous)
                                    .append(" scr:").append(listFirstRow).append("-").append(listEndRow).toString();
                            // Vertical keys only scroll while the cursor was on a list row, that
                            // is between listFirstRow inclusive and listEndRow exclusive.
                            if (previous >= listFirstRow && previous < listEndRow) {
                                if ((direction & 8) != 0) {
                                    new StringBuffer().append("Sel:").append(selectedIndex).append(" max:")
                                            .append(itemCount).toString();
                                    if (selectedIndex + 1 < itemCount) {
                                        // When pageScroll is 1 the list scrolls a page at a time;
                                        // otherwise it scrolls one line. With pageSize 5 and
                                        // baseIndex 0, moving to item 5 gives baseIndex min(5,
                                        // itemCount-5) in page mode, or baseIndex 1 with the
                                        // cursor on the last row in line mode.
                                        if (++selectedIndex >= baseIndex + pageSize) {
                                            if (pageScroll == 1) {
                                                baseIndex = TimeUtil.min(baseIndex += pageSize, itemCount - pageSize);
                                                focusIndex = target = listFirstRow + (selectedIndex - baseIndex);
                                                if (current == 19) {
                                                    refreshVisibleItems();
                                                }
                                            } else {
                                                baseIndex = selectedIndex - pageSize + 1;
                                                target = pageSize + listFirstRow - 1;
                                            }
                                        }
                                    } else {
                                        int offset = findOffset(focusIndex = listEndRow - 1);
                                        int entry = codeBytes[offset] & 0xff | (codeBytes[offset + 1] & 0xff) << 8
                                                | (codeBytes[offset + 2] & 0xff) << 16
                                                | (codeBytes[offset + 3] & 0xff) << 24;
                                        target = focusIndex += entry << 20 >> 26;
                                        if (entry << 20 >> 26 == 0) {
                                            target = listFirstRow + (itemCount - baseIndex) - 1;
                                        } else if (target >= listFirstRow && target <= listEndRow) {
                                            target = previous;
                                        }
                                        delay = 1;
                                    }
                                } else if ((direction & 4) != 0 && selectedIndex > 0) {
                                    if (--selectedIndex < baseIndex) {
                                        if (pageScroll == 1) {
                                            int row = pageSize - 1;
                                            if ((baseIndex -= pageSize) < 0) {
                                                row = pageSize - 1 + baseIndex;
                                            }
                                            baseIndex = TimeUtil.max(baseIndex, 0);
                                            focusIndex = row;
                                            target = row;
                                            selectedIndex = baseIndex + target;
                                            refreshVisibleItems();
                                        } else {
                                            baseIndex = TimeUtil.max(--baseIndex, 0);
                                        }
                                    }
                                    if (selectedIndex < 0) {
                                        selectedIndex = 0;
                                        baseIndex = 0;
                                        int offset = findOffset(focusIndex = listFirstRow);
                                        int entry = codeBytes[offset] & 0xff | (codeBytes[offset + 1] & 0xff) << 8
                                                | (codeBytes[offset + 2] & 0xff) << 16
                                                | (codeBytes[offset + 3] & 0xff) << 24;
                                        focusIndex += entry << 26 >> 26;
                                        target = 0;
                                        if (focusIndex >= listFirstRow && focusIndex <= listEndRow) {
                                            target = previous;
                                        }
                                        delay = 1;
                                    }
                                }
                            } else if (target >= listFirstRow && target < listEndRow) {
                                new StringBuffer().append("Sel ").append(target).append(" scroll:").append(listFirstRow)
                                        .append("-").append(listEndRow).toString();
                                selectedIndex = baseIndex + (target - listFirstRow);
                            }
                            if (current == 26) {
                                LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(
                                        selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot,
                                                selectedIndex),
                                        LeagueManager.playerBuffer);
                            }
                            // Scroll arrows up (253) and down (254)
                            if (itemCount > pageSize) {
                                if (selectedIndex == 0) {
                                    flags[253] = 0;
                                } else {
                                    flags[253] = 1;
                                }
                                if (selectedIndex == itemCount - 1) {
                                    flags[254] = 0;
                                } else {
                                    flags[254] = 1;
                                }
                                if (itemCount == 0) {
                                    flags[253] = 0;
                                    flags[254] = 0;
                                }
                            } else {
                                flags[253] = 0;
                                flags[254] = 0;
                            }
                            drawPanel(currentPos, 0);
                        }
                        scrollHandled = true;
                    }
                    if (current == 30 && itemCount == 0 && target == 1) {
                        target = 0;
                    }
                    focusIndex = target;
                    // A positive scrollState[7] enables smooth scrolling. scrollState[9] is the offset
                    // of a table of 16-bit little-endian row positions, scrollState[5] is the top
                    // row index, scrollState[6] is its position, scrollState[8] is the visible height
                    // and scrollState[7] is the largest top index. The loops scroll until the cursor
                    // row is in view.
                    if (!scrollHandled && scrollState[7] > 0) {
                        if (focusIndex >= listFirstRow && focusIndex < listEndRow) {
                            int rowPos = codeBytes[scrollState[9] + (focusIndex - listFirstRow << 1)] & 0xff
                                    | (codeBytes[scrollState[9] + (focusIndex - listFirstRow << 1) + 1] & 0xff) << 8;
                            while (rowPos < scrollState[6] && scrollState[5] > 0) {
                                scrollState[5]--;
                                scrollState[6] = codeBytes[scrollState[9] + (scrollState[5] << 1)] & 0xff
                                        | (codeBytes[scrollState[9] + (scrollState[5] << 1) + 1] & 0xff) << 8;
                            }
                            while (rowPos > scrollState[6] + scrollState[8] && scrollState[5] < scrollState[7]) {
                                scrollState[5]++;
                                scrollState[6] = codeBytes[scrollState[9] + (scrollState[5] << 1)] & 0xff
                                        | (codeBytes[scrollState[9] + (scrollState[5] << 1) + 1] & 0xff) << 8;
                            }
                        }
                        if (scrollState[5] > 0) {
                            flags[253] = 1;
                        } else {
                            flags[253] = 0;
                        }
                        if (scrollState[5] < scrollState[7]) {
                            flags[254] = 1;
                        } else {
                            flags[254] = 0;
                        }
                    }
                }
            }
            // A negative scrollState[7] switches to paging by frames. firstTextLine steps by linesPerPage
            // and stays within 0 and textLineCount.
            if (scrollState[7] < 0) {
                if ((pending & 4) != 0 && (firstTextLine -= linesPerPage) < 0) {
                    firstTextLine = 0;
                }
                if ((pending & 8) != 0 && firstTextLine + linesPerPage < textLineCount) {
                    firstTextLine += linesPerPage;
                }
                if (textLineCount > 1) {
                    if (firstTextLine > 0) {
                        flags[253] = 1;
                    } else {
                        flags[253] = 0;
                    }
                    if (firstTextLine + linesPerPage < textLineCount) {
                        flags[254] = 1;
                    } else {
                        flags[254] = 0;
                    }
                }
            }
            stepScroll(pending, 1, 0);
            if (focusCount == 0 && currentPos != 30 && currentPos != -113 && currentPos != -114 && currentPos != 15) {
                stepScroll(pending, 4, 5);
                if (scrollState[7] > 0) {
                    if (scrollState[5] > 0) {
                        flags[253] = 1;
                    } else {
                        flags[253] = 0;
                    }
                    if (scrollState[5] < scrollState[7]) {
                        flags[254] = 1;
                    } else {
                        flags[254] = 0;
                    }
                }
            }
        }
        if (keys != 0) {
            delay = 1;
        }
        int screenNow = currentPos;
        long now;
        LeagueManager.updateTick(now = GameController.frameTime);
        if ((screenNow == 26 || screenNow == 28 || screenNow == 25 || screenNow == 39 || screenNow == 40)
                && TimeUtil.elapsedSince(now, lastBlinkTime) > 1000) {
            lastBlinkTime = now;
            blinkState ^= 1;
            delay = 1;
        }
        if (screenNow == 5) {
            if (!LeagueManager.waitingForInput) {
                flags[18] = 14;
            } else {
                flags[18] = 0;
            }
        }
        if (flashRequested == 1) {
            flashRequested = 0;
            if (TimeUtil.elapsedSince(now, elapsedTime) < 10000) {
                if (TimeUtil.elapsedSince(now, lastFlashTime) > 1000) {
                    lastFlashTime = now;
                    flags[239] = flags[239] ^ 1;
                    delay = 1;
                }
            } else {
                flags[239] = 0;
                delay = 1;
            }
        }
        if (currentPos == 21) {
            if (counters[19] == 0) {
                if (PlayerDatabase.playState == 0) {
                    softKeyLabels[0] = 398;
                } else if (LeagueManager.matchStarted) {
                    softKeyLabels[0] = 216;
                } else {
                    softKeyLabels[0] = 4;
                }
            } else {
                softKeyLabels[0] = 202;
            }
            if (LeagueManager.matchStarted) {
                flags[19] = 215;
            } else {
                flags[19] = 190;
            }
            holdFlags = 1;
            flags[17] = PlayerDatabase.commentaryKind == 0 ? 4 : 3;
            flags[18] = PlayerDatabase.commentaryKind == 0 ? 2708765 : 5259296;
            delay = 1;
        }
        // Periodic change of the highlighted item, with a fade out and a fade in
        if (slideShown == 1) {
            switch (slidePhase) {
                case 0:
                    {
                        if (TimeUtil.elapsedSince(now, lastSlideTime) <= 3000 && LeagueManager.gameState != 2) {
                            break;
                        }
                        int next;
                        // In gameState 2 the next slot is always 0. Once slideIndex is 0, each call
                        // only resets lastSlideTime.
                        if (LeagueManager.gameState == 2) {
                            next = 0;
                        } else {
                            int candidate = slideIndex + 1;
                            nextSlideIndex = candidate;
                            next = candidate > 4 ? 0 : candidate;
                        }
                        nextSlideIndex = next;
                        if (slideIndex == nextSlideIndex) {
                            lastSlideTime = now;
                            break;
                        }
                        slidePhase = 1;
                        break;
                    }
                case 1:
                    slidePercent -= 10;
                    delay = 1;
                    if (slidePercent <= 0) {
                        slidePercent = 0;
                        slidePhase = 2;
                        slideIndex = nextSlideIndex;
                        lastSlideTime = now;
                    }
                    break;
                case 2:
                    slidePercent += 10;
                    delay = 1;
                    if (slidePercent >= 100) {
                        slidePercent = 100;
                        slidePhase = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        if (currentPos == 26 || currentPos == 28 || currentPos == 25 || currentPos == -117) {
            if (selectedIndex == activeIndex) {
                flags[204] = 2;
                flags[205] = 16711680;
            } else {
                flags[204] = 3;
                flags[205] = 16776960;
            }
        }
        if (currentPos == 18) {
            int row = selectedIndex - baseIndex;
            if (flags[1 + (row << 1) + 1] == 1) {
                flags[204] = 2;
                return;
            }
            flags[204] = 3;
        }
    }



    public static void render(GraphicsContext graphics) {
        canvas = graphics;
        // delay ends every frame at 0.
        delay = 0;
        // When dirty, the first pass allows the dialog only if currentPos equals requestedScreen, and
        // the dialog pass never allows it. A frame with only the dialog active returns before the
        // final full pass.
        if (sceneActive || secondaryActive) {
            if (sceneActive) {
                saveState(2);
                restoreState(0);
            }
            update(currentPos == requestedScreen, true);
            if (secondaryActive) {
                saveState(0);
                restoreState(1);
                update(false, true);
                restoreState(0);
            }
            if (!sceneActive) {
                return;
            }
            restoreState(2);
        }
        update(true, true);
    }

    private static void update(boolean allowDialog, boolean drawCursors) {
        cursor = 0;
        slideShown = 0;
        // setSoftKeys runs only on passes that allow the dialog, and only when softKeyLabels differ from
        // shownSoftKeys.
        if (allowDialog && (shownSoftKeys[0] != softKeyLabels[0] || shownSoftKeys[1] != softKeyLabels[1])) {
            setSoftKeys(softKeyLabels[0], softKeyLabels[1]);
        }
        if (blockStart >= 0) {
            // Header bytes are read in a fixed order from blockStart. Skipped fields must still
            // be consumed so the later fields stay aligned. A negative blockStart draws nothing.
            scriptPos = blockStart;
            int labelFont = readCodeByte();
            int labelPalette = readCodeByte();
            readCodeByte();
            readCodeByte();
            readCodeByte();
            readCodeByte();
            int backImage = readCodeByte();
            // low nibble: horizontal inset, high nibble: distance from the bottom edge
            int labelPos = readCodeByte();
            readCodeByte();
            int firstSkip = readCodeByte();
            // Three length-prefixed blocks follow, and the first has two extra bytes after it.
            // scriptPos ends just past the third block.
            scriptPos = (scriptPos += firstSkip) + 2;
            int secondSkip = readCodeByte();
            scriptPos += secondSkip;
            int thirdSkip = readCodeByte();
            scriptPos += thirdSkip;
            copyScriptChunk();
            executeCommand(0, 0, 0, 0, true, false);
            if (allowDialog) {
                // 255 means no background image
                if (backImage != 255) {
                    copyScriptChunk();
                    int imageId;
                    // The image id is a little-endian 16-bit entry at 2*backImage in buffer.
                    // The image's bottom meets the 160-pixel screen bottom, so a height of 40
                    // draws at y 120.
                    int imageHeight = measureHeight(imageId = buffer[backImage << 1] & 0xFF | (buffer[(backImage << 1) + 1] & 0xFF) << 8);
                    drawCommand(imageId, true, 0, 160 - imageHeight, 128, imageHeight, 0);
                }
                canvas.setClip(0, 0, 128, 160);
                currentText = getText(softKeyLabels[0], 0);
                int length = currentText.getLength();
                // The left label is inset from x 0 and the right one is mirrored from x 128. With
                // labelPos 0x35 they land at x 5 and 123, both at y 157.
                drawText(labelPos & 15, 160 - (labelPos >> 4), labelFont, currentText, length, labelPalette, 36);
                currentText = getText(softKeyLabels[1], 0);
                length = currentText.getLength();
                drawText(128 - (labelPos & 15), 160 - (labelPos >> 4), labelFont, currentText, length, labelPalette, 40);
            }
            GraphicsContext graphics = canvas;
            int pos = currentPos;
            long now = GameController.frameTime;
            if (pos == 20 || pos == 21 || pos == 22 || pos == 23 || pos == 28 || pos == 30 || pos == 29
                    || pos == -117 || pos == -118) {
                graphics.setClip(0, 0, 128, 160);
                int offset = Integer.parseInt("0");
                drawSegmentedBar(cursorXs[0] + 2, cursorXs[1] + 1 + offset, cursorXs[2] - 4, colourBarSprites[0], 0, 1, 2);
                drawSegmentedBar(cursorYs[0] + 2, cursorYs[1] + 1 + offset, cursorYs[2] - 4, colourBarSprites[1], 0, 1, 2);
            }
            if (barOverlayPending == 1) {
                barOverlayPending = 0;
                int x = layers[0][4];
                int y = layers[0][5];
                int width = layers[0][6];
                int height = layers[0][7];
                int offset = Integer.parseInt("0");
                int barX = x + 8 + offset;
                int barY = y + height - 11 + Integer.parseInt("1");
                int barWidth;
                // The fill is truncated to whole pixels. With width 80, barWidth is 64, and
                // ballPosition 25 gives 16.
                int filled = (barWidth = width - 16 - (offset << 1)) * PlayerDatabase.ballPosition / 100;
                graphics.setClip(0, 0, 128, 160);
                if (currentPos == 21) {
                    if (PlayerDatabase.ballSide == 0) {
                        graphics.setClip(barX, barY, filled, 160 - barY);
                        drawSegmentedBar(barX, barY, barWidth, colourBarSprites[0], 0, 1, 2);
                    } else {
                        graphics.setClip(barX + filled, barY, barWidth - filled, 160 - barY);
                        drawSegmentedBar(barX, barY, barWidth, colourBarSprites[1], 0, 1, 2);
                    }
                    graphics.setClip(0, 0, 128, 160);
                    sprites[5].drawFrame(canvas, barX + filled, barY + (colourBarSprites[0].frameHeight(1) >> 1), 0, 0, 3);
                } else if (flashRequested != 0) {
                    drawTextAt(graphics, x + (width >> 1), y + (height >> 1) - 1, 0, 215, 0, 3);
                }
            }
            if (pos == 22) {
                int x = layers[1][4];
                int y = layers[1][5];
                int width = layers[1][6];
                int height = layers[1][7];
                int column = width / 3;
                int margin = width / 6;
                graphics.setClip(0, 0, 128, 160);
                int total = 0;
                int shown = 0;
                for (int i = 0; i < 6; i++) {
                    total += LeagueManager.teamScores[i + 12];
                }
                for (int col = 0; col < 3; col++) {
                    if (col == 0) {
                        arrowSprites[0].drawFrame(graphics, margin + col * column + x - 3, y + (height >> 2), 0, 0, 3);
                        arrowSprites[0].drawFrame(graphics, margin + col * column + x + 3, y + (height >> 1), 0, 0, 3);
                    } else if (col == 2) {
                        arrowSprites[1].drawFrame(graphics, margin + col * column + x + 3, y + (height >> 2), 1, 0, 3);
                        arrowSprites[1].drawFrame(graphics, margin + col * column + x - 3, y + (height >> 1), 1, 0, 3);
                    }
                    // the last column takes the remainder so the percentages add up to 100
                    if (col == 2 && total > 0) {
                        flags[187] = 100 - shown;
                    } else {
                        flags[187] = LeagueManager.teamScores[col + 6 << 1] + LeagueManager.teamScores[(col + 6 << 1) + 1];
                        flags[187] *= 100;
                        flags[187] /= total == 0 ? 1 : total;
                        shown += flags[187];
                    }
                    showValue(flags[187], 30);
                    drawTextAt(graphics, x + width / 2 - (1 - col) * (column + 1), y + height - (height >> 4) - 2, 0, 203, 0, 33);
                }
            }
            if (pos == 26 || pos == 25 || pos == 28) {
                int frame = 5;
                if (blinkState == 1) {
                    frame = 0;
                }
                if (pos == 26) {
                    drawTextAt(graphics, 4, 0, frame, 375, 0, 20);
                }
            }
            if (pos == 5 && LeagueManager.gameState == 2) {
                if (TimeUtil.elapsedSince(now, lastStamp) > 200) {
                    busyFrame = (busyFrame + 1) % sprites[0].frameCount();
                    lastStamp = now;
                }
                sprites[0].drawFrame(canvas, 64, 80, busyFrame, 0, 3);
            }
        }
    }

    private static void drawTextAt(GraphicsContext graphics, int x, int y, int palette, int cellId, int offset, int anchor) {
        canvas = graphics;
        currentText = getText(cellId, offset);
        int length = currentText.getLength();
        drawText(x, y, 0, currentText, length, palette, anchor);
    }

    private static String readString(StringBuffer strBuf) {
        strBuf.setLength(0);
        int i = 0;
        char curChr;
        // Bytes are read from scriptPos up to a zero byte, which is consumed but not stored. The
        // data must contain that terminator. Inserting at i appends.
        while ((curChr = (char) readCodeByte()) != '\0') {
            strBuf.insert(i, curChr);
            i++;
        }
        return strBuf.toString();
    }

    private static int readUnsignedByte() {
        int ret = codeBytes[dataPos] & 0xFF;
        dataPos++;
        return ret;
    }

    private static int readInt() {
        // This reads a little-endian 32-bit value from dataPos, a cursor separate from scriptPos.
        // Bytes 01 02 00 00 give 513.
        int ret = codeBytes[dataPos] & 0xFF
                | (codeBytes[dataPos + 1] & 0xFF) << 8
                | (codeBytes[dataPos + 2] & 0xFF) << 16
                | (codeBytes[dataPos + 3] & 0xFF) << 24;
        dataPos += 4;
        return ret;
    }

    private static int readCodeByte() {
        int ret = codeBytes[scriptPos] & 0xFF;
        scriptPos++;
        return ret;
    }

    // Helper to get sprites from I.D. and state.
    private static GridCell getText(int cellIndex, int offset) {
        GridCell cell;
        // Bit 15 selects the cellGrid pool by the low 15 bits, and offset picks its entry, taken
        // whole. Otherwise the cell is loaded by cellIndex + offset.
        if ((cellIndex & 0x8000) != 0) {
            int pool = cellIndex & 0x7FFF;
            int length = cellGrid[pool][offset].getLength();
            cell = cellGrid[pool][offset].subCell(0, length);
        } else {
            cell = ScreenManager.loadCell(cellIndex + offset, null);
        }
        return cell.resolve(cellGrid[0]);
    }

    // Draws the first length characters of text at (x, y) with the given font, palette and anchor.
    private static void drawText(int x, int y, int fontIndex, GridCell text, int length, int palette, int anchor) {
        ScreenManager.setTarget(canvas);
        selectFont(fontIndex, palette);
        ScreenManager.drawCell(text, 0, length, x, y, anchor);
    }

    // Writes the decimal digits of num into charBuffer and returns how many chars were written.
    private static int formatInt(int num, int width, int keepZeros) {
        int length = 0;
        if (num < 0) {
            charBuffer[0] = '-';
            num = -num;
            length = 1;
        }
        int div = 1;
        // div becomes 10^(width-1), so only the low width digits are printed: 12345 with width 3
        // gives "345".
        for (int i = width - 1; i > 0; i--) {
            div *= 10;
        }
        for (int i = width; i > 0; i--) {
            int digit = num / div % 10;
            // Leading zeros are dropped until the first nonzero digit, but the last digit is
            // always written, and a nonzero keepZeros keeps all zeros. 42 with width 4 gives "42"
            // and returns 2, or "0042" when keepZeros is set. A negative number gets a leading '-'
            // that is counted.
            if (i == 1 || keepZeros != 0 || digit != 0) {
                charBuffer[length] = (char) (digit + 48);
                keepZeros = 1;
                length++;
            }
            div /= 10;
        }
        return length;
    }

    // Draws a frame made of column x row pieces; the middle piece is repeated to fill width and height.
    private static void drawGrid(int pos, int x, int y, int width, int height, int columns, int rows) {
        int[] colWidths = {0, 0, 0};
        int[] lineHeights = {0, 0, 0};
        pos += 2;
        int startOffset = pos;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (row == 0) {
                    colWidths[col] = measureWidth(pos);
                }
                if (col == 0) {
                    lineHeights[row] = measureHeight(pos);
                }
                pos += measureNode(pos);
            }
        }
        int node = startOffset;
        int drawY = y;
        for (int row = 0; row < rows; row++) {
            int repeatY = 1;
            int overlapY = 0;
            if (row == 1) {
                repeatY = (height - (lineHeights[0] + lineHeights[2])) / lineHeights[1] + 1;
                overlapY = drawY + repeatY * lineHeights[row] - (y + height - lineHeights[2]);
            }
            int rowStart = node;
            for (; repeatY > 0; repeatY--) {
                int drawX = x;
                node = rowStart;
                for (int col = 0; col < columns; col++) {
                    int repeatX = 1;
                    int overlapX = 0;
                    if (col == 1) {
                        repeatX = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                        overlapX = drawX + repeatX * colWidths[col] - (x + width - colWidths[2]);
                    }
                    for (; repeatX > 0; repeatX--) {
                        drawCommand(node, false, drawX, drawY, colWidths[col], lineHeights[row], 0);
                        drawX += colWidths[col] - overlapX;
                        overlapX = 0;
                    }
                    if (col == 1) {
                        drawX = x + width - colWidths[2];
                    }
                    node += measureNode(node);
                }
                drawY += lineHeights[row] - overlapY;
                overlapY = 0;
            }
            if (row == 1) {
                drawY = y + height - lineHeights[2];
            }
        }
    }

    private static int measureWidth(int pos) {
        int w = 0;
        switch (buffer[pos] & 0xFF) {
            case 1:
                w = sprites[buffer[pos + 2] & 0xFF].frameWidth(buffer[pos + 3] & 0xFF);
                break;
            case 3:
                w = sprites[buffer[pos + 2] & 0xFF].frameWidth(0);
                break;
            case 4:
            case 10:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    w += measureWidth(pos);
                    pos += measureNode(pos);
                }
                break;
            case 5:
                w = buffer[pos + 2] & 0xFF;
                break;
            case 6:
                w = sprites[buffer[pos + 2] & 0xFF].frameWidth(0) * (buffer[pos + 3] & 0xFF);
                break;
            case 7:
            case 8:
            case 12:
                w = buffer[pos + 2] & 0xFF;
                break;
            case 11:
                pos += 2;
                w = measureWidth(pos);
                break;
            case 16:
                w = buffer[pos + 3] & 0xFF;
                break;
            default:
                break;
        }
        return w;
    }

    private static int measureHeight(int pos) {
        int h = 0;
        switch (buffer[pos] & 0xFF) {
            case 1:
                h = sprites[buffer[pos + 2] & 0xFF].frameHeight(buffer[pos + 3] & 0xFF);
                break;
            case 3:
                h = sprites[buffer[pos + 2] & 0xFF].frameHeight(0);
                break;
            case 4:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(pos);
                    for (int j = 0; j < 3; j++) {
                        pos += measureNode(pos);
                    }
                }
                break;
            case 5:
                h = buffer[pos + 3] & 0xFF;
                break;
            case 6:
                h = sprites[buffer[pos + 2] & 0xFF].frameHeight(0);
                break;
            case 7:
            case 8:
            case 12:
                h = buffer[pos + 3] & 0xFF;
                break;
            case 10:
                pos += 2;
                h = measureHeight(pos);
                break;
            case 11:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(pos);
                    pos += measureNode(pos);
                }
                break;
            case 16:
                h = buffer[pos + 5] & 0xFF;
                break;
            default:
                break;
        }
        return h;
    }



    private static int packColor(int red, int green, int blue) {
        return (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    private static int measureNode(int pos) {
        int length = 0;
        switch (buffer[pos] & 0xFF) {
            case 1:
                length = 5;
                break;
            case 3:
                length = 4;
                break;
            case 5:
                length = 15;
                break;
            case 6:
                length = 10;
                break;
            case 7:
                length = 9;
                break;
            case 8:
                length = 13;
                break;
            case 16:
                length = 21;
                break;
            case 4:
                pos += 2;
                length += 2;
                for (int j = 0; j < 9; j++) {
                    int size = measureNode(pos);
                    length += size;
                    pos += size;
                }
                break;
            case 10:
            case 11:
                pos += 2;
                length += 2;
                for (int j = 0; j < 3; j++) {
                    int size = measureNode(pos);
                    length += size;
                    pos += size;
                }
                break;
        }
        return length;
    }

    private static void copyScriptChunk() {
        int length = copyEnd - copyStart;
        System.arraycopy(codeBytes, copyStart, buffer, 0, length);
    }

    private static void readBlocks(boolean write) {
        int count = readCodeByte();
        for (int i = 0; i < count; i++) {
            int index = readCodeByte();
            int start = readCodeByte() + 1;
            start += (buffer[index << 1] & 255) | ((buffer[(index << 1) + 1] & 255) << 8);
            int flagsByte = readCodeByte();
            int register = 0;
            if ((flagsByte & 128) != 0) {
                register = readCodeByte();
            }
            for (int j = 0; j < (flagsByte & 7); j++) {
                int value = 0;
                if ((flagsByte & 128) != 0) {
                    // Take the bytes of a stored value, highest first
                    value = (flags[register] >> ((((flagsByte & 7) - 1) - j) << 3)) & 255;
                } else {
                    value = readCodeByte();
                }
                if (write) {
                    buffer[start] = (byte) value;
                }
                start++;
            }
        }
    }

    private static int findOffset(int target) {
        foundOffset = -1;
        if (blockStart >= 0) {
            dataPos = blockStart;
            dataPos += 8 + 1;
            int length = readUnsignedByte();
            dataPos += length;
            dataPos += 2;
            length = readUnsignedByte();
            dataPos += length;
            int lastLength = readUnsignedByte();
            dataPos += lastLength;
            findOffsetInTree(target, 0);
        }
        return foundOffset;
    }

    private static int findOffsetInTree(int target, int count) {
        int subCount;
        int flagsByte = readUnsignedByte();
        dataPos += 8;
        if ((flagsByte & 3) < 2) {
            subCount = readUnsignedByte();
            if ((flagsByte & 128) != 0) {
                dataPos += 1;
            }
            if ((flagsByte & 64) != 0) {
                dataPos += 1;
            }
            if ((flagsByte & 32) != 0) {
                dataPos += 1;
            }
        } else {
            if ((flagsByte & 3) == 3) {
                dataPos += 1;
                int entries = readUnsignedByte();
                for (int i = 0; i < entries; i++) {
                    dataPos += 2;
                    int entryFlags;
                    if (((entryFlags = readUnsignedByte()) & 128) != 0) {
                        dataPos += 1;
                    } else if ((entryFlags & 128) == 0) {
                        dataPos += entryFlags & 7;
                    }
                }
                if ((flagsByte & 128) != 0) {
                    if (target == count) {
                        foundOffset = dataPos;
                    }
                    count++;
                    dataPos += 4;
                    int skip = readUnsignedByte();
                    dataPos += skip;
                }
                return count;
            }
            dataPos += 2;
            subCount = 0;
        }
        for (int i = 0; i < subCount; i++) {
            count = findOffsetInTree(target, count);
        }
        return count;
    }

    private static int executeCommand(int depth, int scrollFlags, int x, int y, boolean drawFlag, boolean selected) {
        int[] pos = coordinates;
        int flagsByte = readCodeByte();
        for (int i = 0; i < 4; i++) {
            int value = (codeBytes[scriptPos] & 255) | ((codeBytes[scriptPos + 1] & 255) << 8);
            scriptPos += 2;
            pos[i] = value;
        }
        // Bit 0 makes the words relative to the scroll position in scrollState[1] and scrollState[6].
        // scrollFlags is then reset to 0, or to 2 when the row falls outside 0..scrollState[8]-1, so
        // children, which receive the already shifted realX/realY, are not shifted again. Bit 1
        // suppresses this node's sprite but not its children.
        if ((scrollFlags & 1) != 0) {
            scrollFlags = 0;
            pos[0] = pos[0] - scrollState[1];
            pos[1] = pos[1] - scrollState[6];
            if (scrollState[7] > 0 && (pos[1] < 0 || pos[1] >= scrollState[8])) {
                scrollFlags = 2;
            }
        }
        pos[0] = pos[0] + x;
        pos[1] = pos[1] + y;
        int realX = pos[0];
        int realY = pos[1];
        int spriteIndex = 255;
        int subCount = 0;
        int op;
        if ((flagsByte & 3) < 2) {
            int subIndex = 255;
            subCount = readCodeByte();
            if ((flagsByte & 128) != 0) {
                subIndex = readCodeByte();
            }
            if ((flagsByte & 64) != 0) {
                spriteIndex = readCodeByte();
            }
            if (dirty && spriteIndex != 255) {
                subIndex = spriteIndex;
            }
            if ((flagsByte & 32) != 0) {
                readCodeByte();
                scrollFlags = 1;
            }
            if ((flagsByte & 16) != 0) {
                realX -= scrollState[1];
            }
            op = 0;
            System.arraycopy(pos, 0, pos, 4, 4);
            spriteIndex = subIndex;
        } else {
            if ((flagsByte & 3) == 3) {
                int blockRef = readCodeByte();
                copyScriptChunk();
                readBlocks(true);
                if ((flagsByte & 128) != 0) {
                    // Nested calls mark the state dirty only at loop depth 0 or when focusIndex
                    // matches the current depth. While dirty, the callee's own patches are applied
                    // and a sprite byte from flag bit 6 replaces the bit 7 one.
                    if (focusCount == 0 || focusIndex == depth) {
                        dirty = true;
                        if (currentPos == requestedScreen) {
                            keyRecordPos = scriptPos;
                        }
                    }
                    scriptPos += 4;
                    int localCount = readCodeByte();
                    scriptPos += localCount;
                    depth++;
                }
                // Run the referenced block, then return to the current position
                int retPos = scriptPos;
                scriptPos = (codeBytes[bankOffset + (blockRef << 1)] & 255) | ((codeBytes[bankOffset + (blockRef << 1) + 1] & 255) << 8);
                readCodeByte();
                readBlocks(dirty);
                if (drawFlag) {
                    executeCommand(depth, scrollFlags, realX, realY, drawFlag, dirty);
                }
                dirty = false;
                copyScriptChunk();
                scriptPos = retPos;
                return depth;
            }
            spriteIndex = readCodeByte();
            op = readCodeByte();
        }
        if (spriteIndex != 255 && (scrollFlags & 2) == 0) {
            int spriteRef = (buffer[spriteIndex << 1] & 255) | ((buffer[(spriteIndex << 1) + 1] & 255) << 8);
            int opcode = op >> 2;
            boolean apply;
            draw: {
                switch (screenMode) {
                    case 1:
                        switch (opcode) {
                            case 6:
                                for (int i = 0; i < 8; i++) {
                                    cursorXs[i] = (short) pos[i];
                                }
                                break;
                            case 7:
                                for (int i = 0; i < 8; i++) {
                                    cursorYs[i] = (short) pos[i];
                                }
                                break;
                            case 9:
                                if (pendingOffset > 0) {
                                    pos[0] = pos[0] + pendingOffset;
                                    pendingOffset = 0;
                                }
                                break;
                            case 8:
                                if (selected) {
                                    pendingOffset = 8;
                                }
                                break;
                            case 10:
                                for (int i = 0; i < 4; i++) {
                                    pos[i] = pos[i + 4];
                                }
                                pos[1] = pos[1] + 1;
                                break;
                            case 12:
                                flags[246] = pairTable[slideIndex << 1];
                                flags[247] = pairTable[(slideIndex << 1) + 1];
                                switch (slidePhase) {
                                    case 1:
                                        // Slide by (100 - slidePercent) * 128 / 100 pixels, for
                                        // example slidePercent 75 gives 32, 100 gives 0 and 0 gives
                                        // 128.
                                        pos[0] = pos[0] - (((100 - slidePercent) * 128) / 100);
                                        break;
                                    case 2:
                                        pos[0] = pos[0] + (((100 - slidePercent) * 128) / 100);
                                        break;
                                }
                                pos[0] = pos[0] - 1;
                                slideShown = 1;
                                break;
                            case 13:
                                pos[0] = pos[0] + 1;
                                pos[1] = pos[1] + 1;
                                break;
                            case 14:
                                pos[1] = pos[1] - 1;
                                break;
                            case 22:
                                System.arraycopy(pos, 0, layers[0], 0, 8);
                                barOverlayPending = 1;
                                break;
                            case 23:
                                System.arraycopy(pos, 0, layers[1], 0, 8);
                                break;
                            case 24:
                                if (!selected) {
                                    pos[1] = pos[1] + 4;
                                }
                                break;
                            case 29:
                                if (cursor >= itemCount * columns) {
                                    apply = false;
                                    cursor++;
                                    break draw;
                                } else {
                                    cursor++;
                                    int item = baseIndex + ((cursor - 1) / columns);
                                    short kind = PlayerDatabase.matchEvents[item * 5];
                                    canvas.setClip(0, 0, 128, 160);
                                    if (kind == 1) {
                                        sprites[28].drawFrame(canvas, pos[0] + 1, pos[1] + 1, 0, 0, 20);
                                    } else if (kind == 2) {
                                        sprites[28].drawFrame(canvas, pos[0] + 1, pos[1] + 1, 1, 0, 20);
                                    } else if (kind == 0) {
                                        sprites[28].drawFrame(canvas, pos[0] + 1, pos[1] + 1, 7, 0, 20);
                                    } else if (kind == 3) {
                                        sprites[28].drawFrame(canvas, pos[0] + 1, pos[1] + 1, 10, 0, 20);
                                    } else if (kind == 4) {
                                        sprites[28].drawFrame(canvas, pos[0] + 1, pos[1] + 1, 11, 0, 20);
                                    }
                                    break;
                                }
                            case 41:
                                historyBuffer[cursor << 2] = pos[0];
                                historyBuffer[(cursor << 2) + 1] = pos[1];
                                historyBuffer[(cursor << 2) + 2] = pos[2];
                                historyBuffer[(cursor << 2) + 3] = pos[3];
                                cursor++;
                                break;
                            case 42:
                                if (cursor >= itemCount * columns) {
                                    apply = false;
                                    cursor++;
                                    break draw;
                                } else {
                                    cursor++;
                                    break;
                                }
                            case 54:
                                flashRequested = 1;
                                break;
                        }
                        break;
                    case 2:
                        switch (opcode) {
                            case 2:
                                if (pendingOffset > 0) {
                                    pos[0] = pos[0] + pendingOffset;
                                    pendingOffset = 0;
                                }
                                break;
                            case 1:
                                if (selected) {
                                    pendingOffset = 8;
                                }
                                break;
                        }
                        break;
                }
                if (pendingOffset > 0) {
                    pos[0] = pos[0] + pendingOffset;
                }
                apply = true;
            }
            if (apply && drawFlag) {
                drawCommand(spriteRef, op != 2, pos[0], pos[1], pos[2], pos[3], op & 3);
            }
        }
        for (int i = 0; i < subCount; i++) {
            depth = executeCommand(depth, scrollFlags, realX, realY, drawFlag, selected);
        }
        return depth;
    }

    private static void transferRegisters(boolean write) {
        if (blockStart >= 0) {
            int savedPos = dataPos;
            dataPos = blockStart;
            dataPos += 8 + 1;
            int entryCount = readUnsignedByte() / 6;
            for (int j = 0; j < entryCount; j++) {
                int register = readUnsignedByte();
                int attribute = readUnsignedByte();
                attributes[register] = (byte) attribute;
                int value = readInt();
                if ((attribute & 64) != 0) {
                    if (write) {
                        counters[value] = flags[register];
                    } else {
                        flags[register] = counters[value];
                    }
                } else if (!write) {
                    flags[register] = value;
                }
            }
            dataPos = savedPos;
        }
    }

    private static void setSoftKeys(int leftLabel, int rightLabel) {
        shownSoftKeys[0] = (softKeyLabels[0] = (short) leftLabel);
        shownSoftKeys[1] = (softKeyLabels[1] = (short) rightLabel);
    }

    public static void beginScene(int screen) {
        if (!sceneActive) {
            saveState(0);
            sceneBaseScreen = currentPos;
            sceneActive = true;
        }
        enterScreen(screen, true);
    }

    public static void endScene() {
        if (sceneActive) {
            restoreState(0);
            sceneActive = false;
            requestedScreen = currentPos;
        }
    }

    private static void replayScene(int screen) {
        saveState(0);
        secondaryActive = true;
        enterScreen(screen, true);
        saveState(1);
        restoreState(0);
    }
















    /**
     * Each slot holds 27 ints: 17 scalars, then scrollState in 17..26. scriptPos, cursor,
     * pendingOffset, shownSoftKeys and buffer contents are not saved.
     */
    private static void saveState(int slot) {
        indexTable[slot][0] = firstTextLine;
        indexTable[slot][1] = linesPerPage;
        indexTable[slot][2] = focusIndex;
        if (dirty) {
            indexTable[slot][3] = 1;
        } else {
            indexTable[slot][3] = 0;
        }
        indexTable[slot][4] = keyRecordPos;
        indexTable[slot][5] = currentPos;
        indexTable[slot][6] = bankOffset;
        indexTable[slot][7] = copyStart;
        indexTable[slot][8] = copyEnd;
        indexTable[slot][9] = dataPos;
        indexTable[slot][10] = blockStart;
        indexTable[slot][11] = focusCount;
        indexTable[slot][12] = textLineCount;
        indexTable[slot][13] = softKeyLabels[0];
        indexTable[slot][14] = softKeyLabels[1];
        indexTable[slot][15] = listFirstRow;
        indexTable[slot][16] = listEndRow;
        for (int i = 0; i < 10; i++) {
            indexTable[slot][i + 17] = scrollState[i];
        }
    }

    private static void restoreState(int slot) {
        firstTextLine = indexTable[slot][0];
        linesPerPage = indexTable[slot][1];
        focusIndex = indexTable[slot][2];
        if (indexTable[slot][3] == 1) {
            dirty = true;
        } else {
            dirty = false;
        }
        keyRecordPos = indexTable[slot][4];
        currentPos = indexTable[slot][5];
        bankOffset = indexTable[slot][6];
        copyStart = indexTable[slot][7];
        copyEnd = indexTable[slot][8];
        dataPos = indexTable[slot][9];
        blockStart = indexTable[slot][10];
        focusCount = indexTable[slot][11];
        textLineCount = indexTable[slot][12];
        softKeyLabels[0] = (short) indexTable[slot][13];
        softKeyLabels[1] = (short) indexTable[slot][14];
        listFirstRow = indexTable[slot][15];
        listEndRow = indexTable[slot][16];
        for (int i = 0; i < 10; i++) {
            scrollState[i] = indexTable[slot][i + 17];
        }
        cachedKey = -1;
    }



    /**
     * When keepState is false, state from the screen being left (currentPos) is written back, and
     * flags[] and attributes are cleared. Only screenMode 1 runs the per-screen setup and
     * script.
     */
    public static void enterScreen(int screen, boolean keepState) {
        requestedScreen = screen;
        if (!keepState) {
            // Store the state of the screen being left.
            sceneActive = false;
            secondaryActive = false;
            switch (screenMode) {
                case 1:
                    switch (currentPos) {
                        case 5:
                            lastSelected = 0;
                            lastPageOffset = 0;
                            counters[13] = (byte) focusIndex;
                            break;
                        case 6:
                        case 15:
                        case 49:
                            returnScreen = currentPos;
                            break;
                        case 8:
                            animPhase = (byte) (flags[7] + 1);
                            break;
                        case 11:
                            if (LeagueManager.gameState == 1) {
                                addPlayerNames(PlayerDatabase.rowsFor(0), PlayerDatabase.rowsFor(1), 1);
                            }
                            break;
                        case 23:
                            {
                                int base = 18 + LeagueManager.userSlot * 72 + 20;
                                if (PlayerDatabase.playState != 0) {
                                    if (LeagueManager.tacticOne != flags[17] || LeagueManager.tacticTwo != flags[18] || LeagueManager.tacticThree != flags[19]) {
                                        PlayerDatabase.noteChange(131072);
                                    }
                                    if ((LeagueManager.teamData[LeagueManager.userTeamId][base] & 0xff) != flags[16]) {
                                        PlayerDatabase.noteChange(262144);
                                    }
                                }
                                LeagueManager.tacticOne = (byte) flags[17];
                                LeagueManager.teamData[LeagueManager.userTeamId][base] = (byte) flags[16];
                                LeagueManager.tacticTwo = (byte) flags[18];
                                LeagueManager.tacticThree = (byte) flags[19];
                                break;
                            }
                        case 24:
                            {
                                LeagueManager.tacticOne = (byte) flags[17];
                                int base = 18 + LeagueManager.userSlot * 72 + 20;
                                LeagueManager.teamData[LeagueManager.userTeamId][base] = (byte) flags[16];
                                LeagueManager.tacticTwo = (byte) flags[18];
                                LeagueManager.tacticThree = (byte) flags[19];
                                break;
                            }
                        // The list position is saved as bytes into counters 14..16. Only the team
                        // list and screen 25 restore it, and only when returning from screen 9 or
                        // 10. A value above 127 wraps on the byte cast, for example 200 is stored
                        // as -56.
                        case 25:
                        case 26:
                            counters[14] = (byte) selectedIndex;
                            counters[15] = (byte) baseIndex;
                            counters[16] = (byte) focusIndex;
                            swapSourceRecord = null;
                            break;
                        case 28:
                            if (pendingReload == 1) {
                                pendingReload = 0;
                                addPlayerNames(PlayerDatabase.rowsFor(0), PlayerDatabase.rowsFor(1), 1);
                                PlayerDatabase.noteChange(64);
                            } else if (pendingRefresh == 1) {
                                pendingRefresh = 0;
                                addPlayerNames(PlayerDatabase.rowsFor(0), PlayerDatabase.rowsFor(1), 1);
                            }
                            counters[14] = (byte) selectedIndex;
                            counters[15] = (byte) baseIndex;
                            counters[16] = (byte) focusIndex;
                            break;
                        case 41:
                            {
                                // The grid is reloaded only when counters[0] differs from the
                                // cached index. The assignment inside the call argument updates
                                // the cache before the fetch. refreshTeam runs either way.
                                if (lastSelection != counters[0]) {
                                    ScreenManager.setLanguage(ScreenManager.languageOrDefault(lastSelection = counters[0]));
                                    ScreenManager.loadLanguageName(lastSelection, defaultCell);
                                    resetGrids();
                                    reloadGraphics();
                                }
                                refreshTeam();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (currentPos == 0) {
                        // In mode 2, screen 0 always reloads without checking the cache, but it
                        // still updates lastSelection for the check at screen 41.
                        ScreenManager.setLanguage(ScreenManager.languageOrDefault(lastSelection = counters[0]));
                        ScreenManager.loadLanguageName(lastSelection, defaultCell);
                    }
                    break;
                default:
                    break;
            }
        }
        // A request for screen 0 while the platform is suspended goes to screen 2 instead.
        // requestedScreen is changed to match.
        if (screenMode == 1 && screen == 0 && SDKMIDlet.instance.paused) {
            screen = 2;
            requestedScreen = 2;
        }
        // Counters are reset before the entry is parsed. keyRecordPos and cachedKey
        // start at -1 and the rest start at 0.
        textLineCount = 0;
        firstTextLine = 0;
        linesPerPage = 0;
        focusIndex = 0;
        dirty = false;
        keyRecordPos = -1;
        cachedKey = -1;
        currentPos = screen;
        delay = 1;
        bankOffset = codeBytes[4] & 0xff | (codeBytes[5] & 0xff) << 8;
        copyStart = codeBytes[6] & 0xff | (codeBytes[7] & 0xff) << 8;
        copyEnd = codeBytes[8] & 0xff | (codeBytes[9] & 0xff) << 8;
        dataPos = codeBytes[2] & 0xff | (codeBytes[3] & 0xff) << 8;
        // The byte at the table start is the screen count, followed by 16-bit little-endian entry offsets.
        if (currentPos < (codeBytes[dataPos] & 0xff)) {
            dataPos++;
            // Each table entry is two bytes, so the index is currentPos << 1. With the count byte
            // skipped, screen 3 reads its low byte at dataPos + 6 and its high byte at dataPos + 7.
            int entryOffset = codeBytes[dataPos + (currentPos << 1)] & 0xff
                    | (codeBytes[dataPos + (currentPos << 1) + 1] & 0xff) << 8;
            blockStart = entryOffset;
            dataPos = entryOffset + 8;
            // These readUnsignedByte calls take focusCount, a skip length, listFirstRow and listEndRow, in
            // that order. The skip length is added to dataPos before listFirstRow is read.
            focusCount = readUnsignedByte();
            int skipLength = readUnsignedByte();
            dataPos += skipLength;
            listFirstRow = readUnsignedByte();
            listEndRow = readUnsignedByte();
            softKeyLabels[0] = (short) ((codeBytes[blockStart + 2] & 0xff) << 8 | codeBytes[blockStart + 3] & 0xff);
            softKeyLabels[1] = (short) ((codeBytes[blockStart + 4] & 0xff) << 8 | codeBytes[blockStart + 5] & 0xff);
            int block = 0;
            int slot = 0;
            // The loop fills two 5-int slots in scrollState (slots 0 and 5). Each slot
            // holds [0] and [1] cleared, [2] the read value or -1 when the block length is 0, [3]
            // a 16-bit little-endian value, and [4] the position of the block data.
            while (block < 2) {
                scrollState[slot] = 0;
                scrollState[slot + 1] = 0;
                scrollState[slot + 2] = -1;
                int blockLength;
                if ((blockLength = readUnsignedByte()) > 0) {
                    scrollState[slot + 2] = readUnsignedByte();
                    int value = codeBytes[dataPos] & 0xff | (codeBytes[dataPos + 1] & 0xff) << 8;
                    dataPos += 2;
                    scrollState[slot + 3] = value;
                    scrollState[slot + 4] = dataPos;
                    // dataPos is advanced past the rest of the block. With blockLength 10, it
                    // moves 7 bytes beyond the end of the 2-byte value read above.
                    dataPos += blockLength - 3;
                }
                block++;
                slot += 5;
            }
        } else {
            blockStart = -1;
        }
        // Clearing is skipped when keepState is true, so flags[] carries values over. Both arrays
        // must hold at least 256 entries.
        if (!keepState) {
            for (int index = 0; index < 256; index++) {
                flags[index] = 0;
                attributes[index] = 0;
            }
        }
        transferRegisters(false);
        int current = currentPos;
        int showStatus = 0;
        int updateArrows = 0;
        pageScroll = 0;
        switch (screenMode) {
            case 1:
                // Control flow runs through two labels. `break match` jumps to the match setup
                // (flags -123 and 50). A plain `break` leaves the switch and runs the team list
                // code (flags -117, 26, 28 and 29). `break done` skips both. Every path then
                // reaches the status/arrow code and drawPanel.
                done: {
                    match: {
                        switch (current) {
                            case -123:
                                break match;
                            case -117:
                            case 29:
                                break;
                            case -116:
                                openEntry(counters[24], counters[25]);
                                break done;
                            case -104:
                                gridColumns = 5;
                                flags[0] = -74;
                                flags[1] = counters[24];
                                break done;
                            case 5:
                                updateArrows = 1;
                                nextSlideIndex = 2;
                                gridColumns = 5;
                                if (!LeagueManager.waitingForInput) {
                                    flags[18] = 14;
                                } else {
                                    flags[18] = 0;
                                }
                                fillList();
                                PlayerDatabase.period = 0;
                                break done;
                            case 6:
                                {
                                    updateArrows = 1;
                                    computePageSize();
                                    activeCount = 0;
                                    for (int row = 0; row < 20; row++) {
                                        if (LeagueManager.recentEvents[row][0] == 1) {
                                            activeCount++;
                                        }
                                    }
                                    itemCount = activeCount;
                                    new StringBuffer().append("Max ").append(itemCount).toString();
                                    selectedIndex = 0;
                                    baseIndex = 0;
                                    columns = 4;
                                    // Rows 36..44 mark which of the 9 visible rows exist. With
                                    // itemCount 4, flags[36..39] are 1 and flags[40..44] are
                                    // 0.
                                    for (int row = 0; row < 9; row++) {
                                        flags[row + 36] = 1;
                                        if (baseIndex + row >= itemCount) {
                                            flags[row + 36] = 0;
                                        }
                                    }
                                    fillList();
                                    if (itemCount > baseIndex + pageSize) {
                                        flags[253] = 0;
                                        flags[254] = 1;
                                    }
                                    break done;
                                }
                            case 7:
                                updateArrows = 1;
                                // The first entry in the window is taken as the current entry.
                                // Only kinds 2, 1 and 6 go on to load a record, and the record
                                // load also sets selectedPlayerId.
                                if ((currentEntry = entries[selectedIndex])[11] == 2 && (currentEntry[10] & 0xff) != 0 || currentEntry[11] == 8) {
                                    softKeyLabels[0] = 364;
                                    softKeyLabels[1] = 5;
                                } else {
                                    softKeyLabels[0] = 4;
                                    softKeyLabels[1] = 5;
                                }
                                currentEntry[7] = 0;
                                flags[12] = currentEntry[5];
                                flags[13] = currentEntry[6];
                                if (currentEntry[11] != 2 && currentEntry[11] != 1 && currentEntry[11] != 6) {
                                    break done;
                                }
                                LeagueManager.offerPlayerId = currentEntry[8];
                                LeagueManager.offerTeam = (byte) (currentEntry[9] >> 8);
                                LeagueManager.offerSide = (byte) currentEntry[9];
                                LeagueManager.offerFee = currentEntry[10] >> 8 & 0xff;
                                LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(selectedPlayerId = LeagueManager.offerPlayerId, LeagueManager.playerBuffer);
                                break done;
                            case 8:
                                {
                                    byte kind = LeagueManager.playerBuffer[24];
                                    updateArrows = 1;
                                    flags[20] = kind;
                                    flags[232] = LeagueManager.playerBuffer[26];
                                    flags[19] = LeagueManager.playerBuffer[25];
                                    // flags[7] holds record byte 27 minus 1. The leave code for
                                    // screen 8 stores flags[7] + 1 into animPhase.
                                    flags[7] = LeagueManager.playerBuffer[27] - 1;
                                    if (LeagueManager.bankBalance < 0) {
                                        flags[33] = 5;
                                        break done;
                                    }
                                    flags[33] = 0;
                                    break done;
                                }
                            case 9:
                            case 10:
                                {
                                    updateArrows = 1;
                                    if (current == 10) {
                                        // detailsReturnScreen is chosen only while it is 0. Coming from
                                        // screen 6 or 7 returns to 7. Otherwise the return is to
                                        // 28 in game mode 1 and to 26 in other modes.
                                        if (detailsReturnScreen == 0) {
                                            if (returnScreen != 6 && returnScreen != 7) {
                                                if (LeagueManager.gameState == 1) {
                                                    detailsReturnScreen = 28;
                                                } else {
                                                    detailsReturnScreen = 26;
                                                }
                                            } else {
                                                detailsReturnScreen = 7;
                                            }
                                        }
                                        softKeyLabels[0] = 4;
                                        int located;
                                        if (detailsReturnScreen == 7 && ((byte) (located = LeagueManager.findPlayerLocation(selectedPlayerId)) == LeagueManager.userTeamId
                                                && (byte) (located >> 8) == LeagueManager.userSlot
                                                && LeagueManager.teamData[LeagueManager.userTeamId][18 + LeagueManager.userSlot * 72 + 19] > 14)) {
                                            softKeyLabels[0] = 365;
                                        }
                                        softKeyLabels[1] = 5;
                                    } else if (detailsReturnScreen == 0) {
                                        new StringBuffer().append("Set up return menu as ").append(returnScreen).toString();
                                        detailsReturnScreen = (byte) returnScreen;
                                    }
                                    backScreen = 9;
                                    flags[22] = 10;
                                    byte kind = LeagueManager.playerBuffer[24];
                                    flags[20] = kind;
                                    flags[232] = LeagueManager.playerBuffer[26];
                                    int base = 18 + LeagueManager.userSlot * 72;
                                    for (int slot = 0; slot < LeagueManager.teamData[LeagueManager.userTeamId][base + 19]; slot++) {
                                        if ((short) ((LeagueManager.teamData[LeagueManager.userTeamId][base + 24 + (slot << 1)] & 0xff) << 8
                                                | LeagueManager.teamData[LeagueManager.userTeamId][base + 24 + (slot << 1) + 1] & 0xff) == selectedPlayerId) {
                                            flags[218] = LeagueManager.playerStats[slot][29];
                                            flags[219] = LeagueManager.playerStats[slot][28];
                                        }
                                    }
                                    // Kind 0 uses labels 11..17 and any other kind uses 4..10.
                                    // flags[210..216] take record bytes 16..22 alongside them.
                                    int firstLabel = kind != 0 ? 4 : 11;
                                    flags[222] = positionRating(LeagueManager.playerBuffer, kind);
                                    for (int index = 0; index < 7; index++) {
                                        flags[index + 10] = index + firstLabel;
                                        flags[index + 210] = LeagueManager.playerBuffer[index + 16];
                                    }
                                    flags[9] = LeagueManager.playerFlags[selectedPlayerId] & 1;
                                    break done;
                                }
                            case 11:
                                {
                                    short[] slots;
                                    if (sceneBaseScreen == 28) {
                                        slots = PlayerDatabase.setPieceRoles[PlayerDatabase.matchSide];
                                    } else {
                                        slots = PlayerDatabase.readSetPieceRoles((short) LeagueManager.userTeamId, (short) LeagueManager.userSlot);
                                    }
                                    if (selectedPlayerId == slots[0]) {
                                        flags[57] = 1;
                                    } else {
                                        flags[57] = 0;
                                    }
                                    if (selectedPlayerId == slots[1]) {
                                        flags[58] = 1;
                                    } else {
                                        flags[58] = 0;
                                    }
                                    if (selectedPlayerId == slots[2]) {
                                        flags[59] = 1;
                                    } else {
                                        flags[59] = 0;
                                    }
                                    if (selectedPlayerId == slots[3]) {
                                        flags[60] = 1;
                                        break done;
                                    }
                                    flags[60] = 0;
                                    break done;
                                }
                            case 12:
                                updateArrows = 1;
                                LeagueManager.previousTeam = savedPrimaryIndex;
                                LeagueManager.previousSlot = savedSecondaryIndex;
                                flags[9] = savedFirstSetting;
                                flags[10] = savedSecondSetting;
                                if (LeagueManager.bankBalance < 0) {
                                    flags[33] = 5;
                                    break done;
                                }
                                flags[33] = 0;
                                break done;
                            case 13:
                                updateArrows = 1;
                                // The balance is recomputed and stored in LeagueManager.bankBalance before its
                                // sign picks the flags[6] value.
                                if ((LeagueManager.bankBalance = LeagueManager.sponsorIncome + LeagueManager.gateIncome + LeagueManager.prizeIncome
                                        + LeagueManager.transferIncome - LeagueManager.costsPaid - LeagueManager.wagesPaid) < 0) {
                                    flags[6] = 5;
                                } else {
                                    flags[6] = 0;
                                }
                                fillList();
                                break done;
                            case 14:
                                updateArrows = 1;
                                menuSlot = 0;
                                flags[253] = 0;
                                if (LeagueManager.seasonIndex == 0) {
                                    flags[254] = 0;
                                    break done;
                                }
                                flags[254] = 1;
                                break done;
                            case 15:
                                updateArrows = 1;
                                // Outside game modes 1 and 6, the flag depends on canContinue. In
                                // those modes a matchState other than 0 or 1 leaves flags[84]
                                // unchanged.
                                if (LeagueManager.gameState != 1 && LeagueManager.gameState != 6) {
                                    if (LeagueManager.hasPendingMatch()) {
                                        flags[84] = 1;
                                    } else {
                                        flags[84] = 0;
                                    }
                                } else if (PlayerDatabase.period == 0) {
                                    flags[84] = 2;
                                } else if (PlayerDatabase.period == 1) {
                                    flags[84] = 3;
                                }
                                computePageSize();
                                if (pageSize == 0) {
                                    pageSize = 12;
                                }
                                itemCount = LeagueManager.fixtureCount[LeagueManager.userTeamId];
                                selectedIndex = 0;
                                baseIndex = 0;
                                columns = 5;
                                fillList();
                                if (baseIndex > 0) {
                                    flags[253] = 1;
                                }
                                if (baseIndex + pageSize < itemCount) {
                                    flags[254] = 1;
                                }
                                if (PlayerDatabase.period == 1) {
                                    softKeyLabels[1] = 409;
                                    break done;
                                }
                                if (PlayerDatabase.period == 0 && LeagueManager.gameState == 1) {
                                    softKeyLabels[1] = 4;
                                    break done;
                                }
                                softKeyLabels[0] = 4;
                                softKeyLabels[1] = 5;
                                break done;
                            case 16:
                                updateArrows = 1;
                                statsReturnScreen = 16;
                                focusRow = 25;
                                computePageSize();
                                itemCount = LeagueManager.pairCount[LeagueManager.userTeamId];
                                if (firstVisibleRow > itemCount - pageSize) {
                                    firstVisibleRow = (byte) (itemCount - pageSize);
                                }
                                baseIndex = firstVisibleRow;
                                selectedIndex = firstVisibleRow;
                                columns = 12;
                                fillList();
                                flags[253] = 0;
                                flags[254] = 1;
                                break done;
                            case 18:
                                updateArrows = 1;
                                if (PlayerDatabase.period == 1) {
                                    softKeyLabels[0] = 4;
                                }
                                gridColumns = 18;
                                focusRow = 25;
                                computePageSize();
                                focusIndex = 0;
                                if (LeagueManager.previousTeam == LeagueManager.teamCount) {
                                    LeagueManager.previousTeam = LeagueManager.userTeamId;
                                }
                                itemCount = LeagueManager.teamData[LeagueManager.previousTeam][16];
                                if (listScrollStart > itemCount - pageSize) {
                                    listScrollStart = itemCount - pageSize;
                                }
                                selectedIndex = listScrollStart;
                                baseIndex = listScrollStart;
                                columns = 12;
                                fillList();
                                flags[253] = 0;
                                flags[254] = 0;
                                // flags[253] flags rows above the window and flags[254] flags
                                // rows below it.
                                if (baseIndex > 0) {
                                    flags[253] = 1;
                                }
                                if (baseIndex + pageSize < itemCount) {
                                    flags[254] = 1;
                                }
                                break done;
                            case 19:
                                updateArrows = 1;
                                focusRow = 19;
                                backScreen = 19;
                                computePageSize();
                                itemCount = LeagueManager.candidateCount;
                                // The selection resets to the top when the stored window no longer
                                // fits or the selection is negative. focusIndex then holds the
                                // selection's row within the window.
                                if (lastPageOffset > itemCount - pageSize || lastSelected < 0) {
                                    lastSelected = 0;
                                    lastPageOffset = 0;
                                }
                                selectedIndex = lastSelected;
                                baseIndex = lastPageOffset;
                                focusIndex = selectedIndex - baseIndex;
                                columns = 2;
                                pageScroll = 1;
                                refreshVisibleItems();
                                if (focusIndex > 0) {
                                    flags[253] = 1;
                                } else {
                                    flags[253] = 0;
                                }
                                if (selectedIndex < itemCount - 1) {
                                    flags[254] = 1;
                                }
                                break done;
                            case 20:
                                {
                                    showStatus = 1;
                                    // stats[2] and [3] are raised to at least stats[4] and [5].
                                    // This keeps the differences stored in flags[172] and [173]
                                    // from going negative.
                                    if (LeagueManager.teamScores[2] < LeagueManager.teamScores[4]) {
                                        LeagueManager.teamScores[2] = LeagueManager.teamScores[4];
                                    }
                                    if (LeagueManager.teamScores[3] < LeagueManager.teamScores[5]) {
                                        LeagueManager.teamScores[3] = LeagueManager.teamScores[5];
                                    }
                                    flags[168] = LeagueManager.teamScores[2];
                                    flags[169] = LeagueManager.teamScores[3];
                                    flags[170] = LeagueManager.teamScores[4];
                                    flags[171] = LeagueManager.teamScores[5];
                                    flags[172] = LeagueManager.teamScores[2] - LeagueManager.teamScores[4];
                                    flags[173] = LeagueManager.teamScores[3] - LeagueManager.teamScores[5];
                                    flags[174] = LeagueManager.teamScores[6];
                                    flags[175] = LeagueManager.teamScores[7];
                                    flags[176] = LeagueManager.teamScores[18];
                                    flags[177] = LeagueManager.teamScores[19];
                                    flags[178] = LeagueManager.teamScores[8];
                                    flags[179] = LeagueManager.teamScores[9];
                                    flags[182] = LeagueManager.teamScores[10];
                                    flags[183] = LeagueManager.teamScores[11];
                                    int firstTotal = LeagueManager.teamScores[12] + LeagueManager.teamScores[14] + LeagueManager.teamScores[16];
                                    int secondTotal = LeagueManager.teamScores[13] + LeagueManager.teamScores[15] + LeagueManager.teamScores[17];
                                    // Split evenly when nothing has been recorded yet.
                                    if (firstTotal == 0 && secondTotal == 0) {
                                        secondTotal = 50;
                                        firstTotal = 50;
                                    }
                                    flags[180] = firstTotal * 100 / (firstTotal + secondTotal);
                                    flags[181] = 100 - flags[180];
                                    flags[253] = 0;
                                    flags[254] = 1;
                                    break done;
                                }
                            case 21:
                                showStatus = 1;
                                if (LeagueManager.matchStarted) {
                                    flags[19] = 215;
                                } else {
                                    flags[19] = 190;
                                }
                                flags[18] = 2708765;
                                flags[16] = PlayerDatabase.statusCode;
                                break done;
                            case 22:
                                showStatus = 1;
                                break done;
                            // Screen 24 sets the arrow flag and falls through into 23, so both
                            // load the same four option values. Only 23 shows the status. The
                            // leave code writes these values back from flags[16..19].
                            case 24:
                                updateArrows = 1;
                            case 23:
                                {
                                    if (current == 23) {
                                        showStatus = 1;
                                    }
                                    int base = 18 + LeagueManager.userSlot * 72 + 20;
                                    flags[16] = LeagueManager.teamData[LeagueManager.userTeamId][base];
                                    flags[17] = LeagueManager.tacticOne;
                                    flags[18] = LeagueManager.tacticTwo;
                                    flags[19] = LeagueManager.tacticThree;
                                    break done;
                                }
                            case 25:
                                updateArrows = 1;
                                flags[16] = 5;
                                computePageSize();
                                itemCount = LeagueManager.teamData[LeagueManager.previousTeam][18 + LeagueManager.previousSlot * 72 + 19];
                                if (returnScreen != 10 && returnScreen != 9) {
                                    selectedIndex = 0;
                                    baseIndex = 0;
                                } else {
                                    selectedIndex = counters[14];
                                    baseIndex = counters[15];
                                    focusIndex = counters[16];
                                }
                                columns = 12;
                                fillList();
                                flags[253] = 0;
                                flags[254] = 1;
                                flags[8] = 0;
                                flags[9] = 1;
                                break done;
                            // Screen 26 falls through into case 28. requestedScreen is set
                            // back to this screen after replayScene(39). Both cases record currentPos
                            // in returnScreen and then break into the team list code.
                            case 26:
                                replayScene(39);
                                requestedScreen = currentPos;
                                updateArrows = 1;
                            case 28:
                                returnScreen = currentPos;
                                break;
                            case 27:
                                flags[15] = 394;
                                flags[16] = 0;
                                break done;
                            case 30:
                                showStatus = 1;
                                computePageSize();
                                if (pageSize == 0) {
                                    pageSize = 9;
                                }
                                itemCount = PlayerDatabase.eventCount;
                                selectedIndex = 0;
                                baseIndex = 0;
                                flags[253] = 0;
                                flags[254] = 0;
                                if (itemCount > pageSize) {
                                    if (baseIndex > 0) {
                                        flags[253] = 1;
                                    }
                                    if (baseIndex + pageSize < itemCount) {
                                        flags[254] = 1;
                                    }
                                }
                                columns = 5;
                                break done;
                            case 31:
                                // Only phases 0 and 1 set flags[58].
                                switch (LeagueManager.getSeasonEndStatus()) {
                                    case 0:
                                        flags[58] = 31;
                                        break;
                                    case 1:
                                        flags[58] = 32;
                                        break;
                                    default:
                                        break;
                                }
                                break done;
                            case 42:
                                updateArrows = 1;
                                LeagueManager.offerPlayerId = selectedPlayerId;
                                break done;
                            case 48:
                                // Only selector values 0..2 set flags[8] and [10]. Other values
                                // keep the previous contents.
                                switch (savedFocusIndex) {
                                    case 0:
                                        flags[8] = 20;
                                        flags[10] = 24;
                                        break;
                                    case 1:
                                        flags[8] = 21;
                                        flags[10] = 25;
                                        break;
                                    case 2:
                                        flags[8] = 22;
                                        flags[10] = 26;
                                        break;
                                    default:
                                        break;
                                }
                                break done;
                            case 49:
                                updateArrows = 1;
                                if (LeagueManager.hasPendingMatch()) {
                                    flags[0] = 3;
                                } else {
                                    flags[0] = 0;
                                }
                                fillList();
                                break done;
                            case 50:
                                updateArrows = 1;
                                break match;
                            default:
                                break done;
                        }
                        // Team list flags (-117, 26, 28 and 29).
                        if (current != 26) {
                            showStatus = 1;
                        }
                        activeIndex = -1;
                        pendingReload = 0;
                        if (current == 28) {
                            flags[16] = 5;
                            // In screen 28, softKeyLabels[0] is forced to 4 in auto mode
                            // outside edit mode, or whenever matchState is 4.
                            if (PlayerDatabase.playState == 0 && PlayerDatabase.dataReady || PlayerDatabase.period == 4) {
                                softKeyLabels[0] = 4;
                            }
                        }
                        computePageSize();
                        itemCount = LeagueManager.teamData[LeagueManager.userTeamId][18 + LeagueManager.userSlot * 72 + 19];
                        if (returnScreen != 10 && returnScreen != 9) {
                            selectedIndex = 0;
                            baseIndex = 0;
                        } else {
                            selectedIndex = counters[14];
                            baseIndex = counters[15];
                            focusIndex = counters[16];
                        }
                        columns = 8;
                        fillList();
                        LeagueManager.previousSlot = LeagueManager.userSlot;
                        LeagueManager.previousTeam = LeagueManager.userTeamId;
                        flags[253] = selectedIndex == 0 ? 0 : 1;
                        flags[254] = selectedIndex < itemCount - 1 ? 1 : 0;
                        flags[251] = 1;
                        flags[252] = 1;
                        flags[8] = 0;
                        flags[9] = 1;
                        // Screen 26 loads the record of the player in the selected row and sets
                        // selectedPlayerId from it.
                        if (current == 26) {
                            LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, selectedIndex), LeagueManager.playerBuffer);
                        }
                        break done;
                    }
                    // Match flags (-123 and 50).
                    LeagueManager.selectKitColours();
                    byte firstLeague = (byte) LeagueManager.matchSetup[6];
                    byte secondLeague = (byte) LeagueManager.matchSetup[7];
                    byte firstTeam = (byte) LeagueManager.matchSetup[3];
                    int firstBase = 18 + LeagueManager.matchSetup[3] * 72;
                    int secondBase = 18 + LeagueManager.matchSetup[4] * 72;
                    if (firstLeague == LeagueManager.userTeamId && firstTeam == LeagueManager.userSlot) {
                        flags[53] = -94;
                        flags[56] = -95;
                    } else {
                        flags[53] = -95;
                        flags[56] = -94;
                    }
                    flags[2] = LeagueManager.teamData[firstLeague][firstBase + 23];
                    flags[5] = LeagueManager.teamData[secondLeague][secondBase + 23];
                    new StringBuffer().append("matchType ").append(LeagueManager.matchSetup[5]).toString();
                    // For match type 1, the first fixture row that matches either side sets
                    // attendance to column 5 times 1000, so 3 becomes 3000.
                    switch (LeagueManager.matchSetup[5]) {
                        case 1:
                            {
                                int row = 0;
                                while (true) {
                                    if (row >= LeagueManager.fixtureCount[LeagueManager.userTeamId]) {
                                        break;
                                    }
                                    if (LeagueManager.matchSetup[3] == LeagueManager.teamFixtures[LeagueManager.matchSetup[6]][row][0] && LeagueManager.matchSetup[6] == LeagueManager.teamFixtures[LeagueManager.matchSetup[6]][row][6]
                                            || LeagueManager.matchSetup[4] == LeagueManager.teamFixtures[LeagueManager.matchSetup[7]][row][1] && LeagueManager.matchSetup[7] == LeagueManager.teamFixtures[LeagueManager.matchSetup[7]][row][7]) {
                                        attendance = LeagueManager.teamFixtures[LeagueManager.userTeamId][row][5] * 1000;
                                        break;
                                    }
                                    row++;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                if (showStatus != 0) {
                    // The total shown excludes extraTotal when matchState is 4. Outside edit mode,
                    // flags[6] collapses to 5 for states 0 and 2, and to 6 for any other state.
                    if (PlayerDatabase.period == 4) {
                        flags[7] = PlayerDatabase.minute;
                    } else {
                        flags[7] = PlayerDatabase.minute + PlayerDatabase.extraTime;
                    }
                    flags[6] = PlayerDatabase.period;
                    if (PlayerDatabase.playState == 0) {
                        if (PlayerDatabase.period != 0 && PlayerDatabase.period != 2) {
                            flags[6] = 6;
                        } else {
                            flags[6] = 5;
                        }
                    }
                } else {
                    // Entries 2 * slideIndex and 2 * slideIndex + 1 of pairTable are used, so
                    // slideIndex 3 reads entries 6 and 7.
                    flags[246] = pairTable[slideIndex << 1];
                    flags[247] = pairTable[(slideIndex << 1) + 1];
                    // Arrows are refreshed only on flags that set updateArrows, and only when no
                    // status is shown.
                    if (updateArrows != 0) {
                        updateScrollArrows();
                    }
                }
                drawPanel(current, 0);
                break;
            default:
                break;
        }
    }




    /** Moves the selector at scrollState[slot] down/up by the key bits and reloads its 16-bit value. */
    private static void stepScroll(int keys, int keyBit, int slot)
    {
        if (scrollState[slot + 2] > 0)
        {
            if ((keys & keyBit) != 0)
            {
                scrollState[slot]--;
                if (scrollState[slot] < 0)
                {
                    scrollState[slot] = 0;
                }
            }

            // Operator precedence makes this test the bit at keyBit + keyBit, so keyBit moves down
            // and the next bit up moves up; e.g. keyBit = 4 tests 8.
            if ((keys & keyBit + keyBit) != 0)
            {
                scrollState[slot]++;
                if (scrollState[slot] > scrollState[slot + 2])
                {
                    scrollState[slot] = scrollState[slot + 2];
                }
            }

            scrollState[slot + 1] = codeBytes[scrollState[slot + 4]
                    + (scrollState[slot] << 1)] & 0xFF
                    | (codeBytes[scrollState[slot + 4] + (scrollState[slot] << 1) + 1] & 0xFF) << 8;
        }
    }

    /** Reads 32 big-endian ints from record 0 into counters. */
    private static boolean loadSettings()
    {
    	boolean ok=true;
        try
        {
            byte[] rec = ScreenManager.readRecord(0);
            if (rec != null)
            {
                int pos = 0;
                for (int i = 0; i < 32; i++)
                {
                    counters[i] = (rec[pos] & 0xFF) << 24
                            | (rec[pos + 1] & 0xFF) << 16
                            | (rec[pos + 2] & 0xFF) << 8
                            | rec[pos + 3] & 0xFF;
                    pos += 4;
                }
                lastSelection = counters[0];
                StringBuffer sb = new StringBuffer();
                sb.append("Loaded language ");
                sb.append(lastSelection);
                sb.toString();
                GameController.setSoundEnabled(counters[1] == 0);
                GameController.setSoundOn(counters[2] == 0);
            }
            else
            {
            	ok=false;
            }
        }
        catch (Exception e)
        {
            ok=false;
        }
       return ok;
    }

    /** Writes counters as 32 big-endian ints to record 0. */
    public static boolean saveSettings()
    {
    	boolean ok=true;
        byte[] data = new byte[128];
        counters[0] = lastSelection;
        counters[1] = GameController.isSoundManagerEnabled() ? 0 : 1;
        counters[2] = GameController.isSoundOn() ? 0 : 1;
        int pos = 0;
        for (int i = 0; i < 32; i++)
        {
            int val = counters[i];
            data[pos] = (byte) (val >> 24);
            data[pos + 1] = (byte) (val >> 16);
            data[pos + 2] = (byte) (val >> 8);
            data[pos + 3] = (byte) val;
            pos += 4;
        }
        try
        {
            ScreenManager.writeRecord(0, data);
        }
        catch (Exception e)
        {
        	ok=false;
        }
        return ok;
    }

    public static void initMenu(int fontIndex, int param2)
    {
        if (pendingAction == 0)
        {
            (canvas = surfaceContext).setClip(0, 0, 128, 20);
            canvas.setColor(0);
            canvas.fillRect(0, 0, 128, 20);
            currentText = getText(2, 0);
            int length = currentText.getLength();
            drawText(64, 0, fontIndex, currentText, length, 0, 17);
            pendingAction = (codeBytes[copyEnd + fontIndex * 6 + 1] & 0xFF)
                    + codeBytes[copyEnd + fontIndex * 6 + 4];
        }
    }

    public static void drawProgress(GraphicsContext gc, int current, int total)
    {
        gc.setClip(0, 0, 128, 160);
        gc.setColor(16777215);
        if (pendingAction > 0)
        {
            gc.drawImage(surface, 0, 140, 20);
        }
        gc.drawRect(30, 142 + pendingAction, 67, 5);
        if (current > 0)
        {
            if (current > total)
            {
                current = total;
            }
            int fillW = (current << 6) / total;
            gc.fillRect(32, 144 + pendingAction, fillW, 2);
        }
    }

    /** Selects the language; returns true when the stored choice was missing or out of range. */
    private static boolean loadLanguage(int index)
    {
        boolean defaulted=false;
        try
        {
            ScreenManager.setTextStore(ResourceLoader.openResource("/hdr", null, 0));
            int sel = ScreenManager.languageOrDefault(index);
            
            if (sel < 0)
            {
                sel = -1 - sel;
                defaulted = true;
            }
            else if (sel > 4)
            {
                sel = 0;
                defaulted = true;
            }
            counters[0] = lastSelection = sel;
            ScreenManager.setLanguage(sel);
            StringBuffer s=new StringBuffer();
            s.append("Lang ");
            s.append(sel);
            s.append(" sel ");
            s.append(defaulted);
            s.toString();
            ScreenManager.setFontStyle(1);
            
            ScreenManager.loadLanguageName(sel, defaultCell);
        }
        catch (Exception e)
        {}
        return defaulted;
    }
    
    private static void selectFont(int fontIndex, int palette) {
        if ((fontIndex != lastFont) || (palette != lastPalette)) {
            sprites[(codeBytes[copyEnd + fontIndex * 6] & 0xff)].paletteImage(palette);
            ScreenManager.setFont(sprites[codeBytes[copyEnd + fontIndex * 6] & 0xff], palette, codeBytes[copyEnd + fontIndex * 6 + 1] & 0xff);
            lastFont = fontIndex;
            lastPalette = palette;
        }
    }
    

    public static Object[] buildItems()
    {
        // This must run before initMenu or selectFont, since both index the 6-byte table from
        // copyEnd.
        copyEnd = codeBytes[8] & 0xFF | (codeBytes[9] & 0xFF) << 8;
        Object[] items = new Object[5];
        items[0] = sprites[codeBytes[copyEnd] & 0xFF].paletteImage(0);
        items[1] = items[0];
        items[2] = sprites[codeBytes[copyEnd] & 0xFF].paletteImage(1);
        items[3] = items[0];
        items[4] = items[1];
        return items;
    }
    
    private static void loadCharLabel()
    {
        currentText = getText(308, 0);
        charLabel = new char[1];
        if (currentText.getLength() == 0)
        {
            charLabel[0] = ' ';
        }
        else
        {
            charLabel[0] = currentText.charAt(0);
        }
    }
    
    private static void computePageSize() {
    	if (scrollState[7] == -1) {
			pageSize = listEndRow - listFirstRow;
		} else {
			// The second block (scrollState[5..9]) keeps its max at [7] and its table offset at [9];
			// a max of -1 falls back to the tick span.
			int scrollAmt = codeBytes[scrollState[9] + 2] & 0xFF | (codeBytes[scrollState[9] + 2 + 1] & 0xFF) << 8;
			pageSize = 1 + (scrollState[6] + scrollState[8]) / scrollAmt;
		}
    }



    // Runs menu action "step"; only kind 1 carries menu actions.
    public static void handleCommand(int kind, int screen, int keys, int step) {
        while (true) {
            switch (kind) {

            case 1:
                switch (step) {
                case 2:
                    beginScene(32);
                    // These screens are remembered in resumeScreen so that step 6 can re-enter the
                    // same screen later. Other screens only begin the scene.
                    if ((screen == 22) || (screen == 21) ||
                            (screen == 30) || (screen == 29) ||
                            (screen == 28) || (screen == 23) ||
                            (screen == 20) || (screen == -118)) {
                        resumeScreen = screen;
                        return;
                    }
                    break;
                case 3:
                    flags[7]--;
                    if (flags[7] < 0) {
                        flags[7] = 119;
                    }
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 4:
                    flags[7]++;
                    if (flags[7] >= 120) {
                        flags[7] = 0;
                    }
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 5:
                    endScene();
                    enterScreen(currentPos, false);
                    break;
                case 6:
                    enterScreen(resumeScreen, false);
                    break;
                case 7:
                    LeagueManager.countdown = 2;
                    beginScene(34);
                    LeagueManager.setGameState(9);
                    break;
                case 8:
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 9:
                    break;
                case 10:
                    if (LeagueManager.gameState == 3) {
                        if (LeagueManager.waitingForInput) {
                            enterScreen(50, false);
                        } else {
                            LeagueManager.setGameState(2);
                        }
                        if (LeagueManager.waitingForInput) {
                            flags[18] = 0;
                        } else {
                            flags[18] = 14;
                        }
                    }
                    break;
                case 11:
                    LeagueManager.setGameState(3);
                    LeagueManager.waitingForInput = false;
                    handleCommand(kind, screen, keys, 18);
                    handleCommand(kind, screen, keys, 70);
                    enterScreen(5, false);
                    break;
                case 12:
                    LeagueManager.startSeason();
                    break;
                case 14:
                case 15:
                    break;
                case 16:
                    if (baseIndex > 0) {
                        baseIndex = baseIndex - 1;
                        baseIndex = baseIndex < 0 ? 0 : baseIndex;
                    }
                    flags[253] = 0;
                    flags[254] = 0;
                    if ((itemCount > pageSize)) {
                        if(baseIndex > 0){
                            flags[253] = 1;
                        }
                        if (baseIndex + pageSize < itemCount) {
                            flags[254] = 1;
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                case 17:
                    if (baseIndex + pageSize < itemCount) {
                        baseIndex++;
                    }
                    flags[253] = 0;
                    flags[254] = 0;
                    if ((itemCount > pageSize)) {
                        if (baseIndex > 0) {
                            flags[253] = 1;
                        }
                        if ((baseIndex + pageSize) < itemCount) {
                            flags[254] = 1;
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                case 18:
                    break;
                case 19:
                    beginScene(36);
                    break;
                case 20:
                    transferRegisters(true);
                    if(screen == 36)
                        saveSettings();
                    break;
                case 21:
                    LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(selectedPlayerId = LeagueManager.candidateIds[selectedIndex], LeagueManager.playerBuffer);
                    lastSelected = selectedIndex;
                    lastPageOffset = baseIndex;
                    detailsReturnScreen = (byte) currentPos;
                    break;
                case 22:
                    LeagueManager.makeTransferBid(selectedPlayerId, LeagueManager.userTeamId, LeagueManager.userSlot, flags[21], flags[7] + 1);
                    break;
                case 23:
                    if((LeagueManager.playerStats[selectedIndex][31] & 7) != 0)
                        break;
                    if(flags[16] == 3){
                        if(selectedIndex < 11)
                            beginScene(11);
                        break;
                    }
                    if(flags[16] == 4){
                        LeagueManager.playerFlags[selectedPlayerId] ^= 1;
                        drawPanel(currentPos, 0);
                        break;
                    } else {
                        // The first press stores the source, and softKeyLabels[0] becomes 18. A second
                        // press on the same entry cancels. A press on a different entry performs
                        // the swap, and activeIndex goes back to -1.
                        if(activeIndex == -1){
                            activeIndex = (byte)selectedIndex;
                            softKeyLabels[0] = 18;
                            if(secondaryActive){
                                secondaryActive = false;
                                replayScene(40);
                                requestedScreen = currentPos;
                            }
                            flags[8] = 1;
                            flags[9] = 0;
                            swapSourceRecord = new byte[34];
                            System.arraycopy(LeagueManager.playerBuffer, 0, swapSourceRecord, 0, 34);
                        } else {
                            swapSourceRecord = null;
                            if(activeIndex == selectedIndex) {
                                activeIndex = -1;
                            } else {
                                int i = activeIndex;
                                int j = selectedIndex;
                                if(i > j) {
                                    int k = i;
                                    i = j;
                                    j = k;
                                }
                                if(i < 11 && j >= 11){
                                    int recordOffset = 18 + LeagueManager.userSlot * 72;
                                    int firstRoleId = ((LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 64] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 64 + 1] & 0xff);
                                    int thirdRoleId = ((LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 68] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 68 + 1] & 0xff);
                                    int secondRoleId = ((LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 66] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 66 + 1] & 0xff);
                                    int fourthRoleId = ((LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 70] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 70 + 1] & 0xff);
                                    short lowerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, i);
                                    short higherId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, j);
                                    if(lowerId == firstRoleId) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 64]     = (byte) (higherId >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 64 + 1] = (byte) (higherId & 0xff);
                                    }
                                    if(lowerId == thirdRoleId) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 68]     = (byte) (higherId >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 68 + 1] = (byte) (higherId & 0xff);
                                    }
                                    if(lowerId == secondRoleId) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 66] = (byte) (higherId >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 66 + 1] = (byte) (higherId & 0xff);
                                    }
                                    if(lowerId == fourthRoleId) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 70] = (byte) (higherId >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 70 + 1] = (byte) (higherId & 0xff);
                                    }
                                }
                                int recordOffset = 18 + 72 * LeagueManager.userSlot;
                                byte highByte = LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (i << 1)];
                                LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (i << 1)] = LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (j << 1)];
                                LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (j << 1)] = highByte;
                                byte lowByte = LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (i << 1) + 1];
                                LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (i << 1) + 1] = LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (j << 1) + 1];
                                LeagueManager.teamData[LeagueManager.userTeamId][recordOffset + 24 + (j << 1) + 1] = lowByte;
                                byte[] stats = LeagueManager.playerStats[i];
                                LeagueManager.playerStats[i] = LeagueManager.playerStats[j];
                                LeagueManager.playerStats[j] = stats;
                                activeIndex = -1;
                            }
                            if(secondaryActive){
                                LeagueManager.playerBuffer = PlayerDatabase.loadPlayer(selectedPlayerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, selectedIndex), LeagueManager.playerBuffer);
                                secondaryActive = false;
                                replayScene(39);
                                requestedScreen = currentPos;
                            }
                            flags[8] = 0;
                            flags[9] = 1;
                            softKeyLabels[0] = 202;
                        }
                        drawPanel(currentPos, 0);
                        break;
                    }
                case 24:
                case 25:
                    break;
                case 26: {
                    boolean flag = !ScreenManager.isOptionEnabled(1);
                    if(flag && counters[20] == (0xa | LeagueManager.teamCount << 8)){
                        enterScreen(4, false);
                    } else {
                        enterScreen(3, false);
                    }
                    break;
                }
                case 27:
                    LeagueManager.saveGame();
                    break;
                case 28:
                    GameController.setState(5);
                    break;
                case 29:
                    LeagueManager.needsRefresh = true;
                    break;
                case 30:
                    selectedIndex = baseIndex = TimeUtil.max(baseIndex -= pageSize, 0);
                    refreshVisibleItems();
                    delay = 1;
                    focusIndex = listFirstRow;
                    drawPanel(currentPos, 0);
                    break;
                case 31:
                    if((itemCount > pageSize)){
                        selectedIndex = baseIndex = TimeUtil.min(baseIndex += pageSize, itemCount - pageSize);
                        focusIndex = listFirstRow;
                        refreshVisibleItems();
                        delay = 1;
                        drawPanel(currentPos, 0);
                    }
                    break;
                case 32:
                    selectedIndex = baseIndex = TimeUtil.max(baseIndex -= pageSize, 0);
                    delay = 1;
                    focusIndex = listFirstRow;
                    drawPanel(currentPos, 0);
                    break;
                case 33:
                    if((itemCount > pageSize)){
                        selectedIndex = baseIndex = TimeUtil.min(baseIndex += pageSize, itemCount - pageSize);
                        focusIndex = listFirstRow;
                        delay = 1;
                        drawPanel(currentPos, 0);
                    }
                    break;
                case 35:
                    if (detailsReturnScreen == 7 && screen == 10) {
                        int location;
                        if ((byte) (location = LeagueManager.findPlayerLocation(selectedPlayerId)) == LeagueManager.userTeamId
                                && (byte) (location >> 8) == LeagueManager.userSlot
                                && LeagueManager.teamData[LeagueManager.userTeamId][18 + LeagueManager.userSlot * 72 + 19] > 14) {
                            if (LeagueManager.transferPlayerOut(LeagueManager.offerPlayerId, LeagueManager.offerTeam, LeagueManager.offerSide) == 0) {
                                // The fee is credited in units of 250000. For example, a fee of 3
                                // adds 750000 to transferIncome, but only when transferPlayerOut
                                // returns 0.
                                LeagueManager.transferIncome += LeagueManager.offerFee * 250000;
                            }
                            LeagueManager.offerPlayerId = 0;
                            LeagueManager.offerTeam = 0;
                            LeagueManager.offerSide = 0;
                            LeagueManager.offerFee = 0;
                            enterScreen(5, false);
                        }
                        return;
                    }
                    break;
                case 37:
                    // When sceneBaseScreen is 28, steps 37 to 40 write into setPieceRoles columns 0 to 3.
                    // Otherwise they write the id big-endian at slot-record offsets 64, 66, 68 and
                    // 70, in that order.
                    if (sceneBaseScreen == 28) {
                        PlayerDatabase.setPieceRoles[PlayerDatabase.matchSide][0] = selectedPlayerId;
                    } else {
                        int recordOffset = 18 + (LeagueManager.userSlot * 72);
                        int offset = recordOffset + 64;
                        short playerId = selectedPlayerId;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (playerId >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (playerId & 255);
                    }
                    delay = 1;
                    flags[57] = 1;
                    break;
                case 38:
                    if (sceneBaseScreen == 28) {
                        PlayerDatabase.setPieceRoles[PlayerDatabase.matchSide][1] = selectedPlayerId;
                    } else {
                        int recordOffset = 18 + (LeagueManager.userSlot * 72);
                        int offset = recordOffset + 66;
                        short playerId = selectedPlayerId;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (playerId >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (playerId & 255);
                    }
                    delay = 1;
                    flags[58] = 1;
                    break;
                case 39:
                    if (sceneBaseScreen == 28) {
                        PlayerDatabase.setPieceRoles[PlayerDatabase.matchSide][2] = selectedPlayerId;
                    } else {
                        int recordOffset = 18 + (LeagueManager.userSlot * 72);
                        int offset = recordOffset + 68;
                        short playerId = selectedPlayerId;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (playerId >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (playerId & 255);
                    }
                    delay = 1;
                    flags[59] = 1;
                    break;
                case 40:
                    if (sceneBaseScreen == 28) {
                        PlayerDatabase.setPieceRoles[PlayerDatabase.matchSide][3] = selectedPlayerId;
                    } else {
                        int recordOffset = 18 + (LeagueManager.userSlot * 72);
                        int offset = recordOffset + 70;
                        short playerId = selectedPlayerId;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (playerId >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (playerId & 255);
                    }
                    delay = 1;
                    flags[60] = 1;
                    break;
                case 42:
                    endScene();
                    drawPanel(currentPos, 0);
                    break;
                case 43:
                    LeagueManager.previousTeam = LeagueManager.userTeamId;
                    LeagueManager.previousSlot = LeagueManager.userSlot;
                    break;
                case 44:
                    enterScreen(gridColumns, false);
                    break;
                case 45:
                    enterScreen(focusRow, false);
                    break;
                case 46:
                    // Item kind 2 opens the screen in the low byte of currentEntry[10], and only if
                    // that byte isn't zero. Kind 8 also records the screen it came from in
                    // returnScreen.
                    if (currentEntry[11] == 2 && (currentEntry[10] & 0xff) != 0) {
                        detailsReturnScreen = 0;
                        enterScreen((currentEntry[10] & 0xff), false);
                        break;
                    } else {
                        if(currentEntry[11] != 8) {
                            break;
                        }
                        detailsReturnScreen = 0;
                        returnScreen = currentPos;
                        enterScreen((currentEntry[10] & 0xff), false);
                        if((currentEntry[10] & 0xff) == 26){
                            flags[16] = 4;
                            break;
                        }
                        break;
                    }
                case 48: {
                    short fixture[];
                    if((fixture = LeagueManager.userFixtures[selectedIndex])[0] == LeagueManager.userSlot && fixture[6] == LeagueManager.userTeamId){
                        LeagueManager.previousTeam = (byte) fixture[7];
                        LeagueManager.previousSlot = (byte) fixture[1];
                    } else {
                        LeagueManager.previousTeam = (byte) fixture[6];
                        LeagueManager.previousSlot = (byte) fixture[0];
                    }
                    break;
                }
                case 49:
                    enterScreen(statsReturnScreen, false);
                    break;
                case 50:
                    counters[11] = counters[4];
                    counters[12] = counters[5];
                    LeagueManager.setGameState(1);
                    enterScreen(21, false);
                    break;
                case 54:
                    enterScreen(backScreen, false);
                    break;
                case 58:
                    if (softKeyLabels[0] != 4) {
                        if (PlayerDatabase.period != 1 && LeagueManager.gameState == 1) {
                            enterScreen(21, false);
                            PlayerDatabase.setMode(1);
                            return;
                        }
                        enterScreen(5, false);
                        return;
                    }
                    break;
                case 60: {
                    int queued = 0;
                    // Here the stat row is looked up through listedOrder, not through
                    // selectedIndex directly.
                    if ((LeagueManager.playerStats[listedOrder[selectedIndex]][31] & 7) != 0) {
                        break;
                    }
                    short playerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, selectedIndex);
                    if (flags[16] == 3) {
                        if (selectedIndex < 11) {
                            selectedPlayerId = playerId;
                            beginScene(11);
                            break;
                        }
                        break;
                    }

                    // queued becomes 1 if this player's id is already in any of the first
                    // substitutionLimit entries of substitutedIds.
                    for (int slot = 0; slot < LeagueManager.substitutionLimit; slot++) {
                        if (playerId == LeagueManager.substitutedIds[slot]) {
                            queued = 1;
                        }
                    }
                    if (activeIndex == -1) {
                        // A new swap source can be picked only outside the locked state (playState
                        // 0 with data ready, or game mode 4). The player must not already be in
                        // substitutedIds, and substitutionCount must be below substitutionLimit.
                        if (!((PlayerDatabase.playState == 0 && PlayerDatabase.dataReady) || PlayerDatabase.period == 4)
                                && queued == 0
                                && LeagueManager.substitutionCount < LeagueManager.substitutionLimit) {
                            activeIndex = (byte) selectedIndex;
                            softKeyLabels[0] = 18;
                        }
                    } else {
                        if (selectedIndex == activeIndex) {
                            activeIndex = -1;
                            softKeyLabels[0] = 202;
                        } else if (queued == 0) {
                            swapUpper = activeIndex;
                            swapLower = selectedIndex;
                            softKeyLabels[0] = 202;
                            // After this exchange, swapUpper holds the higher index and swapLower
                            // the lower.
                            if (swapUpper < swapLower) {
                                int lower = swapUpper;
                                swapUpper = swapLower;
                                swapLower = lower;
                            }
                            // A swap that crosses index 11 opens scene 35 and doesn't swap here.
                            // That happens only while substitutionCount is below substitutionLimit. A swap on
                            // the same side swaps lineupOrder[0] directly and sets pendingRefresh.
                            if (swapUpper >= 11 && swapLower < 11) {
                                if (LeagueManager.substitutionCount < LeagueManager.substitutionLimit) {
                                    activeIndex = -1;
                                    beginScene(35);
                                }
                            } else {
                                byte entry = LeagueManager.lineupOrder[0][swapUpper];
                                LeagueManager.lineupOrder[0][swapUpper] = LeagueManager.lineupOrder[0][swapLower];
                                LeagueManager.lineupOrder[0][swapLower] = entry;
                                activeIndex = -1;
                                pendingRefresh = 1;
                            }
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                }
                case 68:
                    LeagueManager.previousTeam = LeagueManager.userTeamId;
                    LeagueManager.previousSlot = LeagueManager.userSlot;
                    listScrollStart = LeagueManager.getCurrentPosition() - 1;
                    break;
                case 69:
                    LeagueManager.needsRefresh = true;
                    break;
                case 70:
                    slideIndex = 0;
                    LeagueManager.gameState = 3;
                    LeagueManager.loadTeamData("/leagueandteamdata.bin");
                    LeagueManager.resetMatchState();
                    LeagueManager.loadSaveGame();
                    // copySquadRecords takes userTeamId and userSlot as they stand after loadSaveGame,
                    // so it must stay after the load.
                    PlayerDatabase.copySquadRecords(LeagueManager.playerStats, LeagueManager.teamData, LeagueManager.userTeamId, LeagueManager.userSlot);
                    // fall through
                case 71:
                    System.gc();
                    break;
                case 72:
                    savedFocusIndex = (byte) focusIndex;
                    break;
                case 75:
                    if(LeagueManager.gameState == 1){
                        int finished = 0;
                        switch(PlayerDatabase.period){
                        case 1:
                        case 3:
                            if(LeagueManager.teamScores[0] != LeagueManager.teamScores[1])
                                finished = 1;
                            break;

                        case 4:
                            finished = 1;
                            break;

                        default:
                            break;
                        }
                        if(finished == 1){
                            LeagueManager.setGameState(6);
                            enterScreen(5, false);
                        }else{
                            enterScreen(21, false);
                            PlayerDatabase.setMode(1);
                        }
                    }
                    break;
                case 76:
                    if (LeagueManager.gameState == 1) {
                        break;
                    }
                    enterScreen(49, false);
                    break;
                case 77:
                    slideIndex = 0;
                    LeagueManager.previousTeam = 0;
                    LeagueManager.previousSlot = 0;
                    LeagueManager.loadTeamData("/leagueandteamdata.bin");
                    LeagueManager.resetMatchState();
                    break;
                case 78:
                    enterScreen(5, false);
                    break;
                case 80:
                    if (focusIndex == 0) {
                        enterScreen(5, false);
                    } else if (focusIndex == 1) {
                        enterScreen(5, false);
                    }
                    break;
                case 81:
                    enterScreen(26, false);
                    break;
                case 82:
                    counters[20] = 0;
                    saveSettings();
                    break;
                case 83:
                    GameController.playSound(1);
                    break;
                case 84:
                    GameController.playSound(2);
                    break;
                case 85:
                    GameController.playSound(3);
                    break;
                case 86:
                    GameController.playSound(4);
                    break;
                case 87:
                    GameController.playSound(5);
                    break;
                case 88:
                    break;
                case 89:
                    GameController.playSound(0);
                    break;
                case 91: {
                    int freeSlot;
                    for (freeSlot = 0; LeagueManager.substitutedIds[freeSlot] >= 0; freeSlot++) {}
                    // swapLower holds the lower of the two indices picked in step 60 and swapUpper
                    // the higher. They are set there and are read here unchanged.
                    LeagueManager.substitutedIds[freeSlot] = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapLower);
                    LeagueManager.substitutionCount++;
                    short offId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapLower);
                    short onId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapUpper);
                    int side;
                    if (LeagueManager.fixtureSlotA == LeagueManager.userSlot && LeagueManager.fixtureTeamA == LeagueManager.userTeamId) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    PlayerDatabase.addEvent(3, offId, side, PlayerDatabase.extraTime + PlayerDatabase.minute);
                    PlayerDatabase.addEvent(4, onId, side, PlayerDatabase.extraTime + PlayerDatabase.minute);
                    byte onRow = LeagueManager.lineupOrder[0][swapUpper];
                    byte offRow = LeagueManager.lineupOrder[0][swapLower];
                    if (PlayerDatabase.matchRecords[onRow][1] < 0) {
                        int offset = 18 + LeagueManager.previousSlot * 72 + 20;
                        byte formation = LeagueManager.teamData[LeagueManager.previousTeam][offset];
                        PlayerDatabase.matchRecords[onRow][1] = (short) PlayerDatabase.computeRating(LeagueManager.playerStats[onRow], LeagueManager.getSkillBand(formation, swapLower));
                        PlayerDatabase.matchRecords[onRow][0] = 600;
                    }
                    short firstRoleId = PlayerDatabase.setPieceRoles[side][0];
                    short thirdRoleId = PlayerDatabase.setPieceRoles[side][2];
                    short secondRoleId = PlayerDatabase.setPieceRoles[side][1];
                    short fourthRoleId = PlayerDatabase.setPieceRoles[side][3];
                    short benchId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapLower);
                    short fieldId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapUpper);
                    // Every slot among the four set-piece roles that held the player at swapLower is
                    // given the id at swapUpper instead.
                    if (benchId == firstRoleId) {
                        PlayerDatabase.setPieceRoles[side][0] = fieldId;
                    }
                    if (benchId == thirdRoleId) {
                        PlayerDatabase.setPieceRoles[side][2] = fieldId;
                    }
                    if (benchId == secondRoleId) {
                        PlayerDatabase.setPieceRoles[side][1] = fieldId;
                    }
                    if (benchId == fourthRoleId) {
                        PlayerDatabase.setPieceRoles[side][3] = fieldId;
                    }
                    pendingReload = 1;
                    LeagueManager.lineupOrder[0][swapUpper] = offRow;
                    LeagueManager.lineupOrder[0][swapLower] = onRow;
                    break;
                }
                case 92:
                    break;
                case 93:
                    (new StringBuffer()).append("go back from player details  menu ").append(detailsReturnScreen).toString();
                    enterScreen(detailsReturnScreen, false);
                    detailsReturnScreen = 0;
                    break;
                case 94:
                    if (LeagueManager.findPlayerLocation(selectedPlayerId) != -1) {
                        enterScreen(8, false);
                    }
                    break;
                case 95:
                    if (softKeyLabels[1] == 409) {
                        if (PlayerDatabase.period == 1) {
                            handleCommand(kind, screen, keys, 68);
                            enterScreen(18, false);
                            break;
                        }
                    } else if (softKeyLabels[1] == 5) {
                        enterScreen(counters[17], false);
                    }
                    break;
                case 96:
                    if (returnScreen != 15) {
                        listScrollStart = selectedIndex;
                        LeagueManager.previousSlot = (byte) LeagueManager.teamStandings[LeagueManager.previousTeam][selectedIndex][0];
                        statsReturnScreen = 18;
                        enterScreen(25, false);
                    }
                    break;
                case 97:
                    if (returnScreen == 15) {
                        enterScreen(15, false);
                        break;
                    }
                    enterScreen(49, false);
                    break;
                case 98:
                    if(LeagueManager.gameState != 1 && LeagueManager.gameState != 6 && LeagueManager.gameState != 10){
                        enterScreen(0, false);
                    }else{
                        enterScreen(21, false);
                        beginScene(32);
                    }
                    break;
                case 99:
                    beginScene(37);
                    break;
                case 100:
                case 101:
                case 108:
                    break;
                case 102:
                    endScene();
                    break;
                case 103:
                    enterScreen(5, false);
                    break;
                case 104:
                    counters[17] = 49;
                    break;
                case 105:
                    if(LeagueManager.gameState == 3)
                        enterScreen(45, false);
                    break;
                case 106:
                    if (PlayerDatabase.playState == 0) {
                        if (PlayerDatabase.period != 0 && PlayerDatabase.period != 2) {
                            enterScreen(20, false);
                        } else {
                            enterScreen(28, false);
                        }
                    } else {
                        enterScreen(28, false);
                    }
                    break;
                case 107:
                    if (PlayerDatabase.playState == 0) {
                        if (PlayerDatabase.period != 0 && PlayerDatabase.period != 2){
                            enterScreen(21, false);
                        } else {
                            enterScreen(23, false);
                        }
                    } else {
                        enterScreen(23, false);
                    }
                    break;
                case 109:
                    break;
                case 111:
                    GameController.setState(8);
                    break;
                case 112:
                case 113: {
                    // Steps the view mode, skipping the modes not allowed on this screen.
                    boolean allowed;
                    do {
                        allowed = true;
                        if (step == 112) {
                            flags[16]++;
                            if (flags[16] >= 6) {
                                flags[16] = 0;
                            }
                        } else {
                            flags[16]--;
                            if (flags[16] < 0) {
                                flags[16] = 5;
                            }
                        }
                        // Mode 4 is allowed only when screen is 26. Screen 25 also rules out
                        // modes 0 to 2. Mode 3 passes for every screen, so the loop always ends.
                        if (screen != 26 && flags[16] == 4
                                || screen == 25 && (flags[16] == 0 || flags[16] == 1 || flags[16] == 2)) {
                            allowed = false;
                        }
                    } while (!allowed);
                    // For every screen except 25, the new mode decides softKeyLabels[0] and the
                    // method returns here. 455 marks a lineup entry (index below 11) in mode 3, or
                    // any entry in mode 4. 18 means a swap source is picked. 202 means none is
                    // picked.
                    if (screen != 25) {
                        switch (flags[16]) {
                        case 3:
                            if (selectedIndex < 11) {
                                softKeyLabels[0] = 455;
                                return;
                            }
                            softKeyLabels[0] = 4;
                            return;
                        case 4:
                            softKeyLabels[0] = 455;
                            return;
                        default:
                            if (screen == 28 && (PlayerDatabase.playState == 0 && PlayerDatabase.dataReady || PlayerDatabase.period == 4)) {
                                softKeyLabels[0] = 4;
                                return;
                            }
                            if (activeIndex == -1) {
                                softKeyLabels[0] = 202;
                                return;
                            }
                            softKeyLabels[0] = 18;
                            return;
                        }
                    }
                    break;
                }
                case 114:
                    switch (counters[19]) {
                    case 0:
                        if (PlayerDatabase.playState == 2) {
                            if (LeagueManager.matchStarted) {
                                LeagueManager.matchStarted = false;
                                return;
                            }
                            break;
                        }
                        if (PlayerDatabase.playState == 0) {
                            LeagueManager.matchStarted = false;
                            // With counters[19] at 0 and playState 0, the loop re-dispatches as
                            // step 126 with the same arguments.
                            step = 126;
                            continue;
                        }
                        break;
                    case 1:
                        enterScreen(28, false);
                        break;
                    case 2:
                        enterScreen(29, false);
                        break;
                    case 3:
                        enterScreen(23, false);
                        break;
                    case 4:
                        enterScreen(20, false);
                        break;
                    case 5:
                        enterScreen(30, false);
                        break;
                    default:
                        break;
                    }
                    break;
                case 115:
                    counters[19]--;
                    if(counters[19] < 0){
                        counters[19] = 5;
                    }
                    if(counters[19] != 0){
                        LeagueManager.matchStarted = true;
                    }
                    break;
                case 116:
                    counters[19]++;
                    if (counters[19] >= 6) {
                        counters[19] = 0;
                    }
                    if (counters[19] != 0) {
                        LeagueManager.matchStarted = true;
                    }
                    break;
                case 117:
                case 118:
                case 119:
                    break;
                case 120:
                    if (LeagueManager.specialFlags[0] == 3) {
                        beginScene(-120);
                    } else {
                        endScene();
                    }
                    break;
                case 121:
                    LeagueManager.markSpecialEvent();
                    endScene();
                    if (LeagueManager.gameState == 11) {
                        if (LeagueManager.waitingForInput) {
                            LeagueManager.setGameState(3);
                            enterScreen(50, false);
                            break;
                        }
                        LeagueManager.setGameState(2);
                    }
                    break;
                case 122:
                case 123:
                case 124:
                case 125:
                    break;
                case 126: {
                    int nextScreen = 15;
                    short matchType = LeagueManager.matchSetup[5];
                    switch(PlayerDatabase.period){
                    case 0:
                        if(matchType == 0 || matchType == 4)
                            nextScreen = 21;
                        break;

                    case 1:
                        if(matchType == 0){
                            nextScreen = 5;
                        }
                        break;

                    default:
                        break;
                    }
                    if(matchType == 1){
                        counters[17] = 5;
                        if(PlayerDatabase.period == 1){
                            LeagueManager.setGameState(6);
                        }
                    }else
                    if(matchType == 4 || matchType == 0){
                        if(PlayerDatabase.period == 0){
                            PlayerDatabase.setMode(1);
                        }else
                        if(PlayerDatabase.period == 1){
                            LeagueManager.setGameState(matchType == 0 ? 6 : 3);
                        }
                    }
                    enterScreen(nextScreen, false);
                    break;
                }
                case 127:
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return;
        }
    }

    public static void refreshDateDisplay() {
        drawPanel(currentPos, 0);
        // The panel's texts may have changed: wrapped text is broken into lines again.
        cachedKey = -1;
        flags[248] = LeagueManager.getMonth(LeagueManager.currentDate) - 1;
        // As in drawPanel: the day, and the year from 2000. The month is stored zero-based.
        flags[230] = LeagueManager.getDay(LeagueManager.currentDate);
        flags[231] = LeagueManager.getYear(LeagueManager.currentDate) + 2000;
        delay = 1;
    }

    public static void updateEventFlag() {
        boolean found = false;
        for (int index = 0; index < 20; index++) {
            if (LeagueManager.recentEvents[index][7] == 1) {
                found = true;
                break;
            }
        }
        if (found) {
            flags[249] = 1;
            return;
        }
        flags[249] = 0;
    }

    public static void addPlayerNames(byte[][] firstList, byte[][] secondList, int option) {
        bufferCounts[1] = 0;
        if (LeagueManager.teamData != null) {
            for (int row = 0; row < 20; row++) {
                int index;
                if (firstList == LeagueManager.playerStats) {
                    index = LeagueManager.lineupOrder[0][row];
                } else {
                    index = row;
                }
                if (firstList[index] != null) {
                    int length = nameLength(firstList[index], 0, 16);
                    // A name starting with an initial and a dot skips that prefix.
                    if (firstList[index][1] == 46) {
                        appendBytes(firstList[index], 2, length - 2, 1, -1, true);
                    } else {
                        appendBytes(firstList[index], 0, length, 1, -1, true);
                    }
                } else {
                    showText(" ", 1, -1);
                }
            }
            for (int row = 0; row < 20; row++) {
                int index;
                if (secondList == LeagueManager.playerStats) {
                    index = LeagueManager.lineupOrder[0][row];
                } else {
                    index = row;
                }
                if (secondList[index] != null) {
                    int length = nameLength(secondList[index], 0, 16);
                    if (secondList[index][1] == 46) {
                        appendBytes(secondList[index], 2, length - 2, 1, -1, true);
                    } else {
                        appendBytes(secondList[index], 0, length, 1, -1, true);
                    }
                } else {
                    showText(" ", 1, -1);
                }
            }
        }
    }

    // Length of a zero-terminated name, at most maxLength bytes.
    private static int nameLength(byte[] data, int offset, int maxLength) {
        int length;
        for (length = 0; length < maxLength && data[offset + length] != 0; length++) {}
        return length;
    }



	private static void drawPanel(int screenId, int mode) {
		int showMatchHeader = 0;
		int budget = (flags[10] + 1) * 1000000;
		try {
			bufferCounts[0] = 0;
			showText("", 0, 0);
			showText("", 0, 1);
			if(LeagueManager.userTeamId < LeagueManager.teamCount) {
				int nameLen = 0;
				int nameOffset = 18 + 72 * LeagueManager.userSlot;

                while (LeagueManager.teamData[LeagueManager.userTeamId][nameOffset + nameLen] != 0 && nameLen < 8) {
                    ++nameLen;
                }

				appendBytes(LeagueManager.teamData[LeagueManager.userTeamId], nameOffset, nameLen, 0, 2, false);
				nameOffset = nameOffset + 18 + 5;
				flags[245] = LeagueManager.teamData[LeagueManager.userTeamId][nameOffset];
			} else {
				showTextCell(328, 0, 2);
			}

			int daySuffix = ordinalSuffix(LeagueManager.getDay(LeagueManager.currentDate));
			showTextCell(336, daySuffix, 3);
			showTextCell(309, 0, 4);

            // The balance is recomputed from its parts on every draw and stored back into
            // bankBalance, so case 13 shows this value.
            LeagueManager.bankBalance = LeagueManager.sponsorIncome + LeagueManager.gateIncome + LeagueManager.prizeIncome + LeagueManager.transferIncome - LeagueManager.costsPaid - LeagueManager.wagesPaid;
			showText(formatGrouped(LeagueManager.bankBalance, charLabel), 0, 5);
			showText(formatGrouped(budget, charLabel), 0, 6);
			showText(formatGrouped(LeagueManager.playerBuffer[27] * 250000, charLabel), 0, 7);
			String label = "";
			showText("", 0, 8);
			pairTable[1] = LeagueManager.getMonth(LeagueManager.currentDate) - 1;
			flags[1] = TimeUtil.max(flags[1], 0);
			flags[248] = LeagueManager.getMonth(LeagueManager.currentDate) - 1;
			flags[230] = LeagueManager.getDay(LeagueManager.currentDate);

			flags[231] = LeagueManager.getYear(LeagueManager.currentDate) + 2000;

            if (LeagueManager.offerPlayerId >= 0) {
				byte[] buffer = LeagueManager.playerBuffer;
				int bufferLen;

                for (bufferLen = 0; buffer[bufferLen] != 0 && bufferLen < 16; ++bufferLen) {
                }

				appendBytes(buffer, 0, bufferLen, 0, 9, true);
			} else {
				showText(" ", 0, 9);
			}

            int otherLen = 0;
			int otherOffset = 18 + 72 * LeagueManager.offerSide;

			while (LeagueManager.teamData[LeagueManager.offerTeam][otherOffset + otherLen] != 0 && otherLen < 8) {
                ++otherLen;
            }

			appendBytes(LeagueManager.teamData[LeagueManager.offerTeam], otherOffset, otherLen, 0, 10, false);
			showText(formatGrouped(LeagueManager.offerFee * 250000, charLabel), 0, 11);

            for (int line = 0; line < 5; ++line) {
				showText("", 0, line + 12);
			}

            int position = LeagueManager.getCurrentPosition();
			showTextCell(336, ordinalSuffix(position), 17);
			if(LeagueManager.teamData != null && LeagueManager.userTeamId < LeagueManager.teamCount) {
				int teamLen = 0;

				while (LeagueManager.teamData[LeagueManager.userTeamId][teamLen] != 0 && teamLen < 16) {
                    ++teamLen;
                }

				appendBytes(LeagueManager.teamData[LeagueManager.userTeamId], 0, teamLen, 0, 18, false);
			} else {
				showTextCell(328, 0, 18);
			}

			showText(formatGrouped((flags[7] + 1) * 250000, charLabel), 0, 19);
			showText(" ", 0, 20);
			if(swapUpper >= 0 && swapLower >= 0 && LeagueManager.lineupOrder != null) {
				short firstId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapLower);
				int firstIdsOffset = 18 + 72 * LeagueManager.userSlot + 24;
				int firstFound = 0;
				int secondFound = 0;

				for(int slot = 0; slot < 20; ++slot) {
					if(TimeUtil.readShortAt(LeagueManager.teamData[LeagueManager.userTeamId], firstIdsOffset + (slot << 1)) == firstId) {
						int nameLength = nameLength(LeagueManager.playerStats[slot], 0, 16);
						appendBytes(LeagueManager.playerStats[slot], 0, nameLength, 0, 21, true);
						firstFound = 1;
					}
				}

				short secondId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, swapUpper);
				int secondIdsOffset = 18 + 72 * LeagueManager.userSlot + 24;

				for(int slot = 0; slot < 20; ++slot) {
					if(TimeUtil.readShortAt(LeagueManager.teamData[LeagueManager.userTeamId], secondIdsOffset + (slot << 1)) == secondId) {
						int nameLength = nameLength(LeagueManager.playerStats[slot], 0, 16);
						appendBytes(LeagueManager.playerStats[slot], 0, nameLength, 0, 22, true);
						secondFound = 1;
					}
				}

                if (firstFound == 0) {
                    showText("", 0, 21);
                }

                if (secondFound == 0) {
                    showText("", 0, 22);
                }
            } else {
				showText("", 0, 21);
				showText("", 0, 22);
			}

			showValue(flags[230], 23);
			showValue(flags[231], 24);
			showValue(position, 25);
			showValue(flags[7], 27);
			showText("", 0, -1);
			showText(formatGrouped(attendance, charLabel), 0, 29);
			bufferCounts[0] = 30;
			int passCount = 1;
			if(sceneActive) {
				++passCount;
			}

			if(secondaryActive) {
				++passCount;
			}

            // Up to three passes draw overlays before the base screen. With both flags set the
            // order is sceneBaseScreen, indexTable[1][5], screenId. With only secondaryActive set, pass 0
            // falls through to screenId and pass 1 draws indexTable[1][5].
            for (int pass = 0; pass < passCount; ++pass) {
				int screen;
                if (pass == 0 && sceneActive) {
                    screen = sceneBaseScreen;
                } else if (pass == 1 && secondaryActive) {
                    screen = indexTable[1][5];
                } else {
                    screen = screenId;
                }

                int showsHeader = showMatchHeader;
                switch (screen) {
                    case -123:
                    case 50: {
                        int homeOffset = 18 + 72 * LeagueManager.matchSetup[3];
                        int homeLen;

                        for(homeLen = 0; LeagueManager.teamData[LeagueManager.matchSetup[6]][homeOffset + homeLen] != 0 && homeLen < 8; ++homeLen) {
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.matchSetup[6]], homeOffset, homeLen, 0, -1, false);
                        flags[10] = bufferCounts[0] - 1;
                        int awayOffset = 18 + 72 * LeagueManager.matchSetup[4];
                        int awayLen;

                        for(awayLen = 0; LeagueManager.teamData[LeagueManager.matchSetup[7]][awayOffset + awayLen] != 0 && awayLen < 8; ++awayLen) {
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.matchSetup[7]], awayOffset, awayLen, 0, -1, false);
                        flags[11] = bufferCounts[0] - 1;
                        flags[12] = LeagueManager.matchSetup[5] & 3;
                        break;
                    }
                    case 22:
                        showValue(flags[187], 30);
                    case -118:
                    case 20:
                    case 23:
                    case 32:
                    case 35:
                    case 36:
                    case 37:
                        showsHeader = 1;
                        break;
                    case -117:
                    case 25:
                    case 26:
                    case 28:
                    case 29:
                        showsHeader = 1;
                        if(LeagueManager.teamData != null) {
                            showValue(0, 30);
                            if(screen == 25) {
                                int slotLen = 0;
                                int slotOffset = 18 + 72 * LeagueManager.previousSlot;

                                while(LeagueManager.teamData[LeagueManager.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8) {
                                    ++slotLen;
                                }

                                appendBytes(LeagueManager.teamData[LeagueManager.previousTeam], slotOffset, slotLen, 0, -1, false);
                                flags[10] = bufferCounts[0] - 1;
                            }

                            int recordOffset = 18 + LeagueManager.previousSlot * 72;
                            short fourthRoleId;
                            short secondRoleId;
                            short thirdRoleId;
                            short firstRoleId;
                            // Screens 25 and 26 take the four role holders from the team record.
                            // The others take them from the match engine's setPieceRoles for the
                            // current side.
                            if(screen != 25 && screen != 26) {
                                int side = PlayerDatabase.matchSide;
                                fourthRoleId = PlayerDatabase.setPieceRoles[side][3];
                                secondRoleId = PlayerDatabase.setPieceRoles[side][1];
                                firstRoleId = PlayerDatabase.setPieceRoles[side][0];
                                thirdRoleId = PlayerDatabase.setPieceRoles[side][2];
                            } else {
                                // Role holders are stored as big-endian shorts in the team record
                                fourthRoleId = (short)((LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 70] & 255) << 8 | LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 71] & 255);
                                secondRoleId = (short)((LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 66] & 255) << 8 | LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 67] & 255);
                                thirdRoleId = (short)((LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 68] & 255) << 8 | LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 69] & 255);
                                firstRoleId = (short)((LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 64] & 255) << 8 | LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 65] & 255);
                            }

                            int formationOffset = 18 + LeagueManager.previousSlot * 72;
                            byte formation = LeagueManager.teamData[LeagueManager.previousTeam][formationOffset + 20];
                            new StringBuffer().append("Formation: ").append(formation).toString();
                            listedStats = LeagueManager.tempStats;
                            listedOrder = LeagueManager.lineupOrder[1];
                            // Only the user's own team and slot use the live stats and
                            // lineupOrder[0]. Every other team gets a record built by
                            // PlayerDatabase.loadPlayer, with the status, duration and flag values
                            // zeroed.
                            if(LeagueManager.previousTeam == LeagueManager.userTeamId && LeagueManager.previousSlot == LeagueManager.userSlot) {
                                listedStats = LeagueManager.playerStats;
                                listedOrder = LeagueManager.lineupOrder[0];
                            }

                            for(int row = 0; row + baseIndex < baseIndex + pageSize && row + baseIndex < itemCount; ++row) {
                                flags[row + 61] = PlayerDatabase.placePositions[formation][row + baseIndex];
                                byte statsIndex = -1;
                                byte[] record;
                                short playerId;
                                if(LeagueManager.previousTeam == LeagueManager.userTeamId && LeagueManager.previousSlot == LeagueManager.userSlot) {
                                    if(screen != 28 && screen != 29 && screen != -117) {
                                        record = listedStats[row + baseIndex];
                                        statsIndex = -1;
                                    } else {
                                        byte lineupIndex = listedOrder[row + baseIndex];
                                        record = listedStats[lineupIndex];
                                        statsIndex = lineupIndex;
                                    }

                                    playerId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, row + baseIndex);
                                    if(currentPos == 28) {
                                        flags[row + 72] = record[31];
                                        flags[row + 193] = PlayerDatabase.matchRecords[statsIndex][5];
                                    } else {
                                        flags[row + 72] = record[31];
                                        flags[row + 193] = LeagueManager.getStatusDuration(record[30]);
                                    }

                                    flags[row + 94] = 0;
                                    if((record[30] & 4) != 0) {
                                        flags[row + 94] = 1;
                                    }
                                } else {
                                    record = PlayerDatabase.loadPlayer(playerId = LeagueManager.getPlayerId(LeagueManager.previousTeam, LeagueManager.previousSlot, row + baseIndex), LeagueManager.playerBuffer);
                                    flags[row + 72] = 0;
                                    flags[row + 193] = 0;
                                    flags[row + 94] = 0;
                                }

                                appendTruncated(record, 0, 16, 11, 0, -1, true);
                                flags[row + 83] = bufferCounts[0] - 1;
                                byte positionCode = record[24];
                                flags[row + 17] = positionCode;
                                int average = positionRating(record, flags[row + 61]);
                                flags[row + 182] = average;
                                if(statsIndex >= 0) {
                                    flags[row + 206] = PlayerDatabase.matchRecords[statsIndex][2];
                                } else {
                                    flags[row + 206] = record[28] << 8;
                                }

                                if(screen != 29) {
                                    flags[row + 138] = fourthRoleId == playerId?1:0;
                                    flags[row + 149] = secondRoleId == playerId?1:0;
                                    flags[row + 160] = thirdRoleId == playerId?1:0;
                                    flags[row + 171] = firstRoleId == playerId?1:0;
                                } else if(screen == 29) {
                                    flags[row + 127] = PlayerDatabase.matchRecords[statsIndex][0] / 100;
                                    showValue(flags[row + 127], 30);
                                    if(PlayerDatabase.matchRecords[statsIndex][0] < 0) {
                                        showTextCell(373, 1, -1);
                                        flags[row + 116] = bufferCounts[0] - 1;
                                    } else {
                                        showTextCell(373, 0, -1);
                                        flags[row + 116] = bufferCounts[0] - 1;
                                    }
                                }

                                if(activeIndex != row + baseIndex) {
                                    if((record[31] & 7) == 0) {
                                        flags[row + 28] = 0;
                                    } else {
                                        flags[row + 28] = 5;
                                    }
                                } else {
                                    flags[row + 28] = 1;
                                }

                                switch(LeagueManager.getSkillBand(formation, row + baseIndex)) {
                                    case 0:
                                        flags[row + 105] = 12355349;
                                        break;
                                    case 1:
                                        flags[row + 105] = 1094478;
                                        break;
                                    case 2:
                                        flags[row + 105] = 2663930;
                                        break;
                                    case 3:
                                        flags[row + 105] = 15478582;
                                        break;
                                    case 4:
                                        flags[row + 105] = 1118240;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 6: {
                        entries = new short[20][];
                        int eventSlot = LeagueManager.eventIndex - 1;

                        // Populate array from newest to oldest
                        for (int row = 0; row < 20; row++) {
                            if (eventSlot < 0) {
                                eventSlot = 19;
                            }
                            entries[row] = LeagueManager.recentEvents[eventSlot];
                            eventSlot--;
                        }

                        flags[46] = 0;
                        for (int row = 0; row < pageSize; row++) {
                            if (row + baseIndex < itemCount) {
                                short[] event = entries[row + baseIndex];
                                flags[0 + (row << 2)] = event[7] + 2;
                                if (baseIndex + row == selectedIndex) {
                                    flags[0 + (row << 2)] -= 2;
                                }

                                showTextCell(112, event[3], -1);
                                flags[1 + (row << 2)] = bufferCounts[0] - 1;

                                flags[164] = LeagueManager.getDay(event[1]);
                                flags[165] = LeagueManager.getMonth(event[1]);
                                flags[166] = LeagueManager.getYear(event[1]);
                                showTime();
                                flags[2 + (row << 2)] = bufferCounts[0] - 1;

                                if (baseIndex + row == selectedIndex) {
                                    flags[45] = bufferCounts[0] - 1;
                                    flags[46] = 1;
                                }

                                showTextCell(125, event[4], -1);
                                flags[3 + (row << 2)] = bufferCounts[0] - 1;
                            }
                        }
                        break;
                    }
                    case 7: {
                        flags[7] = 112;
                        // Reads entries as left by an earlier case 6 pass. Before any case 6 it
                        // is still null, and the exception ends the build in the catch.
                        flags[8] = entries[selectedIndex][3];

                        short eventDate = entries[selectedIndex][1];
                        flags[164] = LeagueManager.getDay(eventDate);
                        flags[165] = LeagueManager.getMonth(eventDate);
                        flags[166] = LeagueManager.getYear(eventDate);
                        showTime();
                        flags[11] = bufferCounts[0] - 1;
                        break;
                    }
                    case 8:
                    case 9:
                    case 10: {
                        showValue(flags[232], -1);
                        showValue(flags[218], -1);
                        showValue(flags[219], -1);
                        showValue(flags[222], -1);
                        int nameLen;

                        for(nameLen = 0; LeagueManager.playerBuffer[nameLen] != 0 && nameLen < 16; ++nameLen) {
                        }

                        appendBytes(LeagueManager.playerBuffer, 0, nameLen, 0, -1, true);
                        flags[3] = bufferCounts[0] - 1;
                        int location = LeagueManager.findPlayerLocation(selectedPlayerId);
                        int locationTeam = location & 255;
                        int locationOffset = 18 + 72 * (location >> 8 & 255);
                        if(location >= 0) {
                            int teamNameLen;
                            for(teamNameLen = 0; LeagueManager.teamData[locationTeam][locationOffset + teamNameLen] != 0 && teamNameLen < 8; ++teamNameLen) {
                            }

                            appendBytes(LeagueManager.teamData[locationTeam], locationOffset, teamNameLen, 0, -1, false);
                            flags[4] = bufferCounts[0] - 1;
                        } else {
                            softKeyLabels[0] = (short)4;
                            showTextCell(405, 0, -1);
                            flags[4] = bufferCounts[0] - 1;
                        }

                        int labelIndex = PlayerDatabase.indexOfCode(LeagueManager.playerBuffer[25]);
                        // countryNames is length-prefixed: the byte at labelIndex gives the length,
                        // and the text follows it.
                        appendBytes(PlayerDatabase.countryNames, labelIndex + 1, PlayerDatabase.countryNames[labelIndex], 0, -1, false);
                        flags[19] = bufferCounts[0] - 1;
                        break;
                    }
                    case 3: // the new-career picker shows the same league and club names
                    case 12: {
                        int teamLen = 0;

                        while(LeagueManager.teamData[LeagueManager.previousTeam][teamLen] != 0 && teamLen < 16) {
                            ++teamLen;
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.previousTeam], 0, teamLen, 0, -1, false);
                        flags[87] = bufferCounts[0] - 1;
                        short ownerSlot = (short)LeagueManager.teamData[LeagueManager.previousTeam][16];
                        if(LeagueManager.previousSlot == ownerSlot) {
                            showTextCell(328, 0, -1);
                            flags[88] = bufferCounts[0] - 1;
                        } else {
                            int slotOffset = 18 + 72 * LeagueManager.previousSlot;
                            int slotLen;

                            for(slotLen = 0; LeagueManager.teamData[LeagueManager.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8; ++slotLen) {
                            }

                            appendBytes(LeagueManager.teamData[LeagueManager.previousTeam], slotOffset, slotLen, 0, -1, false);
                            flags[88] = bufferCounts[0] - 1;
                        }
                        break;
                    }
                    case 13:
                        showText(formatGrouped(LeagueManager.bankBalance, charLabel), 0, 30);
                        flags[0] = 0;
                        showText(formatGrouped(LeagueManager.gateIncome, charLabel), 0, 31);
                        flags[1] = 1;
                        showText(formatGrouped(LeagueManager.prizeIncome, charLabel), 0, 32);
                        flags[2] = 2;
                        showText(formatGrouped(LeagueManager.transferIncome, charLabel), 0, 33);
                        flags[3] = 3;
                        showText(formatGrouped(LeagueManager.wagesPaid, charLabel), 0, 34);
                        flags[4] = 4;
                        showText(formatGrouped(LeagueManager.costsPaid, charLabel), 0, 35);
                        flags[5] = 5;
                        break;
                    case 14: {
                        flags[3] = menuSlot;
                        showText(label, 0, -1);
                        flags[0] = bufferCounts[0] - 1;
                        int slotLen;

                        for(slotLen = 0; LeagueManager.teamData[LeagueManager.userTeamId][18 + 72 * LeagueManager.userSlot + slotLen] != 0 && slotLen < 8; ++slotLen) {
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.userTeamId], 18 + 72 * LeagueManager.userSlot, slotLen, 0, -1, false);
                        flags[2] = bufferCounts[0] - 1;
                        byte[] history;
                        if(menuSlot < 5 && (history = LeagueManager.managerHistory[menuSlot]) != null) {
                            if(history[0] == -1) {
                                flags[4] = 24;
                            } else {
                                flags[4] = history[0];
                            }
                        }
                        break;
                    }
                    case 15: {
                        byte team = LeagueManager.userTeamId;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] fixture;
                            short homeSlot = (fixture = LeagueManager.teamFixtures[team][row + baseIndex])[0];
                            short awaySlot = fixture[1];
                            int homeOffset = 18 + homeSlot * 72;
                            int homeLen;

                            for(homeLen = 0; LeagueManager.teamData[team][homeOffset + homeLen] != 0 && homeLen < 8; ++homeLen) {
                            }

                            appendBytes(LeagueManager.teamData[team], homeOffset, homeLen, 0, -1, false);
                            flags[0 + row * 6] = bufferCounts[0] - 1;
                            int awayOffset = 18 + awaySlot * 72;
                            int awayLen;

                            for(awayLen = 0; LeagueManager.teamData[team][awayOffset + awayLen] != 0 && awayLen < 8; ++awayLen) {
                            }

                            appendBytes(LeagueManager.teamData[team], awayOffset, awayLen, 0, -1, false);
                            flags[0 + row * 6 + 1] = bufferCounts[0] - 1;
                            if(fixture[3] != -1 && fixture[4] != -1) {
                                flags[162] = fixture[3];
                                showValue(flags[162], -1);
                                flags[0 + row * 6 + 2] = bufferCounts[0] - 1;
                                flags[163] = fixture[4];
                                showValue(flags[163], -1);
                                flags[0 + row * 6 + 3] = bufferCounts[0] - 1;
                            } else {
                                showText("", 0, -1);
                                flags[0 + row * 6 + 2] = bufferCounts[0] - 1;
                                showText("", 0, -1);
                                flags[0 + row * 6 + 3] = bufferCounts[0] - 1;
                            }

                            if(fixture[6] == LeagueManager.userTeamId && fixture[0] == LeagueManager.userSlot) {
                                flags[0 + row * 6 + 4] = 1;
                            } else {
                                flags[0 + row * 6 + 4] = 0;
                            }

                            if(fixture[7] == LeagueManager.userTeamId && fixture[1] == LeagueManager.userSlot) {
                                flags[0 + row * 6 + 5] = 1;
                            } else {
                                flags[0 + row * 6 + 5] = 0;
                            }
                        }
                        break;
                    }
                    case 16: {
                        byte ownSlot = LeagueManager.userSlot;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] fixture;
                            short opponentSlot = (fixture = LeagueManager.userFixtures[row + baseIndex])[0];
                            short opponentTeam = fixture[6];
                            if(opponentSlot == ownSlot) {
                                opponentTeam = fixture[7];
                                opponentSlot = fixture[1];
                                flags[0 + row * 5 + 2] = 261;
                            } else {
                                flags[0 + row * 5 + 2] = 262;
                            }

                            flags[0 + row * 5 + 4] = fixture[8];
                            appendBytes(LeagueManager.teamData[opponentTeam], 18 + opponentSlot * 72, 8, 0, -1, false);
                            flags[0 + row * 5] = bufferCounts[0] - 1;
                            if(fixture[3] != -1 && fixture[4] != -1) {
                                flags[228] = fixture[3];
                                flags[229] = fixture[4];
                                showCounter(-1);
                                flags[0 + row * 5 + 1] = bufferCounts[0] - 1;
                                flags[row + 70] = 1;
                            } else {
                                showTextCell(4, 0, -1);
                                flags[0 + row * 5 + 1] = bufferCounts[0] - 1;
                                flags[row + 70] = 0;
                            }

                            flags[164] = LeagueManager.getDay(fixture[2]);
                            flags[165] = LeagueManager.getMonth(fixture[2]);
                            flags[166] = LeagueManager.getYear(fixture[2]);
                            showTime();
                            flags[0 + row * 5 + 3] = bufferCounts[0] - 1;
                        }
                        break;
                    }
                    case 17: {
                        int teamLen = 0;
                        while(LeagueManager.teamData[LeagueManager.previousTeam][teamLen] != 0 && teamLen < 16) {
                            ++teamLen;
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.previousTeam], 0, teamLen, 0, -1, false);
                        flags[87] = bufferCounts[0] - 1;
                        int slotOffset = 18 + 72 * LeagueManager.previousSlot;
                        int slotLen;

                        for(slotLen = 0; LeagueManager.teamData[LeagueManager.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8; ++slotLen) {
                        }

                        appendBytes(LeagueManager.teamData[LeagueManager.previousTeam], slotOffset, slotLen, 0, -1, false);
                        flags[88] = bufferCounts[0] - 1;
                        int recordOffset = 18 + 72 * LeagueManager.previousSlot;
                        flags[245] = LeagueManager.teamData[LeagueManager.previousTeam][recordOffset + 23];
                        break;
                    }
                    case 18: {
                        byte team = LeagueManager.previousTeam;
                        int statsRow = 0;

                        int teamLen;
                        for(teamLen = 0; LeagueManager.teamData[team][teamLen] != 0 && teamLen < 16; ++teamLen) {
                        }

                        appendBytes(LeagueManager.teamData[team], 0, teamLen, 0, -1, false);
                        flags[0] = bufferCounts[0] - 1;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] standing = LeagueManager.teamStandings[team][row + baseIndex];
                            int slotOffset = 18 + 72 * standing[0];
                            appendBytes(LeagueManager.teamData[team], slotOffset, 8, 0, -1, false);
                            flags[1 + (row << 1)] = bufferCounts[0] - 1;
                            if(standing[0] == (short)LeagueManager.userSlot && team == LeagueManager.userTeamId) {
                                flags[1 + (row << 1) + 1] = 1;
                            } else if(row + baseIndex >= itemCount - 3 && row + baseIndex < itemCount) {
                                flags[1 + (row << 1) + 1] = 5;
                            } else {
                                flags[1 + (row << 1) + 1] = 0;
                            }

                            flags[102 + statsRow * 7] = row + baseIndex + 1;
                            flags[102 + statsRow * 7 + 1] = standing[1];
                            flags[102 + statsRow * 7 + 2] = standing[2];
                            flags[102 + statsRow * 7 + 3] = standing[3];
                            flags[102 + statsRow * 7 + 4] = standing[4];
                            flags[102 + statsRow * 7 + 5] = standing[5];
                            flags[102 + statsRow * 7 + 6] = standing[2] * 3 + standing[3];
                            ++statsRow;
                        }
                        break;
                    }
                    case 19:
                        flags[226] = selectedIndex + 1;
                        showValue(flags[226], 30);
                        flags[227] = itemCount;
                        showValue(flags[227], 31);
                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            int nameLength = nameLength(LeagueManager.searchPage[row], 0, 16);
                            appendTruncated(LeagueManager.searchPage[row], 0, nameLength, 12, 0, -1, true);
                            flags[1 + (row << 1)] = bufferCounts[0] - 1;
                            int playerTeam = LeagueManager.searchPage[row][19] & 255;
                            int playerSlot = LeagueManager.searchPage[row][18] & 255;
                            if(playerTeam != 255 && playerSlot != 255) {
                                int slotOffset = 18 + playerSlot * 72;
                                int slotLen = nameLength(LeagueManager.teamData[playerTeam], slotOffset, 8);
                                appendBytes(LeagueManager.teamData[playerTeam], slotOffset, slotLen, 0, -1, false);
                            } else {
                                showTextCell(405, 0, -1);
                            }

                            flags[1 + (row << 1) + 1] = bufferCounts[0] - 1;
                        }
                        break;
                    case 21:
                        showsHeader = 1;
                        if(LeagueManager.extraBytes != null) {
                            // Entries are length-prefixed; skip to the current one
                            int messagePos = 4;
                            for(int entry = 0; entry < PlayerDatabase.commentaryEntry; ++entry) {
                                messagePos += TimeUtil.readIntAt(LeagueManager.extraBytes, messagePos) + 4;
                            }

                            int messageLength = TimeUtil.readIntAt(LeagueManager.extraBytes, messagePos);
                            messagePos += 4;
                            drawWrappedText(LeagueManager.extraBytes, messagePos, messageLength, 0, -1);
                        } else {
                            showText("", 0, -1);
                        }

                        flags[16] = bufferCounts[0] - 1;
                        flags[17] = 4;
                        break;
                    case 30:
                        showsHeader = 1;
                        if(LeagueManager.teamData != null) {
                            new StringBuffer().append("Dynamic: ").append(baseIndex).append(",").append(pageSize).append(",").append(itemCount).toString();

                            for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                                int entry = baseIndex + row;
                                short[] events = PlayerDatabase.matchEvents;
                                // matchEvents holds five shorts per entry: event type, two id
                                // bytes, side and minute. Entry 3 uses shorts 15 to 19, and the
                                // id is rebuilt from the low bytes of shorts 16 and 17.
                                int idIndex = entry * 5 + 1;
                                short playerId = (short)((events[idIndex] & 255) << 8 | events[idIndex + 1] & 255);
                                short side = PlayerDatabase.matchEvents[entry * 5 + 3];
                                int minute = PlayerDatabase.matchEvents[entry * 5 + 4] & 255;
                                short eventType = PlayerDatabase.matchEvents[entry * 5];
                                int rowIndex;
                                if(side == 0) {
                                    rowIndex = LeagueManager.findPlayerPosition(LeagueManager.fixtureTeamA, LeagueManager.fixtureSlotA, playerId);
                                } else {
                                    rowIndex = LeagueManager.findPlayerPosition(LeagueManager.fixtureTeamB, LeagueManager.fixtureSlotB, playerId);
                                }

                                flags[row + 42] = 0;
                                if(side == PlayerDatabase.matchSide) {
                                    rowIndex = LeagueManager.lineupOrder[0][rowIndex];
                                    flags[row + 42] = 1;
                                }

                                appendBytes(PlayerDatabase.rowsFor(side)[rowIndex], 0, 16, 0, -1, true);
                                flags[19 + (row << 1)] = bufferCounts[0] - 1;
                                flags[18 + (row << 1)] = eventType;
                                flags[row + 233] = minute;
                            }
                        }
                        break;
                    case 39: {
                        flags[232] = LeagueManager.playerBuffer[26];
                        showValue(flags[232], 30);
                        int nameLen;

                        for(nameLen = 0; LeagueManager.playerBuffer[nameLen] != 0 && nameLen < 16; ++nameLen) {
                        }

                        appendBytes(LeagueManager.playerBuffer, 0, nameLen, 0, -1, true);
                        flags[11] = bufferCounts[0] - 1;
                        showTextCell(156, LeagueManager.playerBuffer[24], -1);
                        flags[12] = bufferCounts[0] - 1;
                        int labelIndex = PlayerDatabase.indexOfCode(LeagueManager.playerBuffer[25]);
                        appendBytes(PlayerDatabase.countryNames, labelIndex + 1, PlayerDatabase.countryNames[labelIndex], 0, -1, false);
                        flags[13] = bufferCounts[0] - 1;
                        break;
                    }
                    case 40:
                        for(int row = 0; row < 5; ++row) {
                            if(LeagueManager.playerBuffer[24] == 0) {
                                flags[row + 39] = row + 7;
                            } else {
                                flags[row + 39] = row;
                            }

                            flags[row + 45] = LeagueManager.playerBuffer[row + 16];
                        }
                        break;
                    case 47:
                        showText(statusText, 0, -1);
                        break;
                    default:
                        break;
                }

                showMatchHeader = showsHeader;
            }

            short[] setup;
            if(showMatchHeader == 1 && (setup = LeagueManager.matchSetup) != null && setup[0] == 2) {
                int homeLen = 0;
                int homeOffset = 18 + 72 * setup[3];

                while(LeagueManager.teamData[setup[6]][homeOffset + homeLen] != 0 && homeLen < 8) {
                    ++homeLen;
                }

                appendBytes(LeagueManager.teamData[setup[6]], homeOffset, homeLen, 0, -1, false);
                flags[0] = bufferCounts[0] - 1;
                int awayLen = 0;
                int awayOffset = 18 + 72 * setup[4];

                while(LeagueManager.teamData[setup[7]][awayOffset + awayLen] != 0 && awayLen < 8) {
                    ++awayLen;
                }

                appendBytes(LeagueManager.teamData[setup[7]], awayOffset, awayLen, 0, -1, false);
                flags[1] = bufferCounts[0] - 1;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("Index = ").append(bufferCounts[0]).toString();
            return;
        }
    }



  private static String formatGrouped(int n, char[] separatorChars) {
    String separator = new String(separatorChars);
    String str = new String("");
    int groupDigits = 0;
    if (n < 0) n = -n;
    do {
      int digit = n % 10;
      str = new String(new StringBuffer().append("").append(digit).toString()).concat(str);
      n /= 10;
      groupDigits++;
      if (groupDigits == 3 && n > 0) {
        groupDigits = 0;
        str = separator.concat(str);
      }
    } while (n > 0);
    return str;
  } // End formatGrouped()

  /**
   * When utf8 is true, a byte with the top bit set is read as a UTF-8 lead byte, and its
   * continuation bytes fold into one char. len counts bytes, so each extra byte shortens the final
   * length by one. A zero char ends the text.
   */
  private static void appendBytes(byte[] data, int pos, int len, int destBuf, int row, boolean utf8) {
    int actualEnd = len;
    currentCell.setLength(len);
    for (int i = 0; i < actualEnd; i++) {
      char ch;
      if (utf8 && (data[pos] & 0x80) != 0) {
        int bit = 1;
        while ((data[pos] & (1 << (7 - bit))) != 0 && bit < 7) bit++;
        ch = (char) (data[pos] & (1 << (7 - bit)) - 1);
        while (bit > 1) {
          ch = (char) (ch << 6 | data[pos + 1] & 0x3F);
          actualEnd--;
          bit--;
          pos++;
        }
        pos++;
      }
      else ch = (char) (data[pos++] & 0xFF);
      currentCell.setCharAt(i, ch);
      if (ch == 0) {
        actualEnd = i;
        break;
      }
    }
    currentCell.setLength(actualEnd);
    commitLine(destBuf, row);
  } // End appendBytes()

  /**
   * Always decodes UTF-8, whatever utf8 says, and always adds to the next row of buffer 0,
   * whatever destBuf and row say. When index maxLen is reached, chars maxLen-1 to maxLen+1 become
   * "..." and the length becomes maxLen + 2.
   */
  private static void appendTruncated(byte[] data, int pos, int len, int maxLen, int destBuf, int row, boolean utf8) {
    int actualEnd = len;
    currentCell.setLength(len);
    for (int i = 0; i < actualEnd; i++) {
      char ch;
      if ((data[pos] & 0x80) != 0) {
        int bit = 1;
        while ((data[pos] & (1 << (7 - bit))) != 0 && bit < 7) bit++;
        ch = (char) (data[pos] & (1 << (7 - bit)) - 1);
        while (bit > 1) {
          ch = (char) (ch << 6 | data[pos + 1] & 0x3F);
          actualEnd--;
          bit--;
          pos++;
        }
        pos++;
      } else ch = (char) (data[pos++] & 0xFF);
      currentCell.setCharAt(i, ch);
      if (ch == 0) {
        actualEnd = i;
        break;
      }
      if (i < maxLen) continue;
      currentCell.setCharAt(i - 1, (char) 46);
      currentCell.setCharAt(i, (char) 46);
      currentCell.setCharAt(i + 1, (char) 46);
      actualEnd = i + 2;
      break;
    }
    currentCell.setLength(actualEnd);
    commitLine(0, -1);
  } // End appendTruncated()

  private static void drawWrappedText(byte[] data, int pos, int len, int destBuf, int row) {
    currentCell.setLength(0);
    for (int i = 0; i < len; i++) {
      int wordStart = pos + i;
      int wordLength = 0;
      do {
        wordLength++;
      }
      while (wordStart + wordLength - pos < len && (data[wordStart + wordLength] & 0xFF) != 32 && (data[wordStart + wordLength] & 0xFF) != 44 && (data[wordStart + wordLength] & 0xFF) != 46 && (data[wordStart + wordLength] & 0xFF) != 33 && (data[wordStart + wordLength] & 0xFF) != 39 && (data[wordStart + wordLength] & 0xFF) != 63 && (utf8Text || (data[wordStart + wordLength] & 0xFF) != 160) && (!utf8Text || (data[wordStart + wordLength] & 0xFF) != 194 || (data[wordStart + wordLength + 1] & 0xFF) != 160) && (data[wordStart + wordLength] & 0xFF) != 0 && (data[wordStart + wordLength] & 0xFF) != 10 && (data[wordStart + wordLength] & 0xFF) != 13);
      int side;
      int compareLength;
      // a "<digit>-" prefix selects the side relative to the current one
      if (i + 1 < len && (data[pos + i] & 0xFF) >= 48 && (data[pos + i] & 0xFF) <= 57 && (data[pos + i + 1] & 0xFF) == 45) {
        side = (data[wordStart] - 48 - 1) ^ PlayerDatabase.currentSide;
        wordStart += 2;
        compareLength = wordLength - 2;
      } else {
        side = PlayerDatabase.currentSide;
        compareLength = wordLength;
      }
      boolean skip = false;
      for (int token = 0; token < PlayerDatabase.tokenCount; token++) {
        byte[] tokenBytes = PlayerDatabase.tokens[token];
        int tokenLength = PlayerDatabase.tokens[token].length;
        int comparison;
        if (compareLength == tokenLength) {
          comparison = 0;
          for (int k = 0; k < compareLength; k++) {
            if (data[k + wordStart] != tokenBytes[k]) {
              comparison = -1;
              break;
            }
          }
        }
        else comparison = -1;
        if (comparison == 0) {
          skip = true;
          if (token == 41 || token == 44) side = PlayerDatabase.currentSide ^ 1;
          else if (token == 48 || token == 49) side = LeagueManager.fixtureSlotA == LeagueManager.userSlot && LeagueManager.fixtureTeamA == LeagueManager.userTeamId ? 0 : 1;
          currentCell.appendText("\\");
          int glyph = PlayerDatabase.tokenRow(token, side, (side == 0 ? (int) LeagueManager.firstSideVariant : (int) LeagueManager.secondSideVariant));
          currentCell.appendText(new StringBuffer().append("").append((char) (48 + side * 20 + glyph)).toString());
          i += wordLength - 1;
        }
      }
      if (!skip) {
        char ch = (char) (data[pos + i] & 0xFF);
        if (ch == 92) ch = 124;
        if (utf8Text && (data[pos + i] & 0x80) != 0) {
          int runIdx = 1;
          while ((data[pos + i] & (1 << (7 - runIdx))) != 0 && runIdx < 7) runIdx++;
          ch = (char) (data[pos + i] & (1 << (7 - runIdx)) - 1);
          while (runIdx > 1) {
            i++;
            ch = (char) (ch << 6 | data[pos + i] & 0x3F);
            runIdx--;
          }
        }
        if (ch == 146 || ch == 8217) currentCell.appendText("'");
        else if (ch == 133 || ch == 8230) currentCell.appendText("...");
        else currentCell.appendText(new StringBuffer().append("").append(ch).toString());
      }
    }
    int index = bufferCounts[0];
    bufferCounts[0]++;
    cellGrid[0][index] = null;
    cellGrid[0][index] = currentCell.resolvedCopy(cellGrid[1]);
  }// End drawWrappedText()

  private static void showTextCell(int cellId, int variant, int row) {
    currentText = getText(cellId, variant);
    currentCell.setLength(0);
    currentCell.appendCell(currentText);
    commitLine(0, row);
  }// End showTextCell()

  private static void showText(String str, int destBuf, int row) {
    currentCell.setLength(0);
    currentCell.appendText(str);
    commitLine(destBuf, row);
  } // End showText()

  private static void showTime() {
    currentText = getText(20 + 240, 0);
    currentCell.setLength(0);
    currentCell.appendNumber(flags[164]);
    currentCell.appendCell(currentText);
    currentCell.appendNumber(flags[165]);
    currentCell.appendCell(currentText);
    if (flags[166] < 10) currentCell.appendNumber(0);
    currentCell.appendNumber(flags[166]);
    commitLine(0, -1);
  } // End showTime()

  public static void showCounter(int row) {
    currentText = getText(225, 0);
    currentCell.setLength(0);
    currentCell.appendNumber(flags[228]);
    currentCell.appendCell(currentText);
    currentCell.appendNumber(flags[229]);
    commitLine(0, row);
  }// End showCounter()

  public static void showValue(int val, int row) {
    currentCell.setLength(0);
    currentCell.appendNumber(val);
    commitLine(0, row);
  }// End showValue()

  /** store a snapshot of the current cell in the given buffer row **/
  private static int commitLine(int destBuf, int row) {
    int index = row;
    if (row == -1) {
      index = bufferCounts[destBuf];
      bufferCounts[destBuf]++;
    } else if (row >= bufferCounts[destBuf]) bufferCounts[destBuf] = row + 1;
    try {
      cellGrid[destBuf][index] = null;
      cellGrid[destBuf][index] = currentCell.snapshot();
    } catch (Exception e) {
      new StringBuffer().append("*** Blam: ").append(index).toString();
    }
    return index;
  }// End commitLine()

  private static void refreshVisibleItems() {
    // Requires baseIndex + pageSize within candidateIds. flags[252] marks items below the page and
    // flags[251] items above it.
    for (int i = 0; i < pageSize; i++) LeagueManager.storeSearchRow(PlayerDatabase.loadPlayer(LeagueManager.candidateIds[baseIndex + i], LeagueManager.playerBuffer), LeagueManager.candidateIds[baseIndex + i], i);
    flags[252] = 0;
    if (itemCount > baseIndex + pageSize) flags[252] = 1;
    flags[251] = 0;
    if (baseIndex > 0) flags[251] = 1;
  }// End refreshVisibleItems()

  public static void ensureSlotsLoaded() {
    try { for (int i = 0; i < 4; i++) if (ScreenManager.recordExists(1 + i)) ;else ScreenManager.createRecord(1 + i); }
    catch (Exception ioe) {}
  }// End ensureSlotsLoaded()

  public static void loadNextChunk() {
    try {
      // Record ids start at 1. saveBlockCount advances only after a successful read, so a failure
      // retries the same chunk.
      byte[] data = ScreenManager.readRecord(1 + LeagueManager.saveBlockCount);
      System.arraycopy(data, 0, LeagueManager.saveBuffer, 0, data.length);
      LeagueManager.byteOffset = 0;
      LeagueManager.saveBlockCount++;
    } catch (Exception ioe) {
      new StringBuffer().append("Can't load RMS Chunk ").append(LeagueManager.saveBlockCount).toString();
    }
  }// End loadNextChunk()

  public static void saveNextChunk() {
    try { ScreenManager.createRecord(1 + LeagueManager.saveBlockCount); } catch (Exception r) {}
    try {
      byte[] data = new byte[LeagueManager.byteOffset];
      System.arraycopy(LeagueManager.saveBuffer, 0, data, 0, LeagueManager.byteOffset);
      ScreenManager.writeRecord(1 + LeagueManager.saveBlockCount, data);
      LeagueManager.byteOffset = 0;
      LeagueManager.saveBlockCount++;
    } catch (Exception ioe) {}
  }// End saveNextChunk()

  /**
   * Numbers above 10 are cut down to at most their leading digits (1234 becomes 12), and a result
   * of 11, 12 or 13 forces suffix 3.
   */
  private static int ordinalSuffix(int num) {
    if (num < 0) num = -num;
    byte suffix = ordinalSuffixes[num % 10];
    if (num > 10) {
      for (; num > 100; num /= 10) ;
      if (num == 11) suffix = 3;
      else if (num == 12) suffix = 3;
      else if (num == 13) suffix = 3;
    }
    return suffix;
  } // End ordinalSuffix()

  private static Sprite loadTintedSprite(String name, int rgb, int width) {
    int colour = rgb;
    int resourceOffset = ResourceLoader.getResourceOffset(new StringBuffer().append(name).append(".png").toString());
    byte[] colour_data = new byte[3];
    byte[] data = ResourceLoader.loadResource(new StringBuffer().append(name).append(".png").toString());
    int offset = Sprite.paletteOffset(data, resourceOffset);
    int length = 256;
    for (int b = 2; b >= 0; b--) {
      colour_data[b] = (byte) colour;
      colour >>= 8;
    }
    int rgb_length = (data[offset - 6] & 255) << 8 | (data[offset - 5] & 255);
    if ((rgb_length /= 3) < 256) length = rgb_length;
    int i = 0;
    for (int j = offset; i < length; j += 3) {
      int total = (data[j] & 255) + (data[j + 2] & 255);
      total >>= 1;
      if (total <= 128) {
        for (int k = 0; k < 3; k++) {
          int mult = colour_data[k] & 255;
          data[j + k] = (byte) (mult * total / 128);
        }

      } else {
        for (int k = 0; k < 3; k++) {
          int mult = (255 - (colour_data[k] & 255) << 8) / 128;
          data[j + k] = (byte) ((total - 128) * mult >> 8);
          data[j + k] += colour_data[k];
        }

      }
      i++;
    }

    Sprite.updatePalette(data, offset);
    return Sprite.create(data, resourceOffset, new StringBuffer().append(name).append(".spr").toString());
  } // End loadTintedSprite()

  private static void drawSegmentedBar(int x, int y, int total, Sprite sprite, int width, int i1, int i2) {
    int[] seg_width = {0, 0, 0};
    int[] seg_order = {0, 0, 0};
    seg_order[0] = 0;
    seg_order[1] = 1;
    seg_order[2] = 2;
    for (int i = 0; i < 3; i++) seg_width[i] = sprite.frameWidth(seg_order[i]);
    int drawX = x;
    for (int part = 0; part < 3; part++) {
      int repeat = 1;
      int overhang = 0;
      if (part == 1) {
        repeat = (total - (seg_width[0] + seg_width[2])) / seg_width[1] + 1;
        overhang = drawX + repeat * seg_width[part] - (x + total - seg_width[2]);
      }
      for (; repeat > 0; repeat--) {
        sprite.drawFrame(canvas, drawX, y, seg_order[part], 0, 20);
        drawX += (seg_width[part] - overhang);
        overhang = 0;
      }

      if (part == 1) drawX = x + total - seg_width[2];

    }

  } // End drawSegmentedBar()

  public static void loadMatchSprites(int firstColour, int secondColour) {
    colourBarSprites[0] = null;
    colourBarSprites[0] = loadTintedSprite("/match_colour_bar", firstColour, 0);
    arrowSprites[0] = null;
    arrowSprites[0] = loadTintedSprite("/match_arrow", firstColour, 0);
    colourBarSprites[1] = null;
    colourBarSprites[1] = loadTintedSprite("/match_colour_bar", secondColour, 0);
    arrowSprites[1] = null;
    arrowSprites[1] = loadTintedSprite("/match_arrow", secondColour, 0);
  } // End loadMatchSprites()

  private static void setupFixture(int round, int slot) {
    // six bytes per fixture, three fixtures per round
    int base = (round * 3 + slot) * 6;
    LeagueManager.fixtureTeamA = LeagueManager.startupData[base];
    LeagueManager.fixtureSlotA = LeagueManager.startupData[base + 1];
    LeagueManager.fixtureTeamB = LeagueManager.startupData[base + 2];
    LeagueManager.fixtureSlotB = LeagueManager.startupData[base + 3];
    int homeOffset = 18 + 72 * LeagueManager.fixtureSlotA;
    flags[2] = LeagueManager.teamData[LeagueManager.fixtureTeamA][homeOffset + 23];
    int awayOffset = 18 + 72 * LeagueManager.fixtureSlotB;
    flags[5] = LeagueManager.teamData[LeagueManager.fixtureTeamB][awayOffset + 23];
    if (LeagueManager.startupData[base + 4] == 0) {
      LeagueManager.userTeamId = LeagueManager.fixtureTeamA;
      LeagueManager.userSlot = LeagueManager.fixtureSlotA;
      flags[51] = 3;
      flags[54] = 0;
      flags[52] = 1;
      flags[55] = 0;
      flags[53] = -94;
      flags[56] = -95;
    } else {
      LeagueManager.userTeamId = LeagueManager.fixtureTeamB;
      LeagueManager.userSlot = LeagueManager.fixtureSlotB;
      flags[51] = 0;
      flags[54] = 3;
      flags[52] = 0;
      flags[55] = 1;
      flags[53] = -95;
      flags[56] = -94;
    }
    flags[57] = 0;
    if ((counters[slot + 21] & 1 << round) != 0) flags[57] = 1;
  } // End setupFixture()

  public static boolean sameColourFamily(int first, int second) {
    if ((first & 12632256) == (second & 12632256)) return true;
    return false;
  } // End sameColourFamily()

  private static int positionRating(byte[] record, int positionCode) {
    int rating = 0;
    // An index of 10 or more is redirected through record[24]. Positions other than 0 to 3
    // return 0.
    if (positionCode >= 10) positionCode = record[24];
    switch (LeagueManager.skillTable[positionCode]) {
      case 0:
        rating = record[20];
        break;

      case 1:
        rating = record[19] + record[22] + record[17];
        rating /= 3;
        break;

      case 2:
        rating = record[18] + record[20] + record[21];
        rating /= 3;
        break;

      case 3:
        rating = record[16] + record[22] + record[17];
        rating /= 3;
        break;
    }

    return rating;
  } // End positionRating()

    /** Leaving the boot menu keeps the chosen language and sound setting. */
    private static void startGame() {
        saveSettings();
    }

    /** Puts the cursor on the selected row of the list window. */
    private static void fillList() {
        if (listEndRow > listFirstRow) {
            focusIndex = listFirstRow + selectedIndex - baseIndex;
        }
    }

    /** Scroll arrows 253/254 follow the vertical scroller. */
    private static void updateScrollArrows() {
        if (scrollState[7] > 0) {
            flags[253] = scrollState[5] > 0 ? 1 : 0;
            flags[254] = scrollState[5] < scrollState[7] ? 1 : 0;
        }
    }

    /** Empties the two text-cell pools after a language change. */
    private static void resetGrids() {
        bufferCounts[0] = 0;
        bufferCounts[1] = 0;
    }

    /** Reloads the region files and the caption of the new language. */
    private static void reloadGraphics() {
        loadRegion();
    }

    /** Reloads the language-dependent thousands separator. */
    private static void refreshTeam() {
        loadCharLabel();
    }

    /**
     * Handler 27 and screen -116 call these with counters[24] and [25]. What they did cannot be
     * recovered from their callers, and no screen of the menu scripts uses them, so they do nothing.
     */
    private static void applySetting(int setting, int value) {
    }

    private static void openEntry(int first, int second) {
    }
}
