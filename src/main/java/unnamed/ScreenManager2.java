package unnamed;

import com.ea.sdk.SDKMIDlet;

final class ScreenManager2 {
    public static byte[] rawData;
    private static int[][] indexTable;
    private static boolean initialised;
    private static int blinkTimer;
    private static boolean needsRedraw;
    private static boolean active = false;
    private static boolean paused;
    private static GridCell[][] cellGrid;
    private static int[] bufferCounts;
    private static GridCell currentCell;
    public static int delay;
    public static int screenMode;
    private static StringBuffer logBuffer;
    private static StringBuffer textBuffer;
    private static byte[] codeBytes;
    private static int scriptPos;
    private static int dataPos;
    private static int cachedKey;
    private static int holdTicks;
    private static int dragStart;
    private static int frameIndex;
    private static byte[] buffer;
    private static int pendingOffset;
    private static int animFrame;
    private static int cursorPos;
    private static short[] limitPair = new short[2];
    private static short[] offsetPair = new short[2];
    private static GridCell currentSprite;
    private static char[] charBuffer;
    private static DrawContext activeContext;
    private static Sprite[] sprites;
    private static short[] itemFlags;
    private static int itemCount;
    private static int selectedItem;
    private static int scrollTop;
    private static int scrollBottom;
    public static int[] counters;
    public static int[] flags;
    private static byte[] attributes;
    private static int cursorX;
    private static int cursorY;
    private static boolean cursorVisible;
    private static int targetX;
    private static int targetY;
    public static int menuResult;
    private static int repeatCount;
    private static int[] screenStack = new int[10];
    private static int[] keyMap = new int[8];
    private static DrawSurface surface;
    private static DrawContext surfaceContext;
    private static int pendingAction;
    private static int lastRow;
    private static int lastCol;
    private static int lastSelection = -1;
    private static GridCell scratchCell = new GridCell((byte) 0);
    private static String statusText;
    private static Sprite[] colourBarSprites = null;
    private static Sprite[] arrowSprites = null;
    private static byte[] animData = null;
    private static int accentColour = 4751129;
    private static String[] regionSuffixes = {"_en", "_br", "_co"};
    public static long pressTimeA;
    public static long pressTimeB;
    private static int idleTimeout;
    private static int idleTimer;
    public static int frameCount;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int lineHeight;
    private static int lineCount;
    public static int lastSelected;
    public static int lastPageOffset;
    public static int menuX;
    public static int menuY;
    private static byte menuSlot;
    private static byte subSlot;
    private static byte gridColumns;
    private static byte focusRow;
    private static byte gridOrigin;
    private static byte prevRow;
    private static byte prevColumn;
    private static byte activeIndex;
    private static byte pageIndex;
    public static byte heroStatus;
    public static byte heroLevel;
    public static byte heroType;
    public static byte heroRank;
    private static byte fadeStep;
    private static byte fadeDir;
    private static byte fadeValue;
    private static byte tabIndex;
    private static byte tabCount;
    private static byte blinkState;
    private static byte soundFlag;
    private static long lastBlinkTime;
    private static byte listMode;
    private static short scoreValue;
    private static short[] cursorXs;
    private static short[] cursorYs;
    private static char[] charLabel;
    private static int[] historyBuffer;
    private static int[][] layers;
    private static short[][] tileMaps;
    private static short[] tileRow;
    private static int heroHp;
    private static byte slideDir;
    private static int slideOffset;
    private static byte[][] animFrames;
    private static byte[] frameData;
    private static int[] slidePositions;
    private static int slideIndex;
    private static int slideX;
    private static int slideY;
    private static int slideTimer;
    private static long lastSlideTime;
    private static long lastStamp;
    private static int elapsedTime;

