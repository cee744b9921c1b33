package unnamed;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's main canvas. Implementing Runnable lets an instance be handed to a Thread as its
 * body. The static fields below are set up once per class load and are shared by all instances.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static, so the state value is shared by every GameCanvas and survives replacing the canvas
     * object.
     */
    public static int appState;
    public BattleScene battle;
    public String labels[];
    public Image logoImage;
    private int frameCounter;
    private String[] menuTexts;
    int pageIndex;
    private Vector records;
    boolean paused;
    public int score;
    private int level;
    private int scrollY;
    private int scrollMax;
    public boolean running;

    public int cursorIndex;
    public int itemCount;
    public int gameTick;
    private Image frameImage;
    private String[][][] textPages;
    public int textIndex;
    public boolean animating;
    public boolean dialogClosing;
    public int dialogueStep;
    public int selectedItem;
    public int coins;
    private int cursorX;
    private int blinkPhase;
    private Image portrait;
    private Image panelImage;
    private int[] itemCounts;
    public int energy;
    public int levelNumber;
    public int hits;
    public int misses;
    public int comboCount;
    public boolean gameOver;
    public int altPanelIndex;
    public Hashtable[] caches;
    private Hashtable cache;
    public Hashtable itemTable;
    public Image[] popupImages;
    public Image[] iconImages;
    private Image[] iconImages2;
    public Image[] hudImages;
    private Image cursorImage;
    private Image[] buttonImages2;
    public Image[] bulletImages;
    public Image[] buttonImages;
    public Image[] explosionImages;
    public Image[] monsterImages;
    public Image[] arrowImages;
    private Image[] digitImages;
    private Image titleImage;
    public MenuController controller;
    public Image shadowImage;
    public MenuController nextScreen;
    public Image background;
    public int mode;
    private boolean redrawNeeded;
    private MenuController dropSprite;
    private Image bannerImage;
    private String statusText;
    private int offsetX;
    private int offsetY;
    boolean soundEnabled;
    public boolean battleStarted;
    private int startTime;
    private int spawnCount;
    private int delay;
    private String statusText2;
    private int listIndex;
    private int listTop;
    private int lastKey;
    private int currentMode;
    private String[] messageLines;
    private int tick;
    private boolean animating2;
    public int pageIndex2;
    public int pageSize;
    public int choiceIndex;
    public int scrollOffset;
    public int maxScroll;
    private int animFrame;
    private int animFrame2;
    private ItemRecord connection;
    private int[] bobOffsets;
    private int pauseTicks;
    private int cursorRow;
    private int cursorLimit;
    public int gridCols;
    private int cursorCol;
    private int actionType;
    private int actionTarget;
    private int actionValue;
    public boolean panelVisible;
    public int panelOffset;
    private Image[] logoFrames;
    private int logoFrame;
    public String[] hints;
    public int bannerX;
    public int bannerY;
    private String[] saveNames;
    private int savedSlot;
    private int pressedKey;
    private int repeatDelay;
    private int[] repeatKeys;
    private int repeatCount;
    private int[][] grid;
    private int gridHeight;
    private int gridWidth;
    public boolean vibrating;
    private int cursorFrame;
    private int cursorTicks;
    public int buttonCount;
    private Record player;
    private int playerLevel;
    private int playerExp;
    private String[] confirmLabels;
    private int playerScore;
    private int bestScore;
    private int lastScore;
    private int countdown;
    private int idleTicks;
    public Vector sprites;
    public boolean bonusActive;
    private Vector bullets;
    private int recoilTicks;
    private int arrowPhase;
    private int arrowOffset;
    public String[] levelNames;
    public int bonusTimer;
    private int lastTooltipIndex;
    private RecipeInfo currentRecipe;
    private boolean resumable;
    private int progressValue;
    private Image heartImage;
    private int headerOffset;
    int collisionGrid[][];
    private Image[] cloudImages;
    private Image[] scoreDigitsB;
    int difficulty;
    public boolean dropsActive;
    public Vector drops;
    private MenuController dialogScreen;
    private DropItem currentDrop;
    boolean dropPending;
    int damage;
    int armor;
    private Random random;
    public boolean tipShown;
    public int tipX;
    public int tipY;
    public String tipText;
    private Image[] tipImages;
    private int tipIndex;
    private String[] tipTexts;
    private Vector particles;
    private int particleCount;
    private int maxParticles;
    private int sceneScrollC;
    private int introX;
    private int cameraX;
    private int cameraY;
    private int cameraZoom;
    private int cameraShake;
    private Image[] menuImages;
    private Image crosshairImage;
    private AudioPlayer audio;
    public int volume;
    private boolean pendingReset;
    private int hpBarX;
    private int tutorialTimer;
    boolean resetDone;
    private int barY;
    /**
     * Twenty slots, allocated once in the static initializer and shared across instances.
     */
    private static String[] stringTable;
    private int dataOffset = 0;
    private int dataPos;
    private long seedA;
    private static long elapsedTime;
    /**
     * Static, so one MIDlet reference serves all canvases.
     */
    private static MIDlet midlet;
    private Image scratchImage;
    /**
     * Starts at 2 for each new instance.
     */
    private byte headerByte = 2;
    /**
     * The reference is final, so this always stays the same 256-byte array. Only its contents can
     * change.
     */
    private final byte[] keyBuffer = new byte[256];
    private int bufferPos;
    private int bufferLen;
    private int readPos;
    private int shaH1;
    private int mixState;
    private int mixTemp;
    private int mixIndex;
    private long mixSeed;
    private int mixCount;
    private byte[] shaBuffer;
    private int[] shaW;
    /**
     * Reset to 0 in the static initializer, before any instance exists.
     */
    private static int initCount;
    /**
     * Filled from the bundled resource when the class is first initialized, not per instance.
     */
    private static byte[] data;
    private static int xorKey0 = 3172580;
    private static int xorKey2 = -1042405006;
    private static int xorKey4 = -2038479215;
    private static int xorKey6 = -1668554255;
    private static int xorKey8 = -503225551;
    private static int xorKey10 = 55009361;
    private static int xorKey12 = -1484669029;
    private static int xorKey14 = -1244020989;
    private static int xorKey16 = 2029390272;
    private static int xorKey18 = 1779230842;
    private static long xorKey1 = 325837835;
    private static long xorKey3 = 825431059;
    private static long xorKey5 = 1943667727;
    private static long xorKey7 = -1013564045;
    private static long xorKey9 = -2048597089;
    private static long xorKey11 = 2029390272;
    private static long xorKey13 = 466586639;
    private static long xorKey15 = 825431059;
    private static long xorKey17 = 2017233866;
    private static long xorKey19 = 3439392;
    static {
        stringTable = new String[20];
        data = new byte['\u0bb3'];
        initCount = 0;
        Object placeholder = null;
        byte[] buffer = new byte['\u0bb3'];

        // Load the packed resource data into the shared buffer
        try {
            // The leading slash makes the name absolute, so it is looked up from the root of the
            // application's resources, not relative to the String class's package.
            InputStream stream = "".getClass().getResourceAsStream("/_bb");
            // A single read fills at most the 2995 bytes of data. Any bytes past that in the
            // resource are never loaded.
            stream.read(data);
            stream.close();
        } catch (Exception ignored) {
        }
    }
}
