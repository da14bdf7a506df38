/*
 * Runs a whole question-driven day simulation on one MIDP canvas: a byte state selects what run()
 * updates and what paint() draws, from logo and sound prompts through menus, a carbon calculator
 * and the game itself to an end-of-day statistics screen. run() reschedules itself with
 * Display.callSerially, does logic at most once per 75 ms and reads keys through KeyState, while
 * pointer taps become menu indexes plus synthetic key codes passed to keyPressed. setState is the
 * switch point for states; it clears pending keys and prepares data the new state's paint needs.
 * Loading runs on helper threads whose start methods share the threadStarted flag, and game
 * progress moves between fields and record stores through saveGameState, loadMenuImages,
 * saveDailyRecord and loadStatsData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * run() is handed to Display.callSerially rather than to a Thread, so each logic step runs on the
 * event thread after any pending repaint has been serviced.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Current screen, one of the STATE_ constants. Apart from the constructor's first assignment
     * it changes only through setState, which also clears KeyState so the key that caused the
     * switch is not read again by the new state.
     */
    private byte state;
    /**
     * Set by sizeChanged when the canvas becomes wider than 240 pixels. While it is true,
     * keyPressed, keyReleased and pointerPressed return without acting, and paint ends by covering
     * the screen with a black panel and a text prompt.
     */
    private boolean needRotate;
    /**
     * Holds the Graphics passed to the first paint call; later paint calls leave it unchanged.
     */
    private static Graphics screenGraphics;
    /**
     * Read at the top of every run() and compared with lastFrameTime, the start of the last frame
     * that did work, to limit logic and repaint requests to one per 75 ms.
     */
    private long now;
    private long lastFrameTime;
    /**
     * Package-visible stop flag: once true, run() no longer reschedules itself and calls
     * destroyApp on the midlet instead.
     */
    boolean exiting;
    /**
     * Set by hideNotify. While true, paint shows only a pause panel and run() ignores every key
     * except mask 131072, which clears the flag and restarts the music if sound is on.
     */
    private boolean inBackground;
    /**
     * Screens 0 to 18 cover loading, menus, calculator and play; 100 to 104 are the logo, sound
     * question and exit screens. run(), paint() and setState each switch on these values, so a new
     * state needs a case in run() and paint() and, if it needs data prepared, one in setState.
     */
    private static final byte STATE_SPLASH = 0;
    private static final byte STATE_LOADING_MAIN = 1;
    private static final byte STATE_SOUND_ASK = 2;
    static final byte STATE_TITLE_INTRO = 3;
    static final byte STATE_MAIN_MENU = 4;
    private static final byte STATE_STATS_CHART = 5;
    private static final byte STATE_MORE_GAMES = 6;
    private static final byte STATE_SETTINGS = 7;
    private static final byte STATE_HELP_TEXT = 8;
    private static final byte STATE_CREDITS_TEXT = 9;
    private static final byte STATE_EXIT_NOTICE = 10;
    private static final byte STATE_LOADING_GAME = 11;
    static final byte STATE_GAME_PLAY = 12;
    private static final byte STATE_PAUSE = 13;
    private static final byte STATE_DAILY_STATS = 14;
    private static final byte STATE_LOADING_MENU = 15;
    private static final byte STATE_CATEGORY_MENU = 16;
    private static final byte STATE_CONFIRM = 17;
    private static final byte STATE_CONTINUE_MENU = 18;
    private static final byte STATE_LOGO_WAIT = 100;
    private static final byte STATE_LOGO_SOUND_ASK = 101;
    private static final byte STATE_LOGO_ANIM = 102;
    private static final byte STATE_FAREWELL = 103;
    private static final byte STATE_EXIT_CONFIRM = 104;
    /**
     * Top y of the first option row in the open question box; drawGameScreen writes it each frame
     * and pointerPressed divides a tap's distance below it by 25 to pick the option under the
     * finger.
     */
    private int menuY;
    /**
     * Doubles as the title screen and as the backdrop of every main-menu sub-screen through
     * drawBackground; releaseMenuImages drops it, so drawBackground needs loadMenuImages or
     * loadTitleImages to have run first.
     */
    private Image titleImage;
    private Image[] optionImages;
    private Image[] logoImages;
    /**
     * Frame count for STATE_SPLASH; paint shows logoImages[0] below 15, logoImages[1] from 15, and
     * from 25 on also starts the startup thread.
     */
    private byte logoTimer;
    /**
     * Position of the moving block in the loading bar in 5-pixel steps; starting at -3 puts the
     * 15-pixel block just left of the 100-pixel track so it slides in, and drawLoading wraps it
     * back to -3 once offset * 5 passes 115.
     */
    private byte loadingOffset = -3;
    /**
     * Shared guard for startLoadThread, startGameLoadThread and startMenuLoadThread: each starts
     * its thread only while this is false and then sets it, so calling them from per-frame code
     * launches a single thread. It is public, and this class only ever sets it.
     */
    public boolean threadStarted = false;
    private SoundPlayer soundPlayer;
    private SoundPlayer musicPlayer;
    private Image[] soundImages;
    private Image anyKeyImage;
    /**
     * Starts at the screen width so the title image begins fully off-screen to the right before
     * sliding to x 0.
     */
    private int titleX = ScreenConfig.screenWidth;
    /**
     * Alpha, 0 to 255, of the press-any-key image on the title screen: it rises 15 per frame after
     * the slide, and after a key it falls 15 per frame until reaching 0 moves on to the main menu,
     * so each fade takes 17 frames.
     */
    private int promptAlpha = 0;
    /**
     * Next entry of titleSlideSteps to apply; it advances once per frame while the title is still
     * sliding.
     */
    private int titleSlideIndex;
    /**
     * Switches the title screen from waiting for a key to fading the prompt out.
     */
    private boolean titleKeyPressed;
    private static byte[] titleSlideSteps = new byte[]{5, 15, 25, 40, 60, 60, 20, 15, 0};
    /**
     * Selected row in both the seven-item main menu (0 to 6) and the four-item pause menu (0 to
     * 3); drawBoardBg also uses it to pick the heading image of main-menu sub-screens.
     * setState(STATE_PAUSE) and resetMenuSelection set it to 0.
     */
    private byte menuIndex;
    /**
     * Centre x and top y of the first main-menu item; items sit 28 pixels apart, and both paint
     * and the pointer hit test read these values, so moving the menu means changing only this
     * pair.
     */
    private int[] menuPos = new int[]{180, 125};
    private Image handImage;
    /**
     * Fourteen images: 0 to 6 are the plain menu items and 7 to 13 the highlighted versions, so
     * the selected item is drawn again from index menuIndex + 7.
     */
    private Image[] menuImages;
    /**
     * One heading image per main-menu item, indexed by menuIndex in drawBoardBg.
     */
    private Image[] menuHandImages;
    private Image boardBg;
    /**
     * Fade-in of the main menu, rising 15 per frame; run() ignores menu keys until it reaches 255
     * and paint draws the highlight and hand only from then.
     */
    private int menuAlpha;
    /**
     * chartX, chartBaseY, chartColumns and chartRows are set in setState(STATE_STATS_CHART) and
     * give the grid's first vertical line, its bottom line and how many lines are drawn 26 and 10
     * pixels apart.
     */
    private int chartX;
    private int chartBaseY;
    private int chartColumns;
    private int chartRows;
    public static String pendingUrl = "";
    /**
     * Calculator screen flags: showingIntro covers the intro text, typeMenuOpen the category row
     * and resultShown the computed total; when the first two are false, actionState chooses
     * between the action grid and number entry.
     */
    private boolean showingIntro;
    private boolean typeMenuOpen;
    private boolean resultShown;
    private boolean closing = false;
    /**
     * Index into typeNames and the first level of CarbonEmissionFactors.emissionFactors; key and
     * tap handling keep it in 0 to 4 by wrapping.
     */
    private byte typeIndex;
    /**
     * Five category labels drawn 28 pixels apart from typeLabelX, which lets pointerPressed turn a
     * tap's x offset into an index by dividing by 28.
     */
    private static String[] typeNames = new String[]{"衣", "行", "食", "住", "其他"};
    private String[] introLines;
    private String typeLabel;
    private String actionLabel;
    private String inputText;
    private String resultText;
    private int resultValue;
    /**
     * typeLabelX and menuTopY fix where the category row is drawn; actionRowY, resultRowY and
     * resultTextY are derived from menuTopY when a category is confirmed.
     */
    private int typeLabelX = 45;
    private int menuTopY = 125;
    private int actionRowY;
    private int resultRowY;
    private int resultTextY;
    /**
     * actionType is the confirmed action row, actionCursor the highlighted one, actionState 0
     * while choosing and 1 while entering a number, actionCount the number of rows for the
     * category and actionColumns 1 or 2 for the grid layout.
     */
    private byte actionType;
    private byte actionCursor;
    private byte actionState;
    private byte actionCount;
    private byte actionColumns;
    /**
     * Row in the settings panel: 0 toggles sound and 1 deletes saved data; the marker is drawn 30
     * pixels lower per row.
     */
    private byte settingIndex;
    private Image[] settingImages;
    private String[] helpLines;
    private String[] creditLines;
    /**
     * Frames spent in the current answer phase; compared with tickLimit to decide when the next
     * scene starts and which ticks move the clock.
     */
    private int tickCounter;
    /**
     * Accumulated carbon, capped at 20000; the status bar fills its width in proportion to
     * carbonTotal / 20000 and the daily statistics divide it by 1000.
     */
    private int carbonTotal;
    /**
     * Carbon added to carbonTotal on each clock step while stepRemaining stays non-negative after
     * its decrement; both are blended with the new amount when an answer carries carbon.
     */
    private int stepRate;
    private int stepRemaining;
    /**
     * healthScore and environmentScore collect each answer's deltas without bounds during play;
     * saveDailyRecord clamps them to 0 to 50 at the end of the day. healthDelta and envChange keep
     * the last answer's deltas and are saved with the game.
     */
    private int healthScore;
    private int healthDelta;
    private int environmentScore;
    private int envChange;
    private Image pinImage;
    private Image carbonBarImage;
    private Image questionBgImage;
    private Image dialogBgImage;
    private Image hyponImage;
    private Image statisticsBgImage;
    private Image numberImage;
    private Image starImage;
    /**
     * Left x and top y of the carbon bar image; the bar is revealed by clipping its width rather
     * than by scaling it.
     */
    private static int[] barOrigin = new int[]{63, 42};
    /**
     * clockDx and clockDy hold 60 offsets each, indexed by a hand position 0 to 59 and added to
     * the clock centre to find the hand's tip; an index outside 0 to 59 would throw, and run()
     * reduces positions modulo 60 when the clock advances.
     */
    private static byte[] clockDx = new byte[]{0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -6, -7, -7, -8, -8, -9, -9, -10, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -4, -3, -2, -1};
    private static byte[] clockDy = new byte[]{-10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -6, -7, -7, -8, -8, -9, -9, -10};
    /**
     * Clock hand positions 0 to 59; the minute hand moves minutesPerStep positions per clock step
     * and the hour hand one position each time the minute hand lands on a position where % 12 is
     * 11.
     */
    private byte hourHand;
    private byte minuteHand;
    /**
     * minutesPerStep and ticksPerStep set the clock speed for the current answer and are put back
     * to 1 by resetDialogState; stepCounter counts qualifying ticks toward ticksPerStep.
     */
    private byte minutesPerStep;
    private byte ticksPerStep;
    private byte stepCounter;
    /**
     * Question text wrapped to the box width by resetDialogState.
     */
    private String[] questionLines;
    private boolean questionLoaded = false;
    /**
     * True while a question and its options are shown and keys pick an option; false while the
     * chosen answer plays out, the clock runs and carbon accumulates.
     */
    private boolean awaitingAnswer = true;
    /**
     * Row of CarbonEmissionFactors.scenes for the current question. 121 is the first scene of a
     * new game, 121 and 122 show a single confirm button instead of options, and a negative value
     * ends the day.
     */
    private int sceneId;
    /**
     * Delay before the question box appears: resetDialogState sets it to 1, run() increments it
     * while above 0, and the box is drawn only at 0 or above 40, so a new image is shown alone for
     * about 40 frames. Scene 121 sets it to 0 and skips the delay.
     */
    private int fadeInTimer;
    /**
     * optionCount comes from column 2 of the scene row; optionCursor is the highlighted option and
     * wraps modulo optionCount.
     */
    private byte optionCount;
    private byte optionCursor;
    /**
     * Frames the answer phase lasts at least before the next scene, 10 when the next scene id is 0
     * and 50 otherwise; it is also the divisor for clock speed.
     */
    private int tickLimit;
    /**
     * Clock time the chosen action represents, three times the action's first value; compared with
     * tickLimit to set minutesPerStep or ticksPerStep.
     */
    private int actionTime;
    /**
     * Raw values from the chosen option's action list; the scene rules at the end of the answer
     * phase may redirect nextSceneId.
     */
    private int carbonChange;
    private int healthChange;
    private int envChangeRaw;
    private int nextSceneId;
    /**
     * Number of clock steps over which the answer's carbonChange is spread.
     */
    private int stepCapacity;
    private String answerText;
    /**
     * Question images live in a four-slot ring: imageSlot is the image on screen and (imageSlot +
     * 1) % 4 receives the next one; currentImageSlot keeps the slot shown when the day ends, for
     * the statistics screen's backdrop.
     */
    private int imageSlot;
    private int currentImageSlot;
    public Image[] questionImages;
    /**
     * Horizontal offset of a selected option too wide for the box; it starts at 20 after each
     * cursor move and drops 2 per painted frame, wrapping once the text has fully left.
     */
    private int textScroll;
    /**
     * Height of the clip through which the question text is revealed, growing 15 pixels per frame
     * once the box has finished opening.
     */
    private int boxGrowth;
    /**
     * Left edge of the helper icon, which starts off-screen at the screen width.
     */
    private int iconX = ScreenConfig.screenWidth;
    /**
     * One of the ICON_ constants: ICON_FLY_IN moves the icon 5 pixels left per frame until fully
     * visible, ICON_IDLE then holds it, ICON_FLY_OUT moves it right until off-screen, and
     * ICON_HIDE stops drawing it.
     */
    private byte iconState;
    private static final byte ICON_HIDE = 0;
    private static final byte ICON_FLY_OUT = 1;
    private static final byte ICON_FLY_IN = -1;
    private static final byte ICON_IDLE = 2;
    /**
     * Per-frame moves of the outgoing question image; the index stops at the last entry, so 20
     * repeats. On a 240-pixel screen the steps 10, 50, 35 and 25 reach 120 and six more steps of
     * 20 reach 240, ten frames in all.
     */
    private static byte[] slideSteps = new byte[]{10, 50, 35, 25, 20};
    private int slideX;
    private int slideIndex;
    /**
     * Question box geometry: boxX and boxY are the top-left corner, boxWidth the final width
     * (boxWidthCur equals it), boxHeightTarget the final height, boxHeightCur the animated height,
     * and boxState is 1 while opening, -1 while closing and 0 when still.
     */
    private int boxX;
    private int boxY;
    private int boxWidthCur;
    private int boxHeightCur;
    private int boxWidth;
    private int boxHeightTarget;
    private byte boxState;
    private Image[] boardImages;
    /**
     * currentImageName is the image chosen for the current step, or null when it equals
     * lastImageName, the last non-empty name chosen; drawGameScreen draws an outgoing image only
     * for a non-empty currentImageName.
     */
    private String currentImageName;
    private String lastImageName;
    private byte bonusFlag = 0;
    /**
     * Hour-hand position that dinner scenes set and at which the clock holds until a dinner
     * question is asked; startNewGame starts the hour hand at 30 as well.
     */
    private byte dinnerHour = 30;
    /**
     * lunchAsked and dinnerAsked are set by the lunch and dinner scenes and gate the clock;
     * hasShoppingBag comes from scene 101 and bagCount counts arrivals at scene 104.
     */
    private boolean lunchAsked;
    private boolean dinnerAsked;
    private boolean hasShoppingBag;
    private byte bagCount;
    /**
     * Eight images: 0 to 3 are the plain pause buttons and 4 to 7 the highlighted versions drawn
     * over the selected one.
     */
    private Image[] pauseImages;
    /**
     * Pause menu rows, matching menuIndex, the rows of pauseButtonPos and the first four
     * pauseImages.
     */
    private static final byte PAUSE_RESUME = 0;
    private static final byte PAUSE_SETTINGS = 1;
    private static final byte PAUSE_MAIN = 2;
    private static final byte PAUSE_EXIT = 3;
    /**
     * Top-left corner of each pause button; pointerPressed uses a 130 by 35 hit box from each
     * corner.
     */
    private static int[][] pauseButtonPos = new int[][]{{62, 109}, {110, 149}, {54, 183}, {50, 213}};
    /**
     * True while the settings panel is shown inside the pause menu; handleMenuInput clears it on
     * mask 131072 instead of leaving the pause state.
     */
    private boolean settingsOpen;
    /**
     * One row per day of the month, each holding carbon, health and environment as percentages of
     * 20000, 50 and 50; days without a record stay 0 and plot on the chart's bottom line.
     */
    private int[][] chartData;
    /**
     * Current date split on '.'; the first two parts are printed as the chart heading and must
     * match a record's first two parts for it to be plotted, and the third bounds how many days
     * are drawn.
     */
    private int[] dateParts;
    /**
     * Five numbers shown on the end-of-day screen, filled by setState(STATE_DAILY_STATS) and drawn
     * with the digit strip at statRowPos.
     */
    private String[] statValues;
    private int fadeAlpha;
    /**
     * envBars and healthBars split each star row: stars 0 to the bar value use the left 14-pixel
     * half of starImage and later stars the right half.
     */
    private byte envBars;
    private byte healthBars;
    /**
     * Positions of the five statValues numbers; statRowBase gives the left x and y of the two star
     * rows, whose stars step 15 pixels apart.
     */
    private static int[][] statRowPos = new int[][]{{195, 80}, {55, 122}, {90, 145}, {60, 212}, {65, 233}};
    private static int[] statRowBase = new int[]{100, 270};
    /**
     * Four images: 0 and 1 plain, 2 and 3 highlighted, for the two rows of the continue menu.
     */
    private Image[] contImages;
    /**
     * Row chosen in the continue menu, 0 or 1, toggled with XOR; it is public.
     */
    public byte menuChoice;
    private boolean hasPointer;
    /**
     * Cursor position inside inputText; digits are inserted there and the '*' key removes the
     * character before it.
     */
    private byte inputLen;
    /**
     * Non-zero while a number is being typed in the calculator: keyPressed then edits inputText
     * instead of queueing keys, and run() cycles the value from 1 to 100 to blink the cursor,
     * shown while value % 10 is below 7.
     */
    private byte cursorTimer;
    /**
     * Toast text; while non-empty, run() skips all state logic and counts messageTimer up to 30
     * frames, about 2.25 seconds, before clearing it, and paint draws it over every screen.
     */
    private String message = "";
    private byte messageTimer;
    /**
     * Which confirmation is shown: 0 quits from the main menu, 1 quits from pause after saving the
     * game, 2 saves and returns to the main menu from pause.
     */
    private byte confirmKind;
    /**
     * logoImage and soundAskImage belong to the first two logo screens and are dropped once sound
     * has been chosen; logoSprites and lastImage are loaded with them by loadLogoAssets.
     */
    private Image logoImage;
    private Image soundAskImage;
    private Image[] logoSprites;
    private Image lastImage;
    /**
     * Remembers the answer on the logo-screen sound question, so both players are switched on
     * again when the title screen hands over to the main menu.
     */
    private boolean wantsSound;
    private byte introTimer;
    /**
     * Current row of logoFrames; logoWait delays the first advance and then times the end of the
     * animation.
     */
    private int logoFrame;
    private int logoWait;
    private int buttonSize = 40;
    /**
     * Horizontal positions of the three logo sprites relative to the animation origin; logoSpeeds
     * and logoOffsets supply the vertical offsets and markers used in logoFrames.
     */
    private int[] logoXs = new int[]{35, 88, 140};
    private int[] logoSpeeds = new int[]{16, 14, 5, 1, -3, -2, 2};
    private int[] logoOffsets;
    /**
     * One row per animation frame: entries 0 to 5 are (sprite, vertical offset) pairs for the
     * three positions in logoXs. A sprite of -1 hides that position, 3 is drawn at the first
     * position and 4 at the third, and 5 draws sprite 6, sprite 5 or sprite 7 when its offset
     * equals logoOffsets[0], [1] or [2]; drawLogoSprites reads nothing past entry 5.
     */
    private int[][] logoFrames;

    /**
     * Sets full-screen mode, records pointer support, loads the logo assets before entering
     * STATE_LOGO_WAIT, whose paint draws logoImage, and finally queues the first run() so the
     * frame loop starts.
     */
    public GameCanvas() {
        int[] spareOffsets = new int[]{16, 12, 2, -8, -12};
        this.logoOffsets = new int[]{18, 15, -2, 0};
        // Rows are built from logoSpeeds and logoOffsets values; a type-5 entry whose offset is
        // logoOffsets[3] matches none of the three offsets tested in drawLogoSprites and draws
        // nothing in that frame.
        this.logoFrames = new int[][]{{2, this.logoSpeeds[6], 0, this.logoSpeeds[6], 1, this.logoSpeeds[6], 500}, {2, this.logoSpeeds[2], 0, this.logoSpeeds[2], 1, this.logoSpeeds[2], this.buttonSize}, {2, this.logoSpeeds[1], 0, this.logoSpeeds[1], 1, this.logoSpeeds[1], this.buttonSize}, {2, this.logoSpeeds[0], 0, this.logoSpeeds[0], 1, this.logoSpeeds[0], this.buttonSize, 2}, {-1, this.logoOffsets[0], -1, this.logoOffsets[0], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[0], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[1], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[2], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[3], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[0], -1, this.logoOffsets[0], this.buttonSize}, {-1, this.logoOffsets[0], 5, this.logoOffsets[1], 5, this.logoOffsets[0], this.buttonSize, 1}, {-1, this.logoOffsets[0], 5, this.logoOffsets[2], 5, this.logoOffsets[1], this.buttonSize}, {5, this.logoOffsets[0], 5, this.logoOffsets[3], 5, this.logoOffsets[2], this.buttonSize}, {5, this.logoOffsets[1], 5, this.logoOffsets[0], 5, this.logoOffsets[3], this.buttonSize}, {5, this.logoOffsets[2], 5, this.logoOffsets[1], 5, this.logoOffsets[0], this.buttonSize}, {5, this.logoOffsets[3], 5, this.logoOffsets[2], 5, this.logoOffsets[1], this.buttonSize}, {5, this.logoOffsets[0], 5, this.logoOffsets[3], 5, this.logoOffsets[2], this.buttonSize}, {5, this.logoOffsets[1], 5, this.logoOffsets[0], 5, this.logoOffsets[3], this.buttonSize}, {5, this.logoOffsets[2], 2, this.logoSpeeds[0], 5, this.logoOffsets[0], this.buttonSize}, {5, this.logoOffsets[3], 2, this.logoSpeeds[1], 5, this.logoOffsets[1], this.buttonSize}, {5, this.logoOffsets[0], 2, this.logoSpeeds[2], 5, this.logoOffsets[2], this.buttonSize}, {5, this.logoOffsets[1], 2, this.logoSpeeds[3], 5, this.logoOffsets[3], this.buttonSize}, {5, this.logoOffsets[2], 2, this.logoSpeeds[4], 5, this.logoOffsets[0], this.buttonSize}, {5, this.logoOffsets[3], 2, this.logoSpeeds[5], 5, this.logoOffsets[1], this.buttonSize}, {3, this.logoSpeeds[0], 2, this.logoSpeeds[6], 5, this.logoOffsets[2], this.buttonSize}, {3, this.logoSpeeds[1], 2, this.logoSpeeds[6], 5, this.logoOffsets[3], this.buttonSize}, {3, this.logoSpeeds[2], 2, this.logoSpeeds[6], 5, this.logoOffsets[0], this.buttonSize}, {3, this.logoSpeeds[3], 2, this.logoSpeeds[6], 5, this.logoOffsets[1], this.buttonSize}, {3, this.logoSpeeds[4], 2, this.logoSpeeds[6], 5, this.logoOffsets[2], this.buttonSize}, {3, this.logoSpeeds[5], 2, this.logoSpeeds[6], 5, this.logoOffsets[3], this.buttonSize}, {4, this.logoSpeeds[0], 2, this.logoSpeeds[6], 3, this.logoSpeeds[6], this.buttonSize}, {4, this.logoSpeeds[1], 2, this.logoSpeeds[6], 3, this.logoSpeeds[6], this.buttonSize}, {4, this.logoSpeeds[2], 2, this.logoSpeeds[6], 3, this.logoSpeeds[6], this.buttonSize}, {4, this.logoSpeeds[6], 2, this.logoSpeeds[6], 3, this.logoSpeeds[6], 1000}};
        this.setFullScreenMode(true);
        Logger.logLevel = 3;
        ScreenConfig.setScreenSize(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        this.state = STATE_SPLASH;
        this.hasPointer = this.hasPointerEvents();
        this.loadLogoAssets();
        // The logo assets must already be loaded here, since the next paint of STATE_LOGO_WAIT
        // draws logoImage.
        this.setState(STATE_LOGO_WAIT);
        // Starts the frame loop; from now on run() queues itself again at the end of every call.
        KEM.display.callSerially(this);
    }

    public static void exitApp() {
        KEM.instance.destroyApp(true);
    }

    /**
     * One pass of the frame loop: inside the 75 ms window it only reschedules; otherwise it queues
     * a repaint, then either counts down a toast, handles the background pause, or runs the
     * current state's logic, and finally queues itself again. Setting exiting ends the loop at its
     * next call.
     */
    public final void run() {
        this.now = System.currentTimeMillis();
        if (!exiting) {
            // The second test restarts the frame timing if the system clock moved backwards, which
            // would otherwise stall logic until the clock caught up with lastFrameTime + 75.
            if (now >= lastFrameTime + 75L || now < lastFrameTime) {
                lastFrameTime = System.currentTimeMillis();
                // The repaint is only queued; callSerially runs this method again after pending
                // repaints are serviced, so the paint shows the state after the logic below.
                this.repaint(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

                // While a toast is up the state's logic does not run at all, so the screen
                // underneath stays frozen for up to 30 frames.
                if (this.hasMessage()) {
                    if (++this.messageTimer >= 30) {
                        this.message = "";
                        this.messageTimer = 0;
                    }
                } else {
                    // Key input is sampled once per logic frame, before any state reads it with
                    // isPressed.
                    KeyState.update();

                    if (this.inBackground) {
                        if (KeyState.isPressed(131072)) {
                            this.inBackground = false;
                            // Only the looping music is restarted here; any other sound that was
                            // playing when the app was hidden is not resumed.
                            if (this.soundPlayer != null && this.soundPlayer.enabled) {
                                this.soundPlayer.play("/sound/s.mid", "audio/midi", (byte) -1);
                            }
                        }

                    } else {
                        switch (this.state) {
                            // Only counts; paint switches the logo images and starts the startup
                            // thread from this counter.
                            case STATE_SPLASH:
                                ++this.logoTimer;
                                break;

                            case STATE_LOADING_MAIN:
                                // Called every frame while loading; thanks to threadStarted only
                                // the first call starts a thread.
                                this.startLoadThread();
                                break;

                            case STATE_SOUND_ASK:
                                // Masks 65536 and 1048576 accept sound and start the music, mask
                                // 131072 declines; both lead to the title screen.
                                if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                    this.soundPlayer.enabled = true;
                                    this.musicPlayer.enabled = true;
                                    if (this.soundPlayer.enabled) {
                                        this.soundPlayer.play("/sound/s.mid", "audio/midi", (byte) -1);
                                    }

                                    this.setState(STATE_TITLE_INTRO);
                                } else if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_TITLE_INTRO);
                                }
                                break;

                            // Title sequence in four phases, one step per frame: slide the title
                            // in, fade the prompt in, wait for any key, then fade the prompt out
                            // and go to the main menu.
                            case STATE_TITLE_INTRO:
                                if (this.titleKeyPressed) {
                                    this.promptAlpha -= 15;
                                    if (this.promptAlpha <= 0) {
                                        // The sound question images and the prompt are dropped
                                        // here so their memory can be collected once the title is
                                        // left.
                                        this.soundImages = null;
                                        this.anyKeyImage = null;
                                        this.resetMenuSelection();
                                        // wantsSound was set on the logo sound screen, so sound is
                                        // switched on for the main menu even if STATE_SOUND_ASK
                                        // was never visited.
                                        if (this.wantsSound) {
                                            this.soundPlayer.enabled = true;
                                            this.musicPlayer.enabled = true;
                                            if (this.soundPlayer.enabled) {
                                                this.soundPlayer.play("/sound/s.mid", "audio/midi", (byte) -1);
                                            }
                                        }
                                        this.setState(STATE_MAIN_MENU);
                                    }
                                } else if (this.titleX > 0) {
                                    // The titleSlideSteps add up to 240, so with a 240-pixel
                                    // screen the title slides in from titleX = screenWidth to 0 in
                                    // eight frames, moving fast first and slowing at the end. The
                                    // max() clamps any overshoot to 0.
                                    this.titleX -= titleSlideSteps[this.titleSlideIndex++];
                                    this.titleX = Math.max(0, this.titleX);
                                } else if (this.promptAlpha < 255) {
                                    this.promptAlpha += 15;
                                    this.promptAlpha = Math.min(255, this.promptAlpha);
                                } else if (KeyState.hasPressed()) {
                                    this.titleKeyPressed = true;
                                }
                                break;

                            case STATE_MAIN_MENU:
                                if (this.menuAlpha < 255) {
                                    this.menuAlpha += 15;
                                    this.menuAlpha = Math.min(255, this.menuAlpha);
                                } else {
                                    if (KeyState.isPressed(2) || KeyState.isPressed(4096)) {
                                        // Mask 2 or 4096 moves forward and mask 1 or 64 back, both
                                        // wrapping: from item 6 forward gives 0, and from item 0
                                        // back gives (0 - 1 + 7) % 7 = 6.
                                        this.menuIndex = (byte) (++this.menuIndex % 7);
                                    } else if (KeyState.isPressed(1) || KeyState.isPressed(64)) {
                                        this.menuIndex = (byte) ((--this.menuIndex + 7) % 7);
                                    } else if (KeyState.isPressed(1048576) || KeyState.isPressed(512) || KeyState.isPressed(65536)) {
                                        // Item order: 0 play, 1 STATE_FAREWELL, whose confirm key
                                        // starts HomepageOpenThread, 2 monthly chart, 3
                                        // calculator, 4 settings, 5 help, 6 quit confirmation.
                                        switch (this.menuIndex) {
                                            case 0:
                                                // With no game in memory and no saved game in store
                                                // 1 a fresh game loads at once; otherwise the
                                                // continue menu lets the player choose.
                                                if (this.questionImages == null && !StorageUtil.recordStoreExists(1)) {
                                                    TextUi.resetScroll();
                                                    // Setting KeyState.enabled makes keyReleased,
                                                    // pointerPressed and pointerReleased ignore their
                                                    // events; in this class only sizeChanged clears it.
                                                    KeyState.enabled = true;
                                                    this.startGameLoadThread();
                                                } else {
                                                    this.setState(STATE_CONTINUE_MENU);
                                                }
                                                break;
                                            case 1:
                                                this.setState(STATE_FAREWELL);
                                                break;
                                            case 2:
                                                this.setState(STATE_STATS_CHART);
                                                break;
                                            case 3:
                                                this.setState(STATE_CATEGORY_MENU);
                                                break;
                                            case 4:
                                                this.settingIndex = 0;
                                                this.setState(STATE_SETTINGS);
                                                break;
                                            case 5:
                                                TextUi.resetScroll();
                                                this.setState(STATE_HELP_TEXT);
                                                break;
                                            case 6:
                                                this.confirmKind = 0;
                                                this.setState(STATE_CONFIRM);
                                                break;
                                        }
                                    }
                                }
                                break;

                            case STATE_STATS_CHART:
                                if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_MORE_GAMES:
                                // Mask 65536 starts a HomepageOpenThread on each press; mask
                                // 131072 returns to the main menu.
                                if (KeyState.isPressed(65536)) {
                                    new HomepageOpenThread(this).start();
                                } else if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_SETTINGS:
                                this.handleMenuInput();
                                break;

                            case STATE_HELP_TEXT:
                                if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_CREDITS_TEXT:
                                if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_EXIT_NOTICE:
                                // Only mask 131072, without 65536 in the same frame, ends the app;
                                // mask 65536 alone does nothing here.
                                if (!KeyState.isPressed(65536) && KeyState.isPressed(131072)) {
                                    KEM.instance.destroyApp(true);
                                }
                                break;

                            case STATE_LOADING_GAME:
                                this.startGameLoadThread();
                                break;

                            // Game play has two phases driven by awaitingAnswer: choosing an
                            // option, and playing out the answer while the clock and carbon
                            // advance. Mask 131072 pauses in either phase.
                            case STATE_GAME_PLAY:
                                // Counts the delay before the box appears; drawGameScreen sets it
                                // back to 0 once the box has settled.
                                if (this.fadeInTimer > 0) {
                                    ++this.fadeInTimer;
                                }

                                if (this.awaitingAnswer) {
                                    if (this.boxGrowth > this.boxHeightTarget || this.boxState != 0) {
                                        if (KeyState.isPressed(2)) {
                                            // Cursor moves wrap within optionCount; resetting
                                            // textScroll to 20 restarts the scroll of a long
                                            // option from its start.
                                            this.optionCursor = (byte) (++this.optionCursor % this.optionCount);
                                            this.textScroll = 20;
                                        } else if (KeyState.isPressed(1)) {
                                            this.optionCursor = (byte) ((--this.optionCursor + this.optionCount) % this.optionCount);
                                            this.textScroll = 20;
                                        } else if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                            // Each scenes row is laid out as: [0] question
                                            // text, [1] image name, [2] option count n, then n
                                            // option texts, n action lists, n answer texts and n
                                            // image names, all starting at index 3. Here the
                                            // action list for the chosen option sits at 3 + n +
                                            // cursor.
                                            final int[] action =
                                                    TextUi.parseShortList(CarbonEmissionFactors.scenes[this.sceneId][3 + this.optionCount + this.optionCursor], ",");
                                            // With the factor 3 the minute hand moves about
                                            // action[0] positions over the phase: for action[0]
                                            // 50, actionTime 150 against a limit of 50 gives 3
                                            // positions per step, and the qualifying ticks 1, 4,
                                            // ..., 49 give 17 steps, 51 positions.
                                            this.actionTime = action[0] * 3;
                                            this.carbonChange = action[1];
                                            this.healthChange = action[2];
                                            this.envChangeRaw = action[3];
                                            this.nextSceneId = action[4];
                                            this.stepCapacity = action[5];
                                            // Blends the carbon still to be added with the new
                                            // amount: for stepRate 10 with 4 steps left and an
                                            // action of 30 over 6 steps, newRate = 10·4 + 30·6 =
                                            // 220, stepRemaining becomes 6 and stepRate 220 / 6 =
                                            // 36. An action with zero carbon or zero capacity
                                            // leaves both untouched.
                                            if (this.carbonChange * this.stepCapacity != 0) {
                                                int newRate = this.stepRate * this.stepRemaining + this.carbonChange * this.stepCapacity;
                                                this.stepRemaining = Math.max(this.stepRemaining, this.stepCapacity);
                                                this.stepRate = newRate / this.stepRemaining;
                                                this.stepRate = Math.max(0, this.stepRate);
                                            }
                                            // healthDelta and envChange keep this answer's deltas
                                            // for saveGameState; tickCounter restarts the answer
                                            // phase from 0.
                                            this.healthDelta = this.healthChange;
                                            this.envChange = this.envChangeRaw;
                                            this.tickCounter = 0;

                                            // A next scene id of 0 shortens the answer phase to 10
                                            // frames.
                                            if (this.nextSceneId == 0) {
                                                this.tickLimit = 10;
                                            } else {
                                                this.tickLimit = 50;
                                            }

                                            // Only one of the two rates changes here; the other
                                            // keeps the value of 1 that resetDialogState set. An
                                            // action of 150 ticks against a limit of 50 moves the
                                            // minute hand 3 positions per step. An action of 25
                                            // ticks gives ticksPerStep = 50 / 25 = 2, so the hand
                                            // steps on every second qualifying tick.
                                            if (this.actionTime > this.tickLimit) {
                                                this.minutesPerStep = (byte) (this.actionTime / this.tickLimit);
                                            } else {
                                                this.ticksPerStep = (byte) (this.tickLimit / this.actionTime);
                                            }

                                            // Scores accumulate without bounds during the day;
                                            // they are clamped only when the day ends.
                                            this.healthScore += this.healthDelta;
                                            this.environmentScore += this.envChange;

                                            // Answer text and image name sit 2n and 3n past index
                                            // 3, n being optionCount; for 3 options and cursor 1
                                            // they are columns 10 and 13.
                                            this.answerText =
                                                    CarbonEmissionFactors.scenes[this.sceneId][3 + (this.optionCount << 1) + this.optionCursor];
                                            final String newImageName =
                                                    CarbonEmissionFactors.scenes[this.sceneId][3 + this.optionCount * 3 + this.optionCursor].trim();

                                            // Same comparison as in resetDialogState: an answer
                                            // naming the image chosen last gets a null
                                            // currentImageName, and lastImageName only moves on to
                                            // a non-empty name.
                                            this.currentImageName = this.lastImageName;
                                            if (this.currentImageName == null || newImageName == null || !this.currentImageName.equals(newImageName)) {
                                                this.currentImageName = newImageName;
                                            } else {
                                                this.currentImageName = null;
                                            }

                                            if (this.currentImageName != null && !this.currentImageName.trim().equals("")) {
                                                this.lastImageName = this.currentImageName;
                                            }

                                            this.loadQuestionImage(this.currentImageName);
                                            // A negative boxState makes drawGameScreen shrink the
                                            // box 20 pixels per frame until it closes.
                                            this.boxState = -1;
                                            this.awaitingAnswer = false;
                                            // TextUi's dialog reveal restarts for the answer text;
                                            // the answer phase ends only once
                                            // TextUi.dialogRevealed reaches the text's length.
                                            TextUi.resetDialog();
                                            TextUi.resetScroll();

                                            // The helper icon flies in only for answers that have
                                            // text.
                                            if (this.answerText != null && !this.answerText.equals("")) {
                                                this.iconState = ICON_FLY_IN;
                                            }

                                            // Scene 0 and the lunch scenes move the hour hand 5
                                            // positions per option index, so the third option
                                            // (cursor 2) adds 10. The lunch and dinner scenes, and
                                            // 111, record that their question has been asked,
                                            // which releases the clock's hold.
                                            switch (this.sceneId) {
                                                case 0:
                                                    this.hourHand = (byte) (this.hourHand + (this.optionCursor * 5));
                                                    break;
                                                case 23:
                                                case 68:
                                                case 90:
                                                    this.lunchAsked = true;
                                                    this.hourHand = (byte) (this.hourHand + (this.optionCursor * 5));
                                                    break;
                                                case 38:
                                                case 79:
                                                case 98:
                                                case 118:
                                                    this.dinnerAsked = true;
                                                    break;
                                                case 101:
                                                    // The first option at scene 101 means a shopping
                                                    // bag; any other option means none.
                                                    this.hasShoppingBag = (this.optionCursor == 0);
                                                    break;
                                                case 111:
                                                    this.lunchAsked = true;
                                                    break;
                                            }

                                            KeyState.enabled = true;
                                        }
                                    } else {
                                        this.boxGrowth += 15;
                                        if (this.boxGrowth > 15) {
                                            KeyState.reset();
                                        }
                                    }
                                } else {
                                    // Answer phase: each frame counts a tick, and the scene
                                    // changes once the limit is reached and the answer dialog is
                                    // fully revealed, so a long answer keeps the phase running
                                    // past tickLimit.
                                    ++this.tickCounter;
                                    if (this.tickCounter >= this.tickLimit && (TextUi.dialogText == null || TextUi.dialogRevealed >= TextUi.dialogText.length())) {
                                        this.tickCounter = 0;
                                        this.tickLimit = 0;
                                        this.answerText = null;
                                        // The slot on screen now is kept so the end-of-day screen
                                        // can draw the last scene image.
                                        this.currentImageSlot = this.imageSlot;
                                        // The switch below can still replace this target before
                                        // resetDialogState prepares it.
                                        this.sceneId = this.nextSceneId;
                                        switch (this.sceneId) {
                                            case 23:
                                            case 68:
                                            case 90:
                                            case 111:
                                                // The lunch scenes set the hour hand to 0 (twelve
                                                // o'clock); the dinner scenes set it to
                                                // dinnerHour.
                                                this.minuteHand = this.hourHand = 0;
                                                break;
                                            case 38:
                                            case 79:
                                            case 98:
                                            case 118:
                                                this.hourHand = this.dinnerHour;
                                                this.minuteHand = 0;
                                                break;
                                            case 104: {
                                                // Scene 104 counts a purchase and may redirect: with
                                                // no lunch asked yet and the hour at 0 it goes to
                                                // 111, and with lunch but no dinner asked and the
                                                // hour at dinnerHour it goes to 118.
                                                ++this.bagCount;
                                                if (!this.lunchAsked && this.hourHand == 0) {
                                                    this.sceneId = 111;
                                                } else if (this.lunchAsked && !this.dinnerAsked && this.hourHand == this.dinnerHour) {
                                                    this.sceneId = 118;
                                                }
                                                break;
                                            }
                                            case 116: {
                                                // With a shopping bag, scene 116 is replaced by 120,
                                                // and the bag count is not written into 116's text.
                                                if (this.hasShoppingBag) {
                                                    this.sceneId = 120;
                                                    break;
                                                }

                                                // the question text holds an '@' placeholder for the bag count
                                                final String template = CarbonEmissionFactors.questions()[this.sceneId][0];
                                                int atIndex = template.indexOf("@");
                                                final String beforeCount = template.substring(0, atIndex);
                                                final String afterCount = template.substring(atIndex + 1);
                                                // The question text is overwritten in the shared
                                                // table, so the '@' is taken from a fresh copy of
                                                // the table and each visit shows its own number.
                                                CarbonEmissionFactors.scenes[this.sceneId][0] = new StringBuffer(beforeCount).append(this.bagCount).append(afterCount).toString();
                                                break;
                                            }
                                        }

                                        // An icon that is visible or flying in leaves; a hidden
                                        // one stays hidden.
                                        if (this.iconState != ICON_HIDE) {
                                            this.iconState = ICON_FLY_OUT;
                                        }

                                        // A negative scene id ends the day;
                                        // setState(STATE_DAILY_STATS) then saves the day and
                                        // computes its figures.
                                        if (this.sceneId < 0) {
                                            this.setState(STATE_DAILY_STATS);
                                        } else {
                                            this.resetDialogState();
                                        }
                                    } else if (this.tickCounter < this.tickLimit && this.tickCounter % 3 == 1 && this.sceneId != 121) {
                                        // The clock is held at 0 until a lunch question has been
                                        // asked, and at dinnerHour until a dinner question has been
                                        // asked.
                                        // ticksPerStep sets how many qualifying ticks pass per step.
                                        if ((this.lunchAsked || this.hourHand != 0) && (!this.lunchAsked || this.dinnerAsked || this.hourHand < this.dinnerHour) && ++this.stepCounter >= this.ticksPerStep) {
                                            this.stepCounter = 0;
                                            this.minuteHand = (byte) ((this.minuteHand + this.minutesPerStep) % 60);
                                            // The hour hand moves one of its 60 positions each
                                            // time the minute hand lands on a position where % 12
                                            // == 11. With minutesPerStep above 1, that position can
                                            // be skipped.
                                            if (this.minuteHand % 12 == 11) {
                                                this.hourHand = (byte) (++this.hourHand % 60);
                                            }

                                            // Carbon is added on as many steps as stepRemaining
                                            // held: with 6 left, the decrements to 5 down to 0
                                            // each add stepRate, after which the value goes
                                            // negative and adding stops. The total is capped at
                                            // 20000, the full width of the status bar.
                                            if (--this.stepRemaining >= 0) {
                                                this.carbonTotal += this.stepRate;
                                                this.carbonTotal = Math.min(20000, this.carbonTotal);
                                            }
                                        }
                                    }
                                }

                                if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_PAUSE);
                                }
                                break;

                            case STATE_PAUSE:
                                // While settings are open handleMenuInput takes all keys;
                                // otherwise the four pause buttons are handled here.
                                if (this.settingsOpen) {
                                    this.handleMenuInput();
                                } else {
                                    // Resume returns straight to play and settings open in place;
                                    // main menu and exit each go through STATE_CONFIRM, which
                                    // saves the game before acting.
                                    if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                        switch (this.menuIndex) {
                                            case PAUSE_RESUME:
                                                this.setState(STATE_GAME_PLAY);
                                                break;
                                            case PAUSE_SETTINGS:
                                                this.settingsOpen = true;
                                                this.settingIndex = 0;
                                                break;
                                            case PAUSE_MAIN:
                                                this.confirmKind = 2;
                                                this.setState(STATE_CONFIRM);
                                                break;
                                            case PAUSE_EXIT:
                                                this.confirmKind = 1;
                                                this.setState(STATE_CONFIRM);
                                                break;
                                        }
                                    } else if (KeyState.isPressed(131072)) {
                                        this.setState(STATE_GAME_PLAY);
                                    } else if (KeyState.isPressed(2) || KeyState.isPressed(4096)) {
                                        this.menuIndex = (byte) (++this.menuIndex % 4);
                                    } else if (KeyState.isPressed(1) || KeyState.isPressed(64)) {
                                        this.menuIndex = (byte) ((--this.menuIndex + 4) % 4);
                                    }
                                }
                                break;

                            case STATE_DAILY_STATS:
                                // Fades the statistics backdrop in over 17 frames before the
                                // numbers are drawn and keys are read.
                                if (this.fadeAlpha < 255) {
                                    this.fadeAlpha += 15;
                                    this.fadeAlpha = Math.min(255, this.fadeAlpha);
                                } else if (KeyState.isPressed(131072)) {
                                    // Dropping questionImages, together with the deletion of store
                                    // 1 when the day ended, lets the main menu's play item start a
                                    // fresh game.
                                    KeyState.enabled = true;
                                    this.questionImages = null;
                                    this.questionLines = null;
                                    this.startMenuLoadThread();
                                }
                                break;

                            case STATE_LOADING_MENU:
                                this.startMenuLoadThread();
                                break;

                            case STATE_CATEGORY_MENU:
                                // The intro text appears only on the first visit, while introLines
                                // is still null; confirming it shows the category row.
                                if (this.showingIntro) {
                                    if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                        this.showingIntro = false;
                                    }
                                } else if (this.typeMenuOpen) {
                                    if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                        this.typeMenuOpen = false;
                                        this.typeLabel = typeNames[this.typeIndex];
                                        // Confirming a category lays out the rows below it: with
                                        // fontRowHeight 20 the gap is 30, giving actionRowY 155,
                                        // resultRowY 185 and resultTextY 185 + 45 = 230; category
                                        // 3 uses a gap of 20, giving 145, 165 and 205.
                                        int rowGap = ScreenConfig.fontRowHeight + 10;
                                        if (this.typeIndex == 3) {
                                            rowGap = ScreenConfig.fontRowHeight;
                                        }

                                        this.actionRowY = this.menuTopY + rowGap;
                                        this.resultRowY = this.actionRowY + rowGap;
                                        if (this.typeIndex == 3) {
                                            this.resultTextY = this.resultRowY + (rowGap << 1);
                                        } else {
                                            this.resultTextY = this.resultRowY + rowGap * 3 / 2;
                                        }
                                        this.actionState = 0;
                                        // Category 0 lists its actions in one column, the others
                                        // in two columns 65 pixels apart.
                                        if (this.typeIndex == 0) {
                                            this.actionColumns = 1;
                                        } else {
                                            this.actionColumns = 2;
                                        }
                                        this.actionCount = (byte) CarbonEmissionFactors.emissionFactors[this.typeIndex].length;
                                    } else if (KeyState.isPressed(131072)) {
                                        this.setState(STATE_MAIN_MENU);
                                    } else if (KeyState.isPressed(8)) {
                                        this.typeIndex = (byte) (++this.typeIndex % 5);
                                    } else if (KeyState.isPressed(4)) {
                                        this.typeIndex = (byte) ((--this.typeIndex + 5) % 5);
                                    }
                                } else if (!KeyState.isPressed(131072)) {
                                    // In the action grid masks 8 and 4 move one entry and masks 2
                                    // and 1 a whole row of actionColumns, all wrapping modulo
                                    // actionCount: with five entries in two columns, moving down
                                    // from entry 4 lands on (4 + 2) % 5 = 1.
                                    if (this.actionState == 0) {
                                        if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                            // Confirming an action starts number entry;
                                            // cursorTimer 1 switches keyPressed into editing mode
                                            // and starts the cursor blink.
                                            this.actionType = this.actionCursor;
                                            this.actionLabel = CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionType][0];
                                            this.actionState = 1;
                                            this.inputLen = 0;
                                            this.inputText = "";
                                            this.cursorTimer = 1;
                                        } else if (KeyState.isPressed(8)) {
                                            this.actionCursor = (byte) (++this.actionCursor % this.actionCount);
                                        } else if (KeyState.isPressed(4)) {
                                            this.actionCursor = (byte) ((--this.actionCursor + this.actionCount) % this.actionCount);
                                        } else if (KeyState.isPressed(2)) {
                                            this.actionCursor = (byte) ((this.actionCursor + this.actionColumns) % this.actionCount);
                                        } else if (KeyState.isPressed(1)) {
                                            this.actionCursor = (byte) ((this.actionCursor - this.actionColumns + this.actionCount) % this.actionCount);
                                        }
                                    } else {
                                        // Counts from 1 to 100 and back to 1 while editing;
                                        // keyPressed sets it to 0 when entry ends, which stops the
                                        // count.
                                        if (this.cursorTimer > 0) {
                                            ++this.cursorTimer;
                                        }

                                        if (this.cursorTimer > 100) {
                                            this.cursorTimer = 1;
                                        }

                                        // After a result is shown, a confirm key clears everything
                                        // and reopens the category row.
                                        if (this.resultShown && (KeyState.isPressed(65536) || KeyState.isPressed(1048576))) {
                                            this.resetCalculator();
                                        }
                                    }
                                } else {
                                    // Mask 131072 outside the category row abandons the current
                                    // entry and goes back to choosing a category instead of
                                    // leaving the screen.
                                    this.resetCalculator();
                                }
                                break;

                            case STATE_CONFIRM:
                                // Mask 65536 confirms and 131072 backs out; kind 1 saves and shows
                                // the exit screen, and kind 2 saves and reloads the main menu
                                // through its load thread.
                                switch (this.confirmKind) {
                                    case 0:
                                        if (KeyState.isPressed(65536)) {
                                            this.setState(STATE_EXIT_CONFIRM);
                                        } else if (KeyState.isPressed(131072)) {
                                            this.setState(STATE_MAIN_MENU);
                                        }
                                        break;

                                    case 1:
                                        if (KeyState.isPressed(65536)) {
                                            this.saveGameState();
                                            this.setState(STATE_EXIT_CONFIRM);
                                        } else if (KeyState.isPressed(131072)) {
                                            this.setState(STATE_PAUSE);
                                        }
                                        break;

                                    case 2:
                                        if (KeyState.isPressed(65536)) {
                                            KeyState.enabled = true;
                                            this.saveGameState();
                                            this.startMenuLoadThread();
                                        } else if (KeyState.isPressed(131072)) {
                                            this.setState(STATE_PAUSE);
                                        }
                                        break;
                                }
                                break;

                            case STATE_CONTINUE_MENU:
                                // Either vertical key flips between the two rows.
                                if (KeyState.isPressed(2) || KeyState.isPressed(1)) {
                                    this.menuChoice ^= 1;
                                } else if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                                    // Both rows start the same game load thread; the chosen row
                                    // stays in the public menuChoice.
                                    switch (this.menuChoice) {
                                        case 0:
                                            TextUi.resetScroll();
                                            KeyState.enabled = true;
                                            this.startGameLoadThread();
                                            break;
                                        case 1:
                                            TextUi.resetScroll();
                                            KeyState.enabled = true;
                                            this.startGameLoadThread();
                                            break;
                                    }
                                } else if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_LOGO_WAIT:
                                // Shows the game logo for 20 frames, about 1.5 seconds, before
                                // asking about sound.
                                if (++this.introTimer >= 20) {
                                    this.setState(STATE_LOGO_SOUND_ASK);
                                }
                                break;

                            case STATE_LOGO_SOUND_ASK:
                                // Either answer drops the two logo images; accepting also creates
                                // the players and sound images through loadSoundAssets and plays
                                // the logo clip before the animation.
                                if (KeyState.isPressed(65536)) {
                                    this.wantsSound = true;
                                    this.introTimer = 0;
                                    this.logoImage = null;
                                    this.soundAskImage = null;
                                    this.loadSoundAssets();
                                    this.soundPlayer.enabled = true;
                                    this.musicPlayer.enabled = true;
                                    if (this.soundPlayer.enabled) {
                                        this.soundPlayer.play("/logo/sound1.mid", "audio/midi", (byte) 1);
                                    }

                                    this.setState(STATE_LOGO_ANIM);
                                } else if (KeyState.isPressed(131072)) {
                                    this.wantsSound = false;
                                    this.introTimer = 0;
                                    this.logoImage = null;
                                    this.soundAskImage = null;
                                    this.setState(STATE_LOGO_ANIM);
                                }
                                break;

                            case STATE_LOGO_ANIM:
                                // logoWait is not reset when a frame advances, so the first frame
                                // is held for 15 ticks and each later frame for one; on the last
                                // frame logoWait climbs on from 15 and the startup load starts
                                // once it passes 25, 11 ticks later.
                                if (this.logoFrame < this.logoFrames.length - 1) {
                                    if (this.logoWait < 15) {
                                        ++this.logoWait;
                                    } else {
                                        ++this.logoFrame;
                                    }
                                } else if (++this.logoWait > 25) {
                                    this.startLoadThread();
                                }
                                break;

                            case STATE_FAREWELL:
                                if (KeyState.isPressed(65536)) {
                                    new HomepageOpenThread(this).start();
                                } else if (KeyState.isPressed(131072)) {
                                    this.setState(STATE_MAIN_MENU);
                                }
                                break;

                            case STATE_EXIT_CONFIRM:
                                // Mask 65536 starts a HomepageOpenWorker; mask 131072 ends the app
                                // at once.
                                if (KeyState.isPressed(65536)) {
                                    new HomepageOpenWorker(this).start();
                                } else if (KeyState.isPressed(131072)) {
                                    KEM.instance.destroyApp(true);
                                }
                                break;
                        }

                    }
                }
            }

            // Rescheduled on every call, including calls that did no work because 75 ms had not
            // passed, so the loop keeps polling through the event queue.
            KEM.display.callSerially(this);
        } else {
            KEM.instance.destroyApp(true);
        }
    }

    protected final void showNotify() {
    }

    /**
     * Marks the app as backgrounded, stops the sound player and drops pending keys; run() then
     * waits for mask 131072 before resuming, and showNotify does nothing.
     */
    protected final void hideNotify() {
        this.inBackground = true;
        if (this.soundPlayer != null && this.soundPlayer.enabled) {
            this.soundPlayer.stop();
        }
        KeyState.reset();
    }

    /**
     * Widths above 240 are treated as the wrong orientation: input is ignored and paint shows a
     * prompt until the width returns to 240 or less. KeyState.enabled follows the same test, so
     * pointer and key-release handling resume only in the narrow layout.
     */
    protected final void sizeChanged(final int width, final int height) {
        if (width > 240) {
            this.needRotate = true;
            KeyState.enabled = true;
        } else {
            this.needRotate = false;
            KeyState.enabled = false;
        }
    }

    /**
     * Two modes: while cursorTimer is positive the key edits the calculator number directly;
     * otherwise the code goes to KeyState's queue for the next logic frame.
     */
    protected final void keyPressed(final int keyCode) {
        if (!needRotate) {
            if (this.cursorTimer > 0) {
                final String text = this.inputText;
                final int maxLength = 4;
                // inputText is split at the cursor so edits happen at inputLen: with "12" and the
                // cursor at 2, key code 51 ('3') gives "123" and moves the cursor to 3.
                String before = text.substring(0, this.inputLen);
                final String after = text.substring(this.inputLen);
                // Code -7, also sent by a tap in the bottom-right corner, abandons entry and
                // returns to the action list.
                if (keyCode == -7) {
                    this.actionState = 0;
                    this.inputText = "";
                    this.inputLen = 0;
                    this.cursorTimer = 0;
                } else if (keyCode == -6 || keyCode == -5) {
                    this.resultShown = true;
                    this.computeResult();
                    this.cursorTimer = 0;
                } else if (this.inputLen > 0 && keyCode == 42) {
                    before = before.substring(0, --this.inputLen);
                } else if (text.length() >= maxLength) {
                    this.inputText = new StringBuffer(before).append(after).toString();
                    return;
                } else if (keyCode >= 48 && keyCode <= 57) {
                    before = new StringBuffer(before).append(keyCode - 48).toString();
                    ++this.inputLen;
                }
                this.inputText = new StringBuffer(before).append(after).toString();
            } else {
                KeyState.queueKey(keyCode);
            }
        }
    }

    /**
     * Key-up and pointer-up call KeyState.reset only in the narrow layout and while
     * KeyState.enabled is false.
     */
    protected final void keyReleased(int keyCode) {
        if (!needRotate && !KeyState.enabled) {
            KeyState.reset();
        }
    }

    /**
     * Taps become selections plus synthetic key codes: a 50 by 25 pixel area in each bottom corner
     * acts as code -6 on the left and -7 on the right, and elsewhere the tap is hit-tested against
     * the current state's layout. Nothing happens while KeyState.enabled is set.
     */
    protected final void pointerPressed(final int x, final int y) {
        if (!needRotate && !KeyState.enabled) {
            if (x < 50 && y > ScreenConfig.screenHeight - 25) {
                this.keyPressed(-6);
            } else if (x > ScreenConfig.screenWidth - 50 && y > ScreenConfig.screenHeight - 25) {
                this.keyPressed(-7);
            } else {
                switch (this.state) {
                    case STATE_TITLE_INTRO:
                        this.keyPressed(-6);
                        break;
                    case STATE_MAIN_MENU:
                        for (int i = 0; i < 7; ++i) {
                            // Item i's hit box is 70 by 30 centred on menuPos[0] from y menuPos[1]
                            // - 5 + 28·i, so with the default layout a tap at y 160 falls in item
                            // 1, which spans 148 to 178.
                            if (RandomUtil.pointInRect(menuPos[0] - 35, menuPos[1] - 5 + i * 28, 70, 30, x, y)) {
                                this.menuIndex = (byte) i;
                                this.keyPressed(-6);
                                break;
                            }
                        }
                        break;
                    case STATE_SETTINGS:
                        // The two rows are 30 pixels apart, matching the marker spacing drawn by
                        // drawSettingsToggle.
                        if (RandomUtil.pointInRect(80, ScreenConfig.screenHeight / 2 + 10, 80, 25, x, y)) {
                            this.settingIndex = 0;
                            this.keyPressed(-6);
                        } else if (RandomUtil.pointInRect(80, ScreenConfig.screenHeight / 2 + 40, 80, 25, x, y)) {
                            this.settingIndex = 1;
                            this.keyPressed(-6);
                        }
                        break;
                    case STATE_GAME_PLAY:
                        // Only while options are shown and the box is still and revealed; the row
                        // is the tap's distance below menuY divided by 25, the option spacing used
                        // when drawing.
                        if (this.awaitingAnswer && this.boxState == 0 && this.boxGrowth > 15 && RandomUtil.pointInRect(this.boxX + 10, this.menuY, this.boxWidth - 20, this.optionCount * 25, x, y)) {
                            this.optionCursor = (byte) ((y - this.menuY) / 25);
                            this.keyPressed(-6);
                        }
                        break;
                    case STATE_PAUSE:
                        if (this.settingsOpen) {
                            // Inside the pause menu the settings rows sit at fixed y 150 and 180.
                            if (RandomUtil.pointInRect(80, 150, 80, 25, x, y)) {
                                this.settingIndex = 0;
                                this.keyPressed(-6);
                            } else if (RandomUtil.pointInRect(80, 180, 80, 25, x, y)) {
                                this.settingIndex = 1;
                                this.keyPressed(-6);
                            }
                        } else {
                            for (int i = 0; i < 4; ++i) {
                                // Same 130 by 35 box as the drawn pause buttons; the return stops
                                // at the first match.
                                if (RandomUtil.pointInRect(pauseButtonPos[i][0], pauseButtonPos[i][1], 130, 35, x, y)) {
                                    this.menuIndex = (byte) i;
                                    this.keyPressed(-6);
                                    return;
                                }
                            }
                        }
                        break;
                    case STATE_CATEGORY_MENU:
                        if (this.typeMenuOpen) {
                            if (RandomUtil.pointInRect(typeLabelX, menuTopY + ScreenConfig.fontRowHeight, 140, ScreenConfig.fontRowHeight, x, y)) {
                                // A tap on the category row picks entry (x - 45) / 28, so x 110
                                // picks index 2.
                                this.typeIndex = (byte) ((x - typeLabelX) / 28);
                                this.keyPressed(-5);
                            }
                        } else if (this.actionState == 0) {
                            // The grid cell comes from the tap: with fontRowHeight 20 and
                            // actionRowY 155, y 200 is row (200 - 155 - 20) / 20 = 1, and x 150 on
                            // a 240-pixel screen is column 1, giving index 1·2 + 1 = 3 with two
                            // columns; the index is clamped to the valid entries and confirmed
                            // with code -5.
                            int row = (y - this.actionRowY - ScreenConfig.fontRowHeight) / ScreenConfig.fontRowHeight;
                            int column = x / (ScreenConfig.screenWidth >> 1);
                            int index = row * this.actionColumns + column;
                            this.actionCursor = (byte) Math.min(this.actionCount - 1, index);
                            this.actionCursor = (byte) Math.max(0, this.actionCursor);
                            this.keyPressed(-5);
                        }
                        break;
                    case STATE_CONTINUE_MENU:
                        // Buttons are 80 by 30, centred horizontally at y 165 and 215, around the
                        // rows drawn at 170 and 210.
                        if (RandomUtil.pointInRect(ScreenConfig.screenWidth - 80 >> 1, 165, 80, 30, x, y)) {
                            this.menuChoice = 0;
                            this.keyPressed(-6);
                        } else if (RandomUtil.pointInRect(ScreenConfig.screenWidth - 80 >> 1, 215, 80, 30, x, y)) {
                            this.menuChoice = 1;
                            this.keyPressed(-6);
                        }
                        break;
                }
            }
        }
    }

    protected final void pointerReleased(final int x, final int y) {
        if (!needRotate && !KeyState.enabled) {
            KeyState.reset();
        }
    }

    /**
     * Draws the current state over a fresh fill, then the toast band and finally, when the width
     * is wrong, a full-screen rotate prompt over everything.
     */
    protected final void paint(final Graphics gfx) {
        if (screenGraphics == null) {
            screenGraphics = gfx;
        }

        // In the background the whole screen is the pause panel; nothing of the current state is
        // drawn.
        if (this.inBackground) {
            GraphicsUtil.fillScreen(gfx, 10021515);
            gfx.setColor(255);
            gfx.drawString("暂停", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 17);
            gfx.drawString("返回", ScreenConfig.screenWidth - 5, ScreenConfig.screenHeight - 5, 40);
            return;
        }

        GraphicsUtil.fillScreen(gfx, 16777215);
        switch (this.state) {
            case STATE_SPLASH: {
                // Logo images load lazily on the first splash paint; clearLogo drops them again.
                if (this.logoImages == null) {
                    this.loadLogoImages();
                }

                if (this.logoTimer < 15) {
                    gfx.drawImage(this.logoImages[0], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
                } else if (this.logoTimer < 25) {
                    gfx.drawImage(this.logoImages[1], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
                } else {
                    // The startup thread is started from paint once the splash has shown for 25
                    // frames; the guard keeps repeated paints from starting more.
                    this.startLoadThread();
                    gfx.drawImage(this.logoImages[1], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
                }
                break;
            }

            case STATE_LOADING_MAIN: {
                this.drawLoading(gfx);
                break;
            }

            case STATE_SOUND_ASK: {
                GraphicsUtil.fillScreen(gfx, 10021515);
                gfx.drawImage(this.soundImages[0], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight, 33);
                gfx.drawImage(this.soundImages[1], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
                this.drawSoftKeys(gfx, 3, 4);
                break;
            }

            case STATE_TITLE_INTRO: {
                // Until the slide finishes, the part of the screen not yet covered by the title is
                // black.
                if (this.titleX > 0) {
                    GraphicsUtil.fillScreen(gfx, 0);
                }

                gfx.drawImage(this.titleImage, this.titleX, 0, 20);
                if (this.promptAlpha > 0) {
                    // A faded copy of the prompt is built from promptAlpha through ImageAlphaUtil
                    // on each paint.
                    gfx.drawImage(ImageAlphaUtil.applyAlpha(this.anyKeyImage, this.promptAlpha), ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - 50, 17);
                }
                break;
            }

            case STATE_MAIN_MENU: {
                this.drawBackground(gfx);

                for (int i = 0; i < 7; ++i) {
                    gfx.drawImage(ImageAlphaUtil.applyAlpha(this.menuImages[i], this.menuAlpha), this.menuPos[0], this.menuPos[1] + i * 28, 17);
                }

                if (this.menuAlpha >= 255) {
                    gfx.drawImage(this.menuImages[this.menuIndex + 7], this.menuPos[0], this.menuPos[1] + this.menuIndex * 28, 17);
                    // Anchor 24 is TOP | RIGHT, so the hand's right edge sits 5 pixels left of the
                    // highlighted item's left edge.
                    gfx.drawImage(this.handImage, this.menuPos[0] - this.menuImages[this.menuIndex + 7].getWidth() / 2 - 5, this.menuPos[1] + 5 + this.menuIndex * 28, 24);
                }
                break;
            }

            case STATE_STATS_CHART: {
                this.drawBackground(gfx);
                this.drawBoardBg(gfx);
                // The grid is clipped to the 131 by 101 plot area starting at (53, 150), so lines
                // past it are cut.
                gfx.setClip(53, 150, 131, 101);
                gfx.setColor(16777215);
                for (int i = 0; i < this.chartColumns; ++i) {
                    gfx.drawLine(this.chartX + i * 26, 150, this.chartX + i * 26, 250);
                }
                for (int i = 0; i < this.chartRows; ++i) {
                    gfx.drawLine(53, this.chartBaseY - i * 10, 183, this.chartBaseY - i * 10);
                }
                GraphicsUtil.setFullClip(gfx);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(255);
                // The first two date parts are shown joined with a dot.
                gfx.drawString(new StringBuffer(String.valueOf(this.dateParts[0])).append(".").append(this.dateParts[1]).toString(), (ScreenConfig.screenWidth >> 1) + 10, 130, 20);
                if (this.chartData != null) {
                    // Days are plotted from 1 up to today's day, dateParts[2], and each point is
                    // joined to the previous day's.
                    for (int i = 0; i < this.dateParts[2]; ++i) {
                        gfx.setColor(16711680);
                        // Row i holds day i + 1 and is drawn at x = 53 + 4·(i + 1) and y = 250 − value.
                        // The value is already a percentage of 20000, so 10000 carbon plots 50 pixels up.
                        gfx.fillRect(53 + 4 * (i + 1), 250 - this.chartData[i][0], 2, 2);
                        if (i > 0) {
                            gfx.drawLine(53 + i * 4, 250 - this.chartData[i - 1][0], 53 + 4 * (i + 1), 250 - this.chartData[i][0]);
                        }
                    }
                }
                TextUi.drawShadowString(gfx, "当月碳排量曲线图", ScreenConfig.screenWidth >> 1, 260, 5182604, 16770981, ScreenConfig.font, 1);
                this.drawSoftKeys(gfx, -1, 1);
                break;
            }

            case STATE_MORE_GAMES: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(16777215);
                gfx.drawString("更多精彩游戏", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 35, 17);
                gfx.drawString("尽在游戏频道", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 15, 17);
                gfx.drawString("http://games.example/", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 + 5, 17);
                break;
            }

            case STATE_SETTINGS: {
                this.drawBackground(gfx);
                this.drawBoardBg(gfx);
                this.drawSettingsToggle(gfx, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 + 10);
                this.drawSoftKeys(gfx, 0, 1);
                break;
            }

            case STATE_HELP_TEXT: {
                this.drawBackground(gfx);
                this.drawBoardBg(gfx);
                TextUi.drawScrollList(gfx, this.helpLines, ScreenConfig.font, ScreenConfig.fontRowHeight, 5182604, 16770981, 50, 135, ScreenConfig.screenWidth - 100, 130, 4, 2, (byte) 1);
                this.drawSoftKeys(gfx, -1, 1);
                break;
            }

            case STATE_CREDITS_TEXT: {
                this.drawBackground(gfx);
                GraphicsUtil.fillRectRgb(gfx, 15, 90, ScreenConfig.screenWidth - 30, ScreenConfig.screenHeight - 115, -2046820352);
                TextUi.drawScrollList(gfx, this.creditLines, ScreenConfig.font, ScreenConfig.fontRowHeight, 16777215, 16711935, 20, 95, ScreenConfig.screenWidth - 40, ScreenConfig.screenHeight - 125, 4, 3, (byte) 1);
                this.drawSoftKeys(gfx, -1, 1);
                break;
            }

            case STATE_EXIT_NOTICE: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(16777215);
                gfx.drawString("更多精彩游戏", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 35, 17);
                gfx.drawString("尽在游戏频道", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 15, 17);
                gfx.drawString("http://games.example/", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 + 5, 17);
                break;
            }

            case STATE_LOADING_GAME: {
                this.drawLoading(gfx);
                break;
            }

            case STATE_GAME_PLAY: {
                // A negative sceneId has no scene row to draw.
                if (sceneId >= 0) {
                    this.drawGameScreen(gfx);
                }
                break;
            }

            case STATE_PAUSE: {
                this.drawPauseMenu(gfx);
                break;
            }

            case STATE_DAILY_STATS: {
                this.drawStatisticsChart(gfx);
                break;
            }

            case STATE_LOADING_MENU: {
                this.drawLoading(gfx);
                break;
            }

            case STATE_CATEGORY_MENU: {
                this.drawCategoryMenu(gfx);
                break;
            }

            case STATE_CONFIRM: {
                GraphicsUtil.fillScreen(gfx, 10021515);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(255);
                String s = "";
                // Kinds 0 and 1 share the quit prompt; kind 2 asks about returning to the main
                // menu.
                switch (this.confirmKind) {
                    case 0:
                    case 1:
                        s = "是否退出游戏";
                        break;
                    case 2:
                        s = "是否回主菜单";
                        break;
                }
                gfx.drawString(s, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 17);
                this.drawSoftKeys(gfx, 3, 4);
                break;
            }

            case STATE_CONTINUE_MENU: {
                this.drawBackground(gfx);
                this.drawBoardBg(gfx);
                for (int i = 0; i < 2; ++i) {
                    if (i == this.menuChoice) {
                        // The selected row uses its highlighted image and settingImages[1] as a
                        // marker 8 pixels above.
                        gfx.drawImage(this.contImages[i + 2], ScreenConfig.screenWidth >> 1, 170 + i * 40, 17);
                        gfx.drawImage(this.settingImages[1], ScreenConfig.screenWidth >> 1, 170 + i * 40 - 8, 17);
                    } else {
                        gfx.drawImage(this.contImages[i], ScreenConfig.screenWidth >> 1, 170 + i * 40, 17);
                    }
                }
                this.drawSoftKeys(gfx, 0, 1);
                break;
            }

            case STATE_LOGO_WAIT: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.drawImage(this.logoImage, ScreenConfig.screenWidth >> 1, 56, 17);
                break;
            }

            case STATE_LOGO_SOUND_ASK: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.drawImage(this.logoImage, ScreenConfig.screenWidth >> 1, 56, 17);
                gfx.drawImage(this.soundAskImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight, 33);
                break;
            }

            case STATE_LOGO_ANIM: {
                GraphicsUtil.fillScreen(gfx, 0);
                // Logo animation origin; drawLogoSprites clips to a 176 by 208 area from here.
                this.drawLogoSprites(gfx, 32, 56);
                break;
            }

            case STATE_FAREWELL: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.drawImage(this.lastImage, 0, 0, 20);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(16777215);
                gfx.drawString("您确定要访问", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 35, 17);
                gfx.drawString("游戏频道并", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 10, 17);
                gfx.drawString("退出游戏吗？", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 + 15, 17);
                gfx.drawString("确认", 5, ScreenConfig.screenHeight - ScreenConfig.fontRowHeight - 5, 20);
                gfx.drawString("返回", ScreenConfig.screenWidth - 5, ScreenConfig.screenHeight - ScreenConfig.fontRowHeight - 5, 24);
                break;
            }

            case STATE_EXIT_CONFIRM: {
                GraphicsUtil.fillScreen(gfx, 0);
                gfx.drawImage(this.lastImage, 0, 0, 20);
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(16777215);
                gfx.drawString("更多精彩游戏", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 30, 17);
                gfx.drawString("尽在游戏频道", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 - 10, 17);
                gfx.drawString("http://games.example/", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight / 2 + 10, 17);
                gfx.drawString("确认", 5, ScreenConfig.screenHeight - 20, 20);
                gfx.drawString("退出", ScreenConfig.screenWidth - 5, ScreenConfig.screenHeight - 20, 24);
                break;
            }
        }

        if (this.hasMessage()) {
            gfx.setColor(0);
            // The toast is a black band 50 pixels high centred vertically, drawn after the state
            // so it covers it.
            gfx.fillRect(0, ScreenConfig.screenHeight - 50 >> 1, ScreenConfig.screenWidth, 50);
            gfx.setFont(ScreenConfig.font);
            gfx.setColor(16777215);
            gfx.drawString(this.message, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - ScreenConfig.fontRowHeight >> 1, 17);
        }

        if (needRotate) {
            // The rotate prompt uses getWidth and getHeight rather than ScreenConfig, so it covers
            // the canvas at its current size.
            gfx.setClip(0, 0, this.getWidth(), this.getHeight());
            gfx.setColor(0);
            gfx.fillRect(0, 0, this.getWidth(), this.getHeight());
            TextUi.drawShadowString(gfx, "请旋转切换模式", this.getWidth() >> 1, this.getHeight() / 2 - 10, 16777215, 16711935, ScreenConfig.font, 1);
        }
    }

    /**
     * Switches state, drops pressed keys so they are not read again in the new state, and prepares
     * the data that the new state's run and paint code expect; states without a case here need
     * nothing prepared.
     */
    public final void setState(final byte newState) {
        this.state = newState;
        KeyState.reset();
        switch (this.state) {
            case STATE_STATS_CHART: {
                this.loadStatsData();
                this.chartX = 53;
                this.chartBaseY = 250;
                if (this.chartData != null) {
                    this.chartColumns = this.chartData.length;
                }

                // After loadStatsData has built its 31 rows, the grid gets one vertical line per
                // row, 26 pixels apart, and the paint-time clip cuts off those beyond the plot
                // area.
                this.chartColumns = this.chartColumns < 5 ? 6 : this.chartColumns;
                this.chartRows = 11;
                break;
            }

            case STATE_PAUSE: {
                this.menuIndex = 0;
                break;
            }

            case STATE_DAILY_STATS: {
                // The saved in-progress game is deleted as the day ends; saveDailyRecord also
                // clamps both scores before they are used below.
                StorageUtil.deleteRecordStore(1);
                this.saveDailyRecord();
                this.statValues = null;
                this.statValues = new String[5];

                // Worked example: carbonTotal 12500 gives 12, then 12·365 = 4380, then (4380 -
                // 2300) / 19 = 109, then 4380·120 = 525600; every division truncates.
                final int outputCarbon = Math.max(0, this.carbonTotal / 1000);
                this.statValues[0] = Integer.toString(outputCarbon);

                final int yearlyCarbon = outputCarbon * 365;
                this.statValues[1] = Integer.toString(yearlyCarbon);

                final int excessAmount = Math.max(0, yearlyCarbon - 2300) / 19;
                this.statValues[2] = Integer.toString(excessAmount);

                this.statValues[3] = Integer.toString(yearlyCarbon * 120);

                // Formats scaled with three decimals: 12·120 / 38 = 37 has fewer than four digits
                // and becomes "0." plus "037" taken from 1037, giving 0.037; an output of 400
                // gives 1263, which splits into 1.263.
                final int scaled = outputCarbon * 120 / 38;
                final String text = Integer.toString(scaled);
                final String print;
                if (text.length() < 4) {
                    print = new StringBuffer("0.").append(Integer.toString(scaled + 1000).substring(1)).toString();
                } else {
                    print = new StringBuffer(text.substring(0, text.length() - 3)).append(".").append(text.substring(text.length() - 3)).toString();
                }
                this.statValues[4] = print;

                this.fadeAlpha = 0;

                // With scores clamped to 0..50 by saveDailyRecord, (50 - score) / 20 is 0 for 31
                // to 50, 1 for 11 to 30 and 2 for 0 to 10.
                this.envBars = (byte) ((50 - this.environmentScore) / 20);
                this.envBars = (byte) Math.min(4, this.envBars);
                this.envBars = (byte) Math.max(0, this.envBars);

                this.healthBars = (byte) ((50 - this.healthScore) / 20);
                this.healthBars = (byte) Math.min(4, this.healthBars);
                this.healthBars = (byte) Math.max(0, this.healthBars);
                break;
            }

            case STATE_CATEGORY_MENU: {
                if (this.introLines == null) {
                    this.showingIntro = true;
                    this.introLines = TextUi.wrapText("在我们生活的点滴中，其实时刻都在的制造着二氧化碳。|随着环境危急日益严峻，全世界的人们共同宣扬起一个主题：低碳生活，这不仅是一个口号，也渐渐成为一种时尚的生活态度。|你了解日常衣食住行的每个细节里会产生多少千克碳吗？来计算一下吧。", ScreenConfig.screenWidth - 100, ScreenConfig.font, '|');
                }

                // Every visit starts with the category row open and nothing entered.
                this.resetCalculator();
                break;
            }

            case STATE_CONTINUE_MENU: {
                try {
                    // The continue images load once; a failure is logged and leaves the array
                    // partly filled.
                    if (this.contImages == null) {
                        this.contImages = new Image[4];
                        for (int i = 0; i < 4; ++i) {
                            this.contImages[i] = Image.createImage(new StringBuffer("/ui/cont_").append(i).append(".png").toString());
                        }
                    }
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
                this.menuChoice = 0;
                break;
            }

            case STATE_EXIT_CONFIRM: {
                // Both players are stopped and dropped before the exit screen is shown.
                if (this.soundPlayer != null) {
                    this.soundPlayer.stop();
                    this.soundPlayer = null;
                }

                if (this.musicPlayer != null) {
                    this.musicPlayer.stop();
                    this.musicPlayer = null;
                }
                break;
            }
        }
    }

    /**
     * Draws titleImage as the full-screen backdrop from the top-left corner.
     */
    private void drawBackground(Graphics gfx) {
        gfx.drawImage(titleImage, 0, 0, 20);
    }

    /**
     * Soft-key label images, indexed by the drawSoftKeys arguments 0 to 4; loaded once and kept.
     */
    public final void loadOptionImages() {
        try {
            if (optionImages == null) {
                optionImages = new Image[5];

                for (int i = 0; i < 5; ++i) {
                    optionImages[i] = Image.createImage(new StringBuffer("/ui/option_").append(i).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Index -1 leaves that side empty; anchors 36 and 40 pin the images to the bottom-left and
     * bottom-right corners.
     */
    private void drawSoftKeys(Graphics gfx, int leftIndex, int rightIndex) {
        if (leftIndex != -1) {
            gfx.drawImage(optionImages[leftIndex], 0, ScreenConfig.screenHeight, 36);
        }

        if (rightIndex != -1) {
            gfx.drawImage(optionImages[rightIndex], ScreenConfig.screenWidth, ScreenConfig.screenHeight, 40);
        }
    }

    /**
     * Board backdrop plus the heading image of the main-menu item in menuIndex, so each sub-screen
     * shows the item it was opened from.
     */
    private void drawBoardBg(Graphics gfx) {
        gfx.drawImage(boardBg, ScreenConfig.screenWidth >> 1, 100, 17);
        gfx.drawImage(menuHandImages[menuIndex], ScreenConfig.screenWidth >> 1, 95, 17);
    }

    private void loadLogoImages() {
        try {
            if (logoImages == null) {
                logoImages = new Image[2];

                for (int i = 0; i < 2; ++i) {
                    logoImages[i] = Image.createImage(new StringBuffer("/logo_").append(i).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Drops the splash images; paint reloads them if STATE_SPLASH is drawn again.
     */
    public final void clearLogo() {
        this.logoImages = null;
    }

    private void startLoadThread() {
        if (!this.threadStarted) {
            this.threadStarted = true;
            (new StartupLoadThread(this)).start();
        }
    }

    /**
     * The block moves 5 pixels per paint rather than per logic frame; the clip keeps it inside the
     * 100-pixel track, so it enters from the left and leaves on the right before wrapping.
     */
    private void drawLoading(Graphics gfx) {
        GraphicsUtil.fillScreen(gfx, 12766337);
        gfx.setColor(255);
        gfx.drawRect(ScreenConfig.screenWidth - 104 >> 1, ScreenConfig.screenHeight - 40, 103, 6);
        gfx.setClip(ScreenConfig.screenWidth - 100 >> 1, ScreenConfig.screenHeight - 38, 100, 3);
        gfx.fillRect((ScreenConfig.screenWidth - 100) / 2 + this.loadingOffset * 5, ScreenConfig.screenHeight - 38, 15, 3);
        GraphicsUtil.setFullClip(gfx);
        gfx.setFont(ScreenConfig.font);
        gfx.setColor(16711935);
        gfx.drawString("加载中", ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight - 70, 17);
        ++this.loadingOffset;
        if (this.loadingOffset * 5 > 115) {
            this.loadingOffset = -3;
        }
    }

    /**
     * Creates the two players and the sound question images if absent; an image failure is logged
     * after the players already exist.
     */
    public final void loadSoundAssets() {
        try {
            if (this.soundPlayer == null) {
                this.soundPlayer = new SoundPlayer();
            }

            if (this.musicPlayer == null) {
                this.musicPlayer = new SoundPlayer();
            }

            if (this.soundImages == null) {
                this.soundImages = new Image[2];

                for (int i = 0; i < 2; ++i) {
                    this.soundImages[i] = Image.createImage(new StringBuffer("/ui/sound_").append(i).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public final void loadTitleImages() {
        try {
            if (this.titleImage == null) {
                this.titleImage = Image.createImage("/ui/title.png");
            }

            if (this.anyKeyImage == null) {
                this.anyKeyImage = Image.createImage("/ui/anykey.png");
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Loads the menu images, then, if no game is in memory but a saved game exists, restores it
     * from the first record of store 1. That record holds the 16 '|'-separated numbers written by
     * saveGameState, in the same order, and resetDialogState then prepares the saved scene so play
     * resumes where it stopped.
     */
    public final void loadMenuImages() {
        try {
            if (this.titleImage == null) {
                this.titleImage = Image.createImage("/ui/title.png");
            }

            if (this.menuImages == null) {
                this.menuImages = new Image[14];

                for (int i = 0; i < 14; ++i) {
                    this.menuImages[i] = Image.createImage(new StringBuffer("/ui/menu_").append(i).append(".png").toString());
                }
            }

            if (this.menuHandImages == null) {
                this.menuHandImages = new Image[7];

                for (int i = 0; i < 7; ++i) {
                    this.menuHandImages[i] = Image.createImage(new StringBuffer("/ui/menu_b").append(i).append(".png").toString());
                }
            }

            if (this.boardBg == null) {
                this.boardBg = Image.createImage("/ui/boardBg.png");
            }

            if (this.handImage == null) {
                this.handImage = Image.createImage("/ui/hand.png");
            }

            if (this.questionImages == null && StorageUtil.recordStoreExists(1)) {
                String[] records = StorageUtil.loadRecords(1);
                if (records != null) {
                    Logger.logInfo(new StringBuffer("load game info: ").append(records[0]).toString());
                    int[] values = TextUi.parseShortList(records[0], "|");
                    this.sceneId = values[0];
                    this.carbonTotal = values[1];
                    this.stepRate = values[2];
                    this.stepRemaining = values[3];
                    this.healthScore = values[4];
                    this.healthDelta = values[5];
                    this.environmentScore = values[6];
                    this.envChange = values[7];
                    this.lunchAsked = values[8] == 1;
                    this.dinnerAsked = values[9] == 1;
                    this.hasShoppingBag = values[10] == 1;
                    this.minuteHand = (byte) values[11];
                    this.hourHand = (byte) values[12];
                    this.minutesPerStep = (byte) values[13];
                    this.ticksPerStep = (byte) values[14];
                    this.stepCounter = (byte) values[15];
                    if (this.questionImages == null) {
                        this.questionImages = new Image[4];
                    }

                    // The saved scene's own image is loaded first; if the slot stays empty, a
                    // fixed image is loaded instead.
                    this.lastImageName = CarbonEmissionFactors.scenes[this.sceneId][1].trim();
                    this.loadQuestionImage(this.lastImageName);
                    if (this.questionImages[this.imageSlot] == null) {
                        this.loadQuestionImage("qichuang");
                    }

                    this.resetDialogState();
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Frees the menu images, titleImage included, so drawBackground must not be reached until
     * loadMenuImages runs again.
     */
    public final void releaseMenuImages() {
        this.menuImages = null;
        this.menuHandImages = null;
        this.boardBg = null;
        this.titleImage = null;
    }

    /**
     * Used before the main menu appears so it starts on item 0 and fades in from alpha 0.
     */
    public final void resetMenuSelection() {
        this.menuIndex = 0;
        this.menuAlpha = 0;
    }

    /**
     * Back to the category row with nothing chosen or typed; cursorTimer 0 also returns keyPressed
     * to queueing keys.
     */
    private void resetCalculator() {
        this.typeMenuOpen = true;
        this.typeIndex = 0;
        this.typeLabel = "请选择";
        this.actionLabel = "请选择";
        this.inputText = "";
        this.inputLen = 0;
        this.cursorTimer = 0;
        this.actionState = 0;
        this.actionType = 0;
        this.actionCursor = 0;
        this.resultShown = false;
        this.resultValue = 0;
        this.resultText = "";
    }

    /**
     * Draws the calculator: the intro text, or the category row followed by either the action grid
     * or the entry line with its unit and, after confirmation, the total.
     */
    private void drawCategoryMenu(Graphics gfx) {
        this.drawBackground(gfx);
        this.drawBoardBg(gfx);
        if (this.showingIntro) {
            TextUi.drawScrollList(gfx, this.introLines, ScreenConfig.font, ScreenConfig.fontRowHeight, 5182604, 16770981, 50, 135, ScreenConfig.screenWidth - 100, 130, 4, 2, (byte) 1);
            this.drawSoftKeys(gfx, 0, -1);
            return;
        }

        gfx.setFont(ScreenConfig.font);
        gfx.setColor(255);
        gfx.drawString("类型", 60, this.menuTopY, 20);
        gfx.drawString(this.typeLabel, 132, this.menuTopY, 17);
        gfx.setColor(6710886);
        gfx.drawLine(100, this.menuTopY + ScreenConfig.fontRowHeight - 2, 175, this.menuTopY + ScreenConfig.fontRowHeight - 2);
        if (this.typeMenuOpen) {
            gfx.setColor(4165714);

            for (int i = 0; i < 5; ++i) {
                gfx.drawString(typeNames[i], this.typeLabelX + i * 28, this.menuTopY + ScreenConfig.fontRowHeight, 20);
            }

            gfx.setColor(16711680);
            gfx.drawString(typeNames[this.typeIndex], this.typeLabelX + this.typeIndex * 28, this.menuTopY + ScreenConfig.fontRowHeight, 20);
        } else {
            gfx.setFont(ScreenConfig.font);
            gfx.setColor(255);
            gfx.drawString("行为", 60, this.actionRowY, 20);
            gfx.drawString(this.actionLabel, 132, this.actionRowY, 17);
            gfx.setColor(6710886);
            gfx.drawLine(100, this.actionRowY + ScreenConfig.fontRowHeight - 2, 175, this.actionRowY + ScreenConfig.fontRowHeight - 2);
            final int itemX = this.typeLabelX + 15;
            if (this.actionState == 0) {
                gfx.setColor(4165714);

                for (int i = 0; i < this.actionCount; ++i) {
                    gfx.drawString(CarbonEmissionFactors.emissionFactors[this.typeIndex][i][0], itemX + i % this.actionColumns * 65, this.actionRowY + ScreenConfig.fontRowHeight + i / this.actionColumns * ScreenConfig.fontRowHeight, 20);
                }

                gfx.setColor(16711680);
                gfx.drawString(CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionCursor][0], itemX + this.actionCursor % this.actionColumns * 65, this.actionRowY + ScreenConfig.fontRowHeight + this.actionCursor / this.actionColumns * ScreenConfig.fontRowHeight, 20);
            } else {
                gfx.setFont(ScreenConfig.font);
                gfx.setColor(255);
                // Columns 2 and 3 of the action's factor row are drawn left and right of the entry
                // line; the typed number is centred in the space left by column 3's width.
                gfx.drawString(CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionType][2], 60, this.resultRowY, 20);
                gfx.drawString(CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionType][3], 175, this.resultRowY, 24);
                final int width3 = ScreenConfig.font.stringWidth(CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionType][3]);
                final int inputWidth = ScreenConfig.font.stringWidth(this.inputText);
                gfx.drawString(this.inputText, 275 - width3 - 10 >> 1, this.resultRowY, 17);
                if (this.cursorTimer > 0) {
                    // The cursor shows for 7 of every 10 ticks and sits just after the typed text.
                    if (this.cursorTimer % 10 < 7) {
                        gfx.setColor(16711935);
                        gfx.drawString("|", (275 - width3 + inputWidth >> 1) - 2, this.resultRowY, 17);
                    }

                    gfx.setColor(6710886);
                    gfx.drawString("按*键删除", ScreenConfig.screenWidth >> 1, this.resultRowY + (ScreenConfig.fontRowHeight << 1), 17);
                }

                gfx.setColor(6710886);
                gfx.drawLine(100, this.resultRowY + ScreenConfig.fontRowHeight - 2, 175 - width3 - 5, this.resultRowY + ScreenConfig.fontRowHeight - 2);
                if (this.resultShown) {
                    String totalLabel;
                    // Category 4, action 2 gets the absorption label instead of the emission
                    // label.
                    if (this.typeIndex == 4 && this.actionType == 2) {
                        totalLabel = "合计碳吸收量 ";
                    } else {
                        totalLabel = "合计碳排量 ";
                    }

                    gfx.setColor(16711680);
                    gfx.drawString(totalLabel, ScreenConfig.screenWidth >> 1, this.resultTextY, 17);
                    gfx.drawString(new StringBuffer(this.resultText).append(" 千克").toString(), ScreenConfig.screenWidth >> 1, this.resultTextY + ScreenConfig.fontRowHeight, 17);
                }
            }
        }

        this.drawSoftKeys(gfx, 0, 1);
    }

    /**
     * The factor in column 1 times the typed number gives thousandths of the shown unit: factor
     * 250 and input 12 give 3000, shown as 3.000.
     */
    private void computeResult() {
        try {
            this.resultValue = Integer.parseInt(CarbonEmissionFactors.emissionFactors[this.typeIndex][this.actionType][1]) * Integer.parseInt(this.inputText);
            // the fraction keeps three digits so 1005 shows as 1.005
            this.resultText = new StringBuffer(String.valueOf(this.resultValue / 1000)).append(".").append(Integer.toString(Math.abs(this.resultValue % 1000) + 1000).substring(1)).toString();
        } catch (Exception ex) {
            // A non-numeric factor or an empty input ends up here and shows 0.
            Logger.logError(ex);
            this.resultValue = 0;
            this.resultText = "0";
        }
    }

    /**
     * Set images: 0 is the panel, 1 the selection marker (also used by the continue menu), and 2
     * and 3 the marks drawn while sound is on and off.
     */
    public final void loadSettingImages() {
        try {
            if (this.settingImages == null) {
                this.settingImages = new Image[4];

                for (int i = 0; i < 4; ++i) {
                    this.settingImages[i] = Image.createImage(new StringBuffer("/ui/set_").append(i).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * The panel is centred on x; the sound mark sits 15 pixels right of x, and the marker moves 30
     * pixels per settingIndex.
     */
    private void drawSettingsToggle(Graphics graphics, int x, int y) {
        graphics.drawImage(settingImages[0], x, y, 17);
        if (soundPlayer.enabled) {
            graphics.drawImage(settingImages[2], x + 15, y + 2, 20);
        } else {
            graphics.drawImage(settingImages[3], x + 15, y, 20);
        }
        graphics.drawImage(settingImages[1], x, y - 6 + settingIndex * 30, 17);
    }

    /**
     * Shared by STATE_SETTINGS and the settings panel in pause: mask 131072 leaves (to the main
     * menu, or back to the pause buttons), an up or down key flips the row, and confirm toggles
     * sound or deletes the saves.
     */
    private void handleMenuInput() {
        if (KeyState.isPressed(131072)) {
            if (this.state == STATE_SETTINGS) {
                this.setState(STATE_MAIN_MENU);
                return;
            }
            this.settingsOpen = false;
        } else {
            if (KeyState.isPressed(2) || KeyState.isPressed(1)) {
                this.settingIndex ^= 1;
                return;
            }
            if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)) {
                switch (this.settingIndex) {
                    case 0:
                        // Switching sound off stops playback; switching it on affects soundPlayer
                        // only and restarts the music, leaving musicPlayer as it was.
                        if (this.soundPlayer.enabled) {
                            this.soundPlayer.stop();
                            this.soundPlayer.enabled = false;
                            return;
                        }
                        this.soundPlayer.enabled = true;
                        this.soundPlayer.play("/sound/s.mid", "audio/midi", (byte) -1);
                        return;

                    case 1:
                        // Row 1 deletes both the daily records and the saved game, then shows a
                        // toast for 30 frames.
                        StorageUtil.deleteRecordStore(0);
                        StorageUtil.deleteRecordStore(1);
                        this.message = "操作成功";
                        break;
                }
            }
        }
    }

    /**
     * Each '|' in the help text marks a forced break for wrapText; the text is wrapped once and
     * kept.
     */
    public final void loadHelpText() {
        if (this.helpLines == null) {
            this.helpLines = TextUi.wrapText("这是一款以模拟玩家一天的生活来统计计算个人在一天内所制造碳排放量的模拟生活游戏软件。|游戏以问答题的形式让玩家模拟出自己在一天中的生活内容，包括从早上起床洗漱、吃饭，到出行、购物、工作等生活的细节，直到天黑睡觉，最后进行统计得出玩家一天的碳排放量和健康、环保的指标得分，并总结指正玩家需要注意的生活环节。||- 游戏操作 -|上方向键或2键上移光标|下方向键或8键下移光标|左软键或中间键或5键确认|右软键暂停| |- 游戏名称 -|模拟生活-碳排放达人|- 发行商 -|示例游戏工作室|- 客服电话 -|000-00000000|- 客服信箱 -|service@mail.example|", ScreenConfig.screenWidth - 100, ScreenConfig.font, '|');
        }
    }

    public final void loadCreditsText() {
        if (this.creditLines == null) {
            this.creditLines = TextUi.wrapText("|- 游戏操作 -|上方向键或2键上移光标|下方向键或8键下移光标|左软键或中间键或5键确认|右软键暂停| |- 游戏名称 -|模拟生活-碳排放达人|- 发行商 -|示例游戏工作室|- 客服电话 -|000-00000000|- 客服信箱 -|service@mail.example|", 110, ScreenConfig.font, '|');
        }
    }

    private void startGameLoadThread() {
        if (!this.threadStarted) {
            this.threadStarted = true;
            (new GameLoadThread(this)).start();
        }
    }

    public final void releaseGameImages() {
        this.pauseImages = null;
        this.pinImage = null;
        this.numberImage = null;
        this.starImage = null;
        this.carbonBarImage = null;
        this.questionBgImage = null;
        this.dialogBgImage = null;
        this.hyponImage = null;
        this.boardImages = null;
        this.statisticsBgImage = null;
    }

    /**
     * Loads the gameplay images on every call; only boardImages is skipped when already present.
     */
    public final void loadGameImages() {
        try {
            this.pinImage = Image.createImage("/ui/pin.png");
            this.numberImage = Image.createImage("/ui/number.png");
            this.starImage = Image.createImage("/ui/star.png");
            this.carbonBarImage = Image.createImage("/ui/carbonProgress.png");
            this.questionBgImage = Image.createImage("/ui/questionBg.png");
            this.dialogBgImage = Image.createImage("/ui/rpgDialogBg.png");
            this.hyponImage = Image.createImage("/ui/hypon.png");
            if (this.boardImages == null) {
                this.boardImages = new Image[6];

                for (int i = 0; i < 6; ++i) {
                    this.boardImages[i] = Image.createImage(new StringBuffer("/ui/board_").append(i).append(".png").toString());
                }
            }

            this.statisticsBgImage = Image.createImage("/ui/statisticsBg.png");
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Backdrop first; the statistics backdrop is added only once fully faded in, then the carbon
     * bar and the clock hands.
     */
    private void drawStatusBar(Graphics gfx) {
        gfx.drawImage(this.questionBgImage, 0, 0, 20);

        if (this.state == STATE_DAILY_STATS && this.fadeAlpha >= 255) {
            gfx.drawImage(this.statisticsBgImage, 0, 0, 20);
        }

        // The clip width is the bar's share of 20000: with a 120-pixel bar, 10000 carbon shows 60
        // pixels.
        gfx.setClip(barOrigin[0], 0, this.carbonTotal * this.carbonBarImage.getWidth() / 20000, ScreenConfig.screenHeight);
        gfx.drawImage(this.carbonBarImage, barOrigin[0], barOrigin[1], 20);
        GraphicsUtil.setFullClip(gfx);
        this.drawClockHands(gfx);
    }

    /**
     * Hour hand drawn first and thick, minute hand thin over it, both around (35, 39).
     */
    private void drawClockHands(Graphics gfx) {
        drawClockHand(gfx, 3355443, this.hourHand, 35, 39, true);
        drawClockHand(gfx, 0, this.minuteHand, 35, 39, false);
    }

    /**
     * The tip is the centre plus the table offsets for the position; the thick style adds four
     * copies shifted one pixel up, down, left and right.
     */
    private static void drawClockHand(Graphics gfx, int color, int position, int centerX, int centerY, boolean thick) {
        gfx.setColor(color);
        int endX = centerX + clockDx[position];
        int endY = centerY + clockDy[position];
        gfx.drawLine(35, 39, endX, endY);
        if (thick) {
            gfx.drawLine(35, 38, endX, endY - 1);
            gfx.drawLine(35, 40, endX, endY + 1);
            gfx.drawLine(34, 39, endX - 1, endY);
            gfx.drawLine(36, 39, endX + 1, endY);
        }
    }

    /**
     * Resets all per-day values: the game starts at scene 121 with the hour hand at 30 and the
     * minute hand at 0, so the clock runs from 30 round to 0 and then holds until a lunch
     * question. The fresh four-slot image ring also marks a game as in memory for the main menu.
     */
    public final void startNewGame() {
        this.sceneId = 121;
        this.carbonTotal = 0;
        this.stepRate = 0;
        this.stepRemaining = 0;
        this.healthScore = 0;
        this.healthDelta = 0;
        this.environmentScore = 0;
        this.envChange = 0;
        this.questionImages = null;
        this.questionImages = new Image[4];
        this.lunchAsked = false;
        this.dinnerAsked = false;
        this.hasShoppingBag = false;
        this.bagCount = 0;
        this.currentImageName = null;
        this.lastImageName = null;
        this.minuteHand = 0;
        this.hourHand = 30;
        this.minutesPerStep = 1;
        this.ticksPerStep = 1;
        this.stepCounter = 0;
        this.resetDialogState();
    }

    /**
     * Prepares the scene in sceneId: reads its option count, picks and loads its image, sizes and
     * centres the question box, wraps the text, and resets the clock rates and the reveal state
     * for the next answer.
     */
    private void resetDialogState() {
        this.optionCursor = 0;
        TextUi.resetDialog();
        TextUi.resetScroll();
        this.optionCount = (byte) Integer.parseInt(CarbonEmissionFactors.scenes[this.sceneId][2]);
        final String newImageName = CarbonEmissionFactors.scenes[this.sceneId][1].trim();
        this.currentImageName = this.lastImageName;
        if (this.currentImageName == null || newImageName == null || !this.currentImageName.equals(newImageName)) {
            this.currentImageName = newImageName;
        } else {
            this.currentImageName = null;
        }

        if (this.currentImageName != null && !this.currentImageName.trim().equals("")) {
            this.lastImageName = this.currentImageName;
        }

        this.loadQuestionImage(this.currentImageName);
        RandomUtil.nextSmallRandom(0, 4);
        this.boxX = ScreenConfig.screenWidth >> 1;
        this.boxY = ScreenConfig.screenHeight >> 1;
        this.boxWidthCur = 0;
        this.boxHeightCur = 0;
        // The width grows with the option count but never drops below 180: with 3 options and
        // fontRowHeight 20 it is 75 + 60 = 135, raised to 180, so boxX is 30 on a 240-pixel
        // screen.
        this.boxWidth = this.optionCount * 25 + 3 * ScreenConfig.fontRowHeight;
        this.boxWidth = this.boxWidth > 180 ? this.boxWidth : 180;
        this.boxX = ScreenConfig.screenWidth - this.boxWidth >> 1;
        this.boxWidthCur = this.boxWidth;
        // Height is options at 25 pixels plus three text rows plus 20, 155 for the same example;
        // the listed scenes get extra rows for longer text, and 121 and 122 use a fixed 100 plus
        // one row.
        this.boxHeightTarget = this.optionCount * 25 + 3 * ScreenConfig.fontRowHeight + 20;
        switch (this.sceneId) {
            case 85:
            case 88:
            case 92:
            case 103:
            case 116:
            case 117:
                this.boxHeightTarget += ScreenConfig.fontRowHeight << 1;
                break;
            case 25:
            case 57:
            case 86:
            case 93:
            case 94:
            case 99:
            case 102:
                this.boxHeightTarget += ScreenConfig.fontRowHeight + 5;
                break;
            case 121:
            case 122:
                this.boxHeightTarget = 100;
                this.boxHeightTarget += ScreenConfig.fontRowHeight + 5;
                break;
        }

        // Centred vertically but never above y 60; on a 320-pixel screen a 155-pixel box starts at
        // 82.
        this.boxY = ScreenConfig.screenHeight - this.boxHeightTarget >> 1;
        this.boxY = Math.max(60, this.boxY);
        // boxState 1 makes drawGameScreen grow the box; boxGrowth 0 keeps the text hidden until
        // its reveal starts.
        this.boxState = 1;
        this.questionLines = TextUi.wrapText(CarbonEmissionFactors.scenes[this.sceneId][0], this.boxWidth - 20, ScreenConfig.font, '|');
        this.fadeInTimer = 1;
        if (this.sceneId == 121) {
            this.fadeInTimer = 0;
        }

        this.minutesPerStep = 1;
        this.ticksPerStep = 1;
        this.awaitingAnswer = true;
        this.textScroll = 20;
        this.boxGrowth = 0;

        System.gc();
    }

    /**
     * If the slot on screen is empty the image goes there; otherwise it goes into the next slot
     * and drawGameScreen slides the old one away. A missing resource sets currentImageName to "",
     * so no outgoing image is drawn.
     */
    private void loadQuestionImage(String name) {
        try {
            if (this.questionImages[this.imageSlot] == null) {
                this.questionImages[this.imageSlot] = Image.createImage(new StringBuffer("/quesImg/").append(name).append(".png").toString());
            } else {
                this.questionImages[(this.imageSlot + 1) % 4] = Image.createImage(new StringBuffer("/quesImg/").append(name).append(".png").toString());
            }
        } catch (Exception ex) {
            this.currentImageName = "";
            Logger.logInfo("图片未指定");
        }
    }

    /**
     * Draws the status bar, the question images with their transition, the question box frame and
     * its animation, then either the options or the answer dialog, and last the helper icon.
     */
    private void drawGameScreen(Graphics gfx) {
        this.drawStatusBar(gfx);
        // With an image waiting in the next slot, it is drawn centred and the current one sweeps
        // across on top of it; anchor 6 is VCENTER | RIGHT, so slideX is the outgoing image's
        // right edge.
        if (this.questionImages[(this.imageSlot + 1) % 4] != null) {
            gfx.drawImage(this.questionImages[(this.imageSlot + 1) % 4], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
            if (this.questionImages[this.imageSlot] != null) {
                if (this.currentImageName != null && !this.currentImageName.equals("")) {
                    gfx.drawImage(this.questionImages[this.imageSlot], this.slideX, ScreenConfig.screenHeight >> 1, 6);
                }

                this.slideX += slideSteps[this.slideIndex];
                if (this.slideIndex < slideSteps.length - 1) {
                    ++this.slideIndex;
                }

                // Once the outgoing image has crossed the screen its slot is freed and the next
                // slot becomes current.
                if (this.slideX >= ScreenConfig.screenWidth) {
                    this.slideX = 0;
                    this.slideIndex = 0;
                    this.questionImages[this.imageSlot] = null;
                    this.imageSlot = (this.imageSlot + 1) % 4;
                }
            }
        } else if (this.questionImages[this.imageSlot] != null) {
            gfx.drawImage(this.questionImages[this.imageSlot], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
        }

        gfx.drawImage(this.pinImage, 0, 57, 20);
        // The box is drawn while opening, closing or showing options, and only after the
        // fadeInTimer delay.
        if ((this.boxState != 0 || this.awaitingAnswer) && (this.fadeInTimer == 0 || this.fadeInTimer > 40)) {
            GraphicsUtil.fillRectRgb(gfx, this.boxX + 3, this.boxY + 3, this.boxWidthCur - 6, this.boxHeightCur - 6, -2028958489);
            gfx.setClip(this.boxX + 4, this.boxY, this.boxWidthCur - 8, this.boxHeightCur);

            int i;
            int col;
            // Edge tiles are placed every 30 pixels along the top and bottom, then down the left
            // and right, each inside a clip that leaves the corners free; the four corner images
            // are drawn last.
            for (col = this.boxWidthCur / this.boardImages[1].getWidth() + 1, i = 0; i < col; ++i) {
                gfx.drawImage(this.boardImages[1], this.boxX + i * 30, this.boxY, 20);
                gfx.drawImage(this.boardImages[1], this.boxX + i * 30, this.boxY + this.boxHeightCur, 36);
            }

            gfx.setClip(this.boxX, this.boxY + 4, this.boxWidthCur, this.boxHeightCur - 8);

            int row;
            for (row = this.boxHeightCur / this.boardImages[1].getHeight() + 1, i = 0; i < row; ++i) {
                gfx.drawImage(this.boardImages[2], this.boxX, this.boxY + i * 30, 20);
                gfx.drawImage(this.boardImages[2], this.boxX + this.boxWidthCur, this.boxY + i * 30, 24);
            }

            gfx.setClip(this.boxX, this.boxY, this.boxWidthCur, this.boxHeightCur);
            gfx.drawImage(this.boardImages[0], this.boxX, this.boxY, 20);
            gfx.drawImage(this.boardImages[3], this.boxX + this.boxWidthCur, this.boxY, 24);
            gfx.drawImage(this.boardImages[4], this.boxX, this.boxY + this.boxHeightCur, 36);
            gfx.drawImage(this.boardImages[5], this.boxX + this.boxWidthCur, this.boxY + this.boxHeightCur, 40);
            GraphicsUtil.setFullClip(gfx);
            // Height moves 20 pixels per frame toward the target while opening and toward 0 while
            // closing; boxState becomes 0 once the end is reached.
            if (this.boxState > 0 && this.boxHeightCur < this.boxHeightTarget || this.boxState < 0 && this.boxHeightCur > 0) {
                this.boxHeightCur += 20 * this.boxState;
            }

            if (this.boxState > 0 && this.boxHeightCur >= this.boxHeightTarget) {
                this.boxState = 0;
            } else if (this.boxState < 0 && this.boxHeightCur <= 0) {
                this.boxState = 0;
            }
        }

        this.drawSoftKeys(gfx, -1, 2);
        // Content appears only on a still box; reaching this also ends the fadeInTimer delay.
        if (this.boxState == 0) {
            this.fadeInTimer = 0;
            if (this.awaitingAnswer) {
                int textX = this.boxX + 20;
                // With more than four options the text starts 10 pixels further left.
                if (this.optionCount > 4) {
                    textX -= 10;
                }

                int textY = this.boxY + 20;
                gfx.setClip(this.boxX, this.boxY, this.boxWidth, this.boxGrowth);
                TextUi.drawScrollList(gfx, this.questionLines, ScreenConfig.font, ScreenConfig.fontRowHeight, 16772864, 10027160, textX, textY, this.boxWidth - 20, this.boxWidth - 20, 4, 0, (byte) 0);
                gfx.setFont(ScreenConfig.font);
                String firstPrefix = "A. ";
                int lineCount = this.questionLines.length;
                if (this.sceneId != 121 && this.sceneId != 122) {
                    gfx.setColor(552598);
                    // The highlight behind the selected option is as wide as "A. " plus its text
                    // plus 20, but no wider than the screen minus twice textX.
                    int labelWidth = ScreenConfig.font.stringWidth(new StringBuffer(firstPrefix).append(CarbonEmissionFactors.scenes[this.sceneId][3 + this.optionCursor]).toString()) + 20;
                    int highlightWidth = Math.min(labelWidth, ScreenConfig.screenWidth - (textX << 1));
                    gfx.fillRoundRect(textX, textY + 8 + ScreenConfig.fontRowHeight * lineCount + this.optionCursor * 25, highlightWidth, ScreenConfig.fontRowHeight + 2, 5, 5);
                    this.menuY = textY + 10 + ScreenConfig.fontRowHeight * lineCount;
                    gfx.setColor(16772864);

                    for (int option = 0; option < this.optionCount; ++option) {
                        // Options are labelled A., B., C. and so on from character code 65 plus
                        // the index.
                        String prefix = new StringBuffer(String.valueOf((char) (option + 65))).append(". ").toString();
                        String optionText = CarbonEmissionFactors.scenes[this.sceneId][3 + option];
                        gfx.setClip(textX + 10, this.boxY, ScreenConfig.screenWidth - (textX + 10 << 1), this.boxGrowth);
                        if (option == this.optionCursor && ScreenConfig.font.stringWidth(new StringBuffer(prefix).append(optionText).toString()) > this.boxWidth - 60) {
                            // a too long selected option scrolls horizontally
                            gfx.drawString(prefix, textX + 10, textY + 10 + ScreenConfig.fontRowHeight * lineCount + option * 25, 20);
                            gfx.setClip(textX + 10 + ScreenConfig.font.stringWidth(prefix), this.boxY, ScreenConfig.screenWidth - (textX + 10 << 1) - ScreenConfig.font.stringWidth(prefix), this.boxGrowth);
                            gfx.drawString(optionText, textX + 10 + this.textScroll, textY + 10 + ScreenConfig.fontRowHeight * lineCount + option * 25, 20);
                            this.textScroll -= 2;
                            // Once the text's right end has scrolled left of the text start, it
                            // restarts at the right edge of the clip.
                            if (this.textScroll + textX + ScreenConfig.font.stringWidth(new StringBuffer(prefix).append(optionText).toString()) < textX + 10) {
                                this.textScroll = ScreenConfig.screenWidth - (textX + 10 << 1);
                            }
                        } else {
                            gfx.drawString(new StringBuffer(prefix).append(optionText).toString(), textX + 10, textY + 10 + ScreenConfig.fontRowHeight * lineCount + option * 25, 20);
                        }

                        gfx.setClip(this.boxX, this.boxY, this.boxWidth, this.boxGrowth);
                    }
                } else {
                    // Scenes 121 and 122 show only a confirm button near the box bottom; menuY
                    // points at it, so a tap there selects option 0.
                    gfx.setColor(552598);
                    gfx.fillRoundRect(90, this.boxY + this.boxHeightTarget - 35, 60, ScreenConfig.fontRowHeight + 2, 5, 5);
                    gfx.setColor(16772864);
                    gfx.drawString("确定", ScreenConfig.screenWidth >> 1, this.boxY + this.boxHeightTarget - 33, 17);
                    this.menuY = this.boxY + this.boxHeightTarget - 35;
                }
            } else {
                // While the answer plays out, its text is revealed in a dialog at the bottom of
                // the screen.
                TextUi.drawDialog(gfx, this.answerText, 30, 270, 190, 60, ScreenConfig.font, ScreenConfig.fontRowHeight + 1, -1, this.dialogBgImage, 25, ScreenConfig.screenHeight - this.dialogBgImage.getHeight(), 5182604);
            }
        }

        GraphicsUtil.setFullClip(gfx);

        // Icon movement happens in paint, 5 pixels per painted frame; anchor 36 keeps its
        // bottom-left corner at iconX on the bottom edge.
        switch (this.iconState) {
            case ICON_FLY_IN:
                this.iconX -= 5;
                if (this.iconX < ScreenConfig.screenWidth - this.hyponImage.getWidth()) {
                    this.iconState = ICON_IDLE;
                }
                gfx.drawImage(this.hyponImage, this.iconX, ScreenConfig.screenHeight, 36);
                break;
            case ICON_HIDE:
                break;
            case ICON_FLY_OUT:
                this.iconX += 5;
                if (this.iconX > ScreenConfig.screenWidth) {
                    this.iconState = ICON_HIDE;
                }
                gfx.drawImage(this.hyponImage, this.iconX, ScreenConfig.screenHeight, 36);
                break;
            case ICON_IDLE:
                gfx.drawImage(this.hyponImage, this.iconX, ScreenConfig.screenHeight, 36);
                break;
        }
    }

    /**
     * The eight pause images load once and are kept until releaseGameImages.
     */
    public final void loadPauseImages() {
        try {
            if (this.pauseImages == null) {
                this.pauseImages = new Image[8];

                for (int i = 0; i < 8; ++i) {
                    this.pauseImages[i] = Image.createImage(new StringBuffer("/ui/pauseMenu_").append(i).append(".png").toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * The play screen's status bar under the pause buttons, or the settings panel when open; the
     * soft keys are drawn in both cases.
     */
    private void drawPauseMenu(Graphics gfx) {
        this.drawStatusBar(gfx);
        if (!this.settingsOpen) {
            for (int i = 0; i < 4; ++i) {
                gfx.drawImage(this.pauseImages[i], pauseButtonPos[i][0], pauseButtonPos[i][1], 20);
            }

            gfx.drawImage(this.pauseImages[this.menuIndex + 4], pauseButtonPos[this.menuIndex][0], pauseButtonPos[this.menuIndex][1], 20);
        } else {
            this.drawSettingsToggle(gfx, ScreenConfig.screenWidth >> 1, (ScreenConfig.screenHeight - this.settingImages[0].getHeight() >> 1) + 15);
        }

        this.drawSoftKeys(gfx, 0, 1);
    }

    /**
     * Rebuilds chartData from store 0: each record is "date|carbon,health,env", and only records
     * whose first two date parts match today are used, placed at row day - 1 and scaled to
     * percentages, so carbon 10000 becomes 50 and a score of 25 becomes 50.
     */
    private void loadStatsData() {
        this.dateParts = null;
        this.dateParts = TextUi.parseShortList(StorageUtil.currentDateString(), ".");
        this.chartData = null;
        this.chartData = new int[31][3];
        String[] records = StorageUtil.loadRecords(0);
        if (records != null) {
            int count = records.length;

            for (int i = 0; i < count; ++i) {
                int[] date = TextUi.parseShortList(records[i].substring(0, records[i].indexOf("|")), ".");
                if (date[0] == this.dateParts[0] && date[1] == this.dateParts[1]) {
                    this.chartData[date[2] - 1] = TextUi.parseShortList(records[i].substring(records[i].indexOf("|") + 1), ",");
                    this.chartData[date[2] - 1][0] = this.chartData[date[2] - 1][0] * 100 / 20000;
                    this.chartData[date[2] - 1][1] = this.chartData[date[2] - 1][1] * 100 / 50;
                    this.chartData[date[2] - 1][2] = this.chartData[date[2] - 1][2] * 100 / 50;
                }
            }
        }
    }

    /**
     * Scores are clamped to 0..50 first, and the caller uses the clamped values afterwards; at
     * most one record per date is stored, so if a record starting with today's date exists nothing
     * is written.
     */
    private void saveDailyRecord() {
        this.healthScore = Math.max(0, this.healthScore);
        this.healthScore = Math.min(50, this.healthScore);
        this.environmentScore = Math.max(0, this.environmentScore);
        this.environmentScore = Math.min(50, this.environmentScore);
        String date = StorageUtil.currentDateString();
        try {
            RecordStore store = RecordStore.openRecordStore("rms8ke0", true);

            for (int i = 1; i <= store.getNumRecords(); ++i) {
                String existing = new String(store.getRecord(i), "UTF-8");
                if (existing.startsWith(date)) {
                    Logger.logInfo("当天记录已存在");
                    store.closeRecordStore();
                    return;
                }
            }

            // Format read back by loadStatsData: the date, '|', then carbon, health and
            // environment separated by commas.
            String record = new StringBuffer(date).append("|").append(this.carbonTotal).append(",").append(this.healthScore).append(",").append(this.environmentScore).toString();
            byte[] data = record.getBytes("UTF-8");
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Writes the 16 values that loadMenuImages reads, in the same order, as one UTF-8 record; an
     * existing store has its record 1 overwritten, so each save replaces the previous one.
     */
    private void saveGameState() {
        final String gameState = new StringBuffer(String.valueOf(this.sceneId)).append("|").append(this.carbonTotal).append("|").append(this.stepRate).append("|").append(this.stepRemaining).append("|").append(this.healthScore).append("|").append(this.healthDelta).append("|").append(this.environmentScore).append("|").append(this.envChange).append("|").append(this.lunchAsked ? 1 : 0).append("|").append(this.dinnerAsked ? 1 : 0).append("|").append(this.hasShoppingBag ? 1 : 0).append("|").append(this.minuteHand).append("|").append(this.hourHand).append("|").append(this.minutesPerStep).append("|").append(this.ticksPerStep).append("|").append(this.stepCounter).toString();

        Logger.logInfo(new StringBuffer("Save game info: ").append(gameState).toString());

        try {
            final RecordStore store = RecordStore.openRecordStore("rms8ke1", true);
            final byte[] data = gameState.getBytes("UTF-8");

            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * While fading, the last scene image, pin and carbon bar are drawn under the statistics
     * backdrop at the current alpha; once opaque, the five numbers and the two star rows appear.
     */
    private void drawStatisticsChart(Graphics gfx) {
        if (this.fadeAlpha < 255) {
            gfx.drawImage(this.questionBgImage, 0, 0, 20);
            gfx.drawImage(this.questionImages[this.currentImageSlot], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3);
            gfx.drawImage(this.pinImage, 0, 57, 20);
            gfx.drawImage(ImageAlphaUtil.applyAlpha(this.statisticsBgImage, this.fadeAlpha), 0, 0, 20);
            gfx.setClip(barOrigin[0], 0, this.carbonTotal * this.carbonBarImage.getWidth() / 20000, ScreenConfig.screenHeight);
            gfx.drawImage(this.carbonBarImage, barOrigin[0], barOrigin[1], 20);
            GraphicsUtil.setFullClip(gfx);
            this.drawClockHands(gfx);
            return;
        }

        this.drawStatusBar(gfx);
        int sourceX = 0;
        for (int i = 0; i < 5; ++i) {
            TextUi.drawImageNumber(gfx, this.numberImage, this.statValues[i], statRowPos[i][0], statRowPos[i][1], 0, 11, 1, '0');
            // Stars up to index envBars come from the left 14 pixels of starImage, later ones from
            // the right half; sourceX is reset before the health row applies the same rule.
            if (i > this.envBars) {
                sourceX = 14;
            }

            gfx.drawRegion(this.starImage, sourceX, 0, 14, 14, 0, statRowBase[0] + i * 15, statRowBase[1], 20);
            sourceX = 0;
            if (i > this.healthBars) {
                sourceX = 14;
            }

            gfx.drawRegion(this.starImage, sourceX, 0, 14, 14, 0, statRowBase[0] + i * 15, statRowBase[1] + 26, 20);
        }

        this.drawSoftKeys(gfx, -1, 1);
    }

    private void startMenuLoadThread() {
        if (!this.threadStarted) {
            this.threadStarted = true;
            (new MenuLoadThread(this)).start();
        }
    }

    /**
     * True only for a non-empty message.
     */
    private boolean hasMessage() {
        if (!this.message.equals("") && this.message != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the logo screen images and the nine animation sprites; sprite 8 is the animation
     * backdrop and sprites 6 and 7 are alternates for type-5 entries.
     */
    private void loadLogoAssets() {
        try {
            this.logoImage = Image.createImage("/logo/gameLogo.png");
            this.soundAskImage = Image.createImage("/logo/soundAsk.png");
            this.logoSprites = new Image[9];

            for (int i = 0; i < 9; ++i) {
                this.logoSprites[i] = Image.createImage(new StringBuffer("/logo/logo").append(i).append(".png").toString());
            }

            this.lastImage = Image.createImage("/logo/last.png");
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * After this, logoFrames and the other logo arrays are null, so STATE_LOGO_ANIM must not run
     * or be painted again.
     */
    public final void releaseLogoAssets() {
        this.logoImage = null;
        this.soundAskImage = null;
        this.logoSprites = null;
        this.logoXs = null;
        this.logoSpeeds = null;
        this.logoOffsets = null;
        this.logoFrames = null;
        System.gc();
    }

    /**
     * Draws the backdrop sprite, then up to three sprites for the current logoFrames row at logoXs
     * positions, centred at y 100 plus the row's offset; an exception while drawing is printed
     * rather than thrown.
     */
    private void drawLogoSprites(Graphics gfx, int originX, int originY) {
        try {
            gfx.setClip(originX, originY, 176, 208);
            gfx.drawImage(this.logoSprites[8], originX, originY, 0);

            for (int i = 0; i < 3; ++i) {
                if (this.logoFrames[this.logoFrame][i << 1] != -1) {
                    int spriteX = this.logoXs[i];
                    if (this.logoFrames[this.logoFrame][i << 1] == 3) {
                        spriteX = this.logoXs[0];
                    } else if (this.logoFrames[this.logoFrame][i << 1] == 4) {
                        spriteX = this.logoXs[2];
                    }

                    if (this.logoFrames[this.logoFrame][i << 1] == 5) {
                        int[] nudge = new int[3];
                        nudge[1] = -1;
                        nudge[2] = -1;
                        // nudge shifts the alternate sprites one pixel left at the second and
                        // third positions.
                        if (this.logoFrames[this.logoFrame][(i << 1) + 1] == this.logoOffsets[0]) {
                            gfx.drawImage(this.logoSprites[6], spriteX + nudge[i] + originX, originY + 73, 17);
                        } else if (this.logoFrames[this.logoFrame][(i << 1) + 1] == this.logoOffsets[1]) {
                            gfx.drawImage(this.logoSprites[this.logoFrames[this.logoFrame][i << 1]], spriteX + originX, originY + 100, 3);
                        } else if (this.logoFrames[this.logoFrame][(i << 1) + 1] == this.logoOffsets[2]) {
                            gfx.drawImage(this.logoSprites[7], spriteX + nudge[i] + originX, originY + 72, 17);
                        }
                    } else {
                        gfx.drawImage(this.logoSprites[this.logoFrames[this.logoFrame][i << 1]], spriteX + originX, this.logoFrames[this.logoFrame][(i << 1) + 1] + 100 + originY, 3);
                    }
                }
            }

            GraphicsUtil.setFullClip(gfx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