    static {
        int[] weights = {1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
        pressTimeA = 0L;
        pressTimeB = 0L;
        idleTimeout = 30000;
        fadeStep = 0;
        fadeDir = 0;
        fadeValue = 0;
        slideOffset = 0;
        slidePositions = new int[]{248, 0, 341, 0, 327, 0, 341, 0, 327, 0, 4, 0};
        slideIndex = 0;
        slideTimer = 0;
        elapsedTime = 0;
    }

    public static void init(GameCanvas gc) {
        logBuffer = new StringBuffer(32);
        textBuffer = new StringBuffer(32);
        surfaceContext = (surface = ScreenManager.createSurface(128)).getContext();
        counters = new int[32];
        for (int i = 0; i < 32; i++) {
            counters[i] = 0;
        }
        // If loadSettings() returns true, counters[0] picks the language; otherwise lastSelection
        // is used, which is -1 until set.
        if (loadLanguage(loadSettings() ? counters[0] : lastSelection)) {
            GameController.selection = 0;
        }
        currentCell = new GridCell();
        // Two fixed pools of 100 cells are filled up front, one count per pool in bufferCounts.
        cellGrid = new GridCell[2][100];
        bufferCounts = new int[2];
        for (int i2 = 0; i2 < 2; i2++) {
            bufferCounts[i2] = 0;
            for (int i3 = 0; i3 < 100; i3++) {
                cellGrid[i2][i3] = new GridCell((byte) 0);
            }
        }
        statusText = "";
    }

    /**
     * Runs in phases: phase 0 loads the menu file into codeBytes, and phase 2 reads header fields
     * from it, so phase 0 must come first for the same id.
     */
    public static void enterState(int id, int phase, int arg) {
        int i;
        try {
            switch (phase) {
                case 0:
                    screenMode = id;
                    charBuffer = new char[128];
                    flags = new int[256];
                    attributes = new byte[256];
                    indexTable = new int[3][27];
                    itemFlags = new short[128];
                    currentSprite = new GridCell((byte) 0);
                    lastRow = -1;
                    lastCol = -1;
                    // the two digits of the file name are the screen mode
                    logBuffer.setLength(0);
                    logBuffer.insert(0, "/menu00.bin");
                    // Only modes 0 to 99 give two digits; mode 1 loads "/menu01.bin", and a
                    // negative or larger mode writes non-digit characters.
                    logBuffer.setCharAt(5, (char) ((screenMode / 10) + 48));
                    logBuffer.setCharAt(6, (char) ((screenMode % 10) + 48));
                    codeBytes = ResourceLoader.loadBytes(logBuffer.toString());
                    if (screenMode == 1) {
                        ScreenManager.setMode(2);
                    } else if (screenMode == 2) {
                        ScreenManager.setMode(3);
                    }
                    // Little-endian 16-bit field at bytes 12 and 13; the "& 255" keeps bytes above
                    // 127 from sign-extending, so 0x34, 0x12 gives 0x1234 = 4660.
                    scriptPos = (codeBytes[12] & 255) | ((codeBytes[13] & 255) << 8);
                    sprites = new Sprite[readCodeByte()];
                    for (int cnt = 0; cnt < sprites.length; cnt++) {
                        // each entry: sprite name, optional palette file, then a skipped string
                        readString(logBuffer);
                        readString(textBuffer);
                        // An empty name leaves this slot null, which release() skips.
                        if (logBuffer.length() > 0) {
                            if (textBuffer.length() > 0) {
                                byte[] sec = ResourceLoader.loadBytes(textBuffer.toString());
                                // Frames of frmSize bytes follow an 8-byte header, so frmSize 48
                                // with a 200-byte file gives 48 / 3 = 16 and (200 - 8) / 48 = 4
                                // frames.
                                int frmSize = (sec[4] & 255) | ((sec[5] & 255) << 8);
                                sprites[cnt] = Sprite.create(logBuffer.toString(), sec, 8, frmSize / 3, (sec.length - 8) / frmSize, true);
                            } else {
                                sprites[cnt] = Sprite.load(logBuffer.toString());
                            }
                        }
                        // All three strings are read even for an empty entry, so the next entry
                        // starts at the right place.
                        readString(logBuffer);
                    }
                    break;
                case 1:
                    if (id == 1) {
                        loadRegion();
                        colourBarSprites = new Sprite[2];
                        arrowSprites = new Sprite[2];
                        // Both slots load the same two files, giving two separate Sprite objects
                        // of each.
                        for (i = 0; i < 2; i++) {
                            colourBarSprites[i] = Sprite.load("/match_colour_bar.spr");
                            arrowSprites[i] = Sprite.load("/match_arrow.spr");
                        }
                        return;
                    } else {
                        return;
                    }
                case 2:
                    // Size is the field at bytes 8-9 minus the field at bytes 6-7, e.g. 0x0200 -
                    // 0x0100 = 256; if the second is larger the size is negative, and the throw is
                    // caught below.
                    buffer = new byte[((codeBytes[8] & 255) | ((codeBytes[9] & 255) << 8)) - ((codeBytes[6] & 255) | ((codeBytes[7] & 255) << 8))];
                    new StringBuffer().append("load on create in").append(screenMode).toString();
                    switch (screenMode) {
                        case 1:
                            String temp = SDKMIDlet.a("MIDlet-Version");
                            // On null the status text keeps its previous value, "" after init().
                            if (temp != null) {
                                statusText = temp;
                            }
                            historyBuffer = new int[40];
                            layers = new int[5][8];
                            cursorXs = new short[8];
                            cursorYs = new short[8];
                            LeagueManager.saveHeader = new byte[11];
                            gridColumns = 5;
                            focusRow = 19;
                            gridOrigin = 18;
                            heroStatus = 0;
                            // Reads column 16 of the teamData row for heroStatus, which was just
                            // set to 0.
                            heroLevel = LeagueManager.teamData[heroStatus][16];
                            lastSelected = 0;
                            lastPageOffset = 0;
                            heroRank = 9;
                            heroHp = 0;
                            activeIndex = -1;
                            loadCharLabel();
                            break;
                    }
                    int n = arg;
                    // A negative arg selects the default screen stored at byte 16 of the menu
                    // file.
                    if (arg < 0) {
                        n = codeBytes[16] & 255;
                    }
                    enterScreen(n, false);
                    if (screenMode == 1) {
                        showNumber(4, 0, 26);
                    }
                    delay = 10;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            GameController.loading = 1;
        } catch (OutOfMemoryError e2) {
            GameController.loading = 1;
        } catch (Error e3) {
            GameController.loading = 1;
        }
    }

    public static void release() {
        LeagueManager.extraBytes = null;
        if (colourBarSprites != null) {
            for (int i = 0; i < 2; i++) {
                colourBarSprites[i] = null;
            }
            colourBarSprites = null;
        }
        if (arrowSprites != null) {
            for (int i2 = 0; i2 < 2; i2++) {
                arrowSprites[i2] = null;
            }
            arrowSprites = null;
        }
        // Mode 2 calls initMenu(2, 2) only while codeBytes is still loaded, so this must run
        // before codeBytes is cleared below.
        if (codeBytes != null) {
            switch (screenMode) {
                case 2:
                    initMenu(2, 2);
                    break;
            }
        }
        if (sprites != null) {
            for (int i3 = 0; i3 < sprites.length; i3++) {
                if (sprites[i3] != null) {
                    sprites[i3].dispose();
                    sprites[i3] = null;
                }
            }
        }
        sprites = null;
        codeBytes = null;
        currentSprite = null;
        buffer = null;
        charBuffer = null;
        itemFlags = null;
        flags = null;
        attributes = null;
        indexTable = null;
    }

    private static void loadRegion() {
        LeagueManager.extraBytes = null;
        // lastSelection indexes regionSuffixes and must be 0 to 2; a negative value skips loading
        // and leaves extraBytes null.
        if (lastSelection >= 0) {
            LeagueManager.extraBytes = ResourceLoader.loadBytes("/export" + regionSuffixes[lastSelection] + ".fmx");
            PlayerDatabase.loadCountry("/country" + regionSuffixes[lastSelection] + ".bin");
        }
        pendingAction = 0;
        initMenu(2, 2);
        // active is false only when the export file loaded and its byte 3 is zero; a file shorter
        // than 4 bytes throws here.
        if (LeagueManager.extraBytes == null || LeagueManager.extraBytes[3] != 0) {
            active = true;
        } else {
            active = false;
        }
    }
}
