/*
 * Holds the player's stats, inventories and quest progress, and runs the player's per-frame
 * movement, combat and skill animation state machine. Input enters through handleKey, which mostly
 * records a state code and press timings; tick then turns that state into velocities, stance
 * changes, status expiry and effect animation, updateState advances attack chains, skills and the
 * hurt and death sequences, and render draws the sprite layers from the same fields. The state
 * byte, the inCombat flag and currentSprite's current action decide together what each of these
 * does, and every change to inCombat is followed by switchSprite so the matching sprite set is
 * active. Bag and store are groups of parallel Vectors that must stay index-aligned. Quest slots
 * live in skillSlotState; isQuestDone checks them, updateQuest spawns their fights and
 * completeQuest pays them out.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
    /**
     * Added to a point when it is written into the trail buffer and subtracted again when the
     * effect sprite is placed from that point.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Per-frame movement requested by tick, updateState and render; this class sets these values
     * but never adds them to posX or posY.
     */
    public int velocityX;
    public int velocityY;
    /**
     * Anchor for every sprite drawn here: the body at posY + 20, the status icon 80 above posY,
     * and the flames, sword and dust relative to posX.
     */
    public int posX = 100;
    public int posY = 256;
    public int step = 1;
    /**
     * Bag capacity is (rank + 1) rows of world.bagRowSize entries; completeQuest raises rank from
     * 1 to 2 and from 2 to 3, one step per matching quest.
     */
    public int rank = 1;
    public int exp = 0;
    /**
     * init overwrites this with 20, so the field initialiser only matters before init runs, and
     * init runs from the constructor.
     */
    public int attack = 3000;
    /**
     * Running total added by item 7; genStatus takes the whole total back off attack when
     * attackTimer counts down to zero.
     */
    private int attackBonus;
    public int defense = 10;
    private int defenseBonus;
    public int level = 5;
    public int agility = 0;
    /**
     * Ticks left on the agility buff; when genStatus brings it to zero, agilityBonus is removed
     * from agility.
     */
    private int agilityTimer;
    private int agilityBonus;
    public int money = 0;
    public int hp = 700;
    public int mp = 100;
    /**
     * Healing queued by items 0 and 1 and released over several ticks by genStatus rather than all
     * at once.
     */
    private int pendingHp;
    private int pendingMp;
    /**
     * Stamina is what takeDamage and drainStamina wear down; reaching zero forces state 6 (or
     * death while in state 7), and recoverStamina refills it by 3 per call.
     */
    public int stamina = 100;
    public int maxHp = 700;
    public int maxMp = 100;
    public int maxStamina = 100;
    public int combo;
    public int[] expTable = {0, 30, 80, 120, 150, 180, 200, 300, 400, 500, 600};
    public int expLevel;
    public int[] bonusStats = {0, 0, 0, 0};
    private static int[] drainRates = {1, 5, 30, 40, 80};
    /**
     * Either 2 or 3. Facing 2 applies transform 2 to every sprite action and moves with negative
     * velocityX; facing 3 applies transform 0 and moves with positive velocityX.
     */
    public int facing = 3;
    /**
     * Main state code written by handleKey and acted on by tick and updateState: 5 is the rest
     * state everything returns to, 6 is forced when stamina runs out, 2 and 3 move or dash, 8 runs
     * the attack chain, 9 runs the skill in skillIds[skillIndex], 10 is the guard state loseHp
     * checks, and 12 is entered once hp is gone after 11 or 13.
     */
    public byte state = 5;
    /**
     * Chooses between the battle sprite and the main sprite; the key handling, movement and
     * drawing all branch on it first.
     */
    public boolean inCombat = false;
    /**
     * Three equipped skill slots; each value indexes skillCosts and selects the branch of
     * updateState state 9, and 0 marks an empty slot that the skill keys ignore.
     */
    public int[] skillIds = new int[3];
    public int skillIndex;
    /**
     * Entries are set to 1 by completeQuest for particular slot-2 quest ids.
     */
    public int[] unlockedSkills = {1, 0, 0, 0, 0};
    /**
     * Filled by isQuestDone for slot-1 quests: {required count, item id, third value from the same
     * table}.
     */
    public int[] rewardInfo = {0, 0, 0};
    /**
     * Read but not assigned in this class; in combat comboA 3 turns key 56 and comboB 2 turns key
     * 50 into a drop out of combat that replays the key in field mode, and render shows an icon
     * for each.
     */
    public int comboA;
    public int comboB;
    public int mapX;
    public int mapY;
    public int mapId;
    public int mapDir;
    /**
     * One row per quest slot: {quest id, 0 when empty; progress, 1 once accepted and 2 while
     * completeQuest pays out}.
     */
    public int[][] skillSlotState = new int[3][2];
    /**
     * completeQuest increments the entry at category each time a slot-0 quest is finished.
     */
    public int[] levelCounts = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Indexed by quest id minus one; completeQuest sets an entry to 1 when a slot-2 quest
     * finishes.
     */
    public int[] equipFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int category;
    /**
     * Progress counters compared against thresholds in isQuestDone; resetCounters zeroes all of
     * them and updateQuest zeroes the relevant ones whenever a quest wave is cleared.
     */
    public int potionCount;
    public int herbCount;
    public int swordCount;
    public int shieldCount;
    public int iceCount;
    public int fireCount;
    public int windCount;
    public int thunderCount;
    public int bladeCount;
    public int spareB;
    public int relicCount;
    public int comboCount;
    public int killCount;
    public boolean showHud = false;

    /**
     * Parallel lists, one entry per bag stack: the Item, its count, its level and a flag, the last
     * three stored as Strings and parsed on every read; every add or remove must touch all four at
     * the same index.
     */
    public Vector bagItems, bagCounts, bagLevels, bagFlags;

    /**
     * Parallel store lists with the same layout as the bag but without the flag list.
     */
    public Vector storeItems, storeCounts, storeLevels;

    public Sprite currentSprite;
    private Sprite mainSprite;
    private Sprite battleSprite;
    private Sprite swordSprite;
    private Sprite explosionSprite;
    private Sprite dustSprite;
    private Sprite swordQiSprite;
    private Sprite swordQiSprite2;
    private Sprite swordQiSprite3;
    private Sprite lightSprite;
    private Sprite windSprite;
    public Sprite fireSprite;
    public Sprite fireSprite2;
    public Sprite fireSprite3;
    public Sprite fireSprite4;
    public Sprite fireSprite5;
    public Sprite fireSprite6;
    private Sprite iceSprite;
    private Sprite groundSprite;

    /**
     * Number of recoverStamina calls to wait before stamina starts refilling; set to 40 each time
     * stamina is emptied.
     */
    private int hurtTimer = 40;
    /**
     * While positive, takeDamage and drainStamina do nothing; item 6 sets it to 400 and genStatus
     * counts it down once per tick.
     */
    private int invincibleTimer;
    /**
     * Counts ticks in gameMode 2 past stage 24; each time it exceeds 2000, tick lowers maxStamina
     * by 50.
     */
    private int reliefTimer;
    public boolean dead;
    /**
     * Clock time of a combat direction press, 0 once released; if it is still set after 100 ms,
     * tick leaves combat and replays the key as a field move.
     */
    private long attackTime;
    /**
     * Which direction key tick replays for a held combat press: 2 replays -3 and 3 replays -4.
     */
    private int pendingSkillType;
    public boolean skipChain;
    /**
     * Double-tap timer for combat dashes: 0 means no press yet, 1 marks a first press, and any
     * larger value is the time of the last release, taken from the release code.
     */
    private long skillStartTime;
    public boolean knockedDown;
    /**
     * Current position in attackFrames while the state 13 sequence plays.
     */
    private int stepIndex;
    /**
     * Actions shown one per updateState call during state 13, each held for four calls.
     */
    private int[] attackFrames = {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
    /**
     * MP cost indexed by skill id; id 0 costs nothing and ids above 5 would fall outside the
     * table.
     */
    private int[] skillCosts = {0, 25, 30, 40, 60, 80};
    /**
     * Number of attack-chain steps already played (0 to 3); the attack action shown is chainCount
     * + 1.
     */
    private int chainCount;
    /**
     * Clock time when the last attack animation ended with the key released; a new press within
     * 500 ms of it continues the chain.
     */
    private long chainTime;
    /**
     * False while the combat attack key is held and true after the release code, so state 8 can
     * tell whether to chain straight on.
     */
    private boolean notify;
    /**
     * Set when the state 13 sequence drops the combat stance; the next state 5 tick restores
     * inCombat and clears it.
     */
    public boolean pendingStart;
    /**
     * Skill 1's wind effect: while active with ultimateTimer above zero, render draws the wind in
     * place of the body and lowers the timer once per call, and updateState ends it when the timer
     * reaches zero.
     */
    public boolean ultimateActive;
    /**
     * Latched by render when action 9 shows frame 5; while set, tick moves the three sword waves
     * and render draws them.
     */
    private boolean ultimateReady;
    public int ultimateTimer;
    /**
     * One row per falling ice shard in skill 5: {x offset from posX, current y, phase}; phase 0
     * means falling, 1 to 8 count impact frames, and 9 means finished.
     */
    private int[][] groundHits = {{0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0}};
    /**
     * Trail ring buffer indices: [0] is where the next position is written, [1] is the point the
     * effect sprite currently follows.
     */
    private int[] hitSlots = {0, 0};
    /**
     * The trail ring holds slotCount << 1 = 16 points, and the read index starts moving once the
     * write index has passed slotCount, so the effect lags 8 recorded points behind.
     */
    private int slotCount = 8;
    private int[][] hitPositions = new int[slotCount << 1][2];
    private int[] hitFlags = new int[slotCount << 1];
    /**
     * Set once the write index reaches slotCount; from then on the read index advances with every
     * write.
     */
    private boolean slotsFull;
    /**
     * Remembers which transform was last applied to world.effectSprite (1 for transform 0, 0 for
     * transform 2), so render only re-applies transforms when the followed point's direction
     * changes.
     */
    private int hitIndex = 1;
    /**
     * Set when action 11 starts or a field fall plays; render then shows world.hitEffect once at
     * the player before the trail resumes.
     */
    private boolean hitPending;
    public boolean clearScreen;
    /**
     * How many extra sword waves skill 4 has already replayed; tick allows two, giving three waves
     * in all.
     */
    private int chainIndex;
    /**
     * Absolute x of the three sword waves, staggered 100 and 200 px apart; tick adds 20 per tick
     * and restores these starting values when the last wave passes 290.
     */
    public int swordQiX = -100;
    public int swordQiX2 = -200;
    public int swordQiX3 = -400;
    /**
     * Six chained flames for skills 3 and 5; tick turns each on from the previous one and frees
     * the flame sprites once all six are off.
     */
    private boolean fireStage1;
    private boolean fireStage2;
    private boolean fireStage3;
    private boolean fireStage4;
    private boolean fireStage5;
    private boolean fireStage6;
    /**
     * While set, render draws lightSprite beside the player and pushes velocityX 10 px opposite
     * the facing; tick clears it after one play of the animation.
     */
    public boolean lightActive;
    /**
     * Filled by completeQuest: [0] from quest.reward, [1] from the quest text or a fixed amount
     * per quest id, [2] from quest.points.
     */
    public int[] rewardValues = {300, 600, 20};
    /**
     * Item ids won by the last completed quest, padded with -1; rewardItemCounts holds the
     * matching counts at the same index.
     */
    public int[] rewardItems = {0, 1, 2, 3, 4, 5, -1, -1, -1, -1};
    public int[] rewardItemCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int rewardItemCount;
    private Random random = new Random();
    private int defenseTimer;
    private int attackTimer;
    /**
     * Counts ticks while status 0 is active; each time it passes 20, genStatus removes 2 hp, so
     * the loss is 2 hp every 21 ticks.
     */
    private int dotTimer;

    /**
     * Status names indexed like statusActive; tick puts one into the world message when that
     * status runs out.
     */
    private String[] statusNames = new String[]{
            "中毒状态", "麻痹状态", "混乱状态", "沉睡状态", "封技状态"
    };

    /**
     * 1 marks an active status; resetStatus leaves at most one set. Index 0 drains hp, 1 and 3
     * block input (3 also empties stamina), 2 sends the release code when it ends, and 4 blocks
     * skills.
     */
    public int[] statusActive = new int[]{0, 0, 0, 0, 0};
    /**
     * Ticks left for each active status; resetStatus starts a status at 300 and tick counts it
     * down.
     */
    private int[] statusTimers = new int[]{0, 0, 0, 0, 0};

    /**
     * Loaded on first use by drawStatusIcon from /state/sta1.png to sta5.png, one image per status
     * index.
     */
    private Image[] stateImages;

    /**
     * Vertical offsets for the status icon; drawStatusIcon steps through them once per call, so
     * the icon bobs with an 8-call cycle.
     */
    private int[] bobOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
    private int bobIndex;

    /**
     * All setup lives in init so the same reset can be repeated later on an existing player.
     */
    public Player() {
        init();
    }

    /**
     * Linear search on Item.id that returns the first matching index, or -1; ids of 67 and above
     * may appear more than once because they never stack, and only the earliest is found.
     */
    public static int indexOfItem(Vector itemList, int itemId) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemId == ((Item) itemList.elementAt(i)).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the inventories, loads the field sprites and clears skills, quest slots, rewards
     * and statuses. posX, posY, money, maxHp and maxMp are left as they are, and hp and mp refill
     * to whatever maximum is current. Any exception is swallowed after a console line, so a failed
     * sprite load leaves the fields after it unchanged.
     */
    public final void init() {
        try {

            bagItems = new Vector();
            bagCounts = new Vector();
            bagLevels = new Vector();
            bagFlags = new Vector();

            storeItems = new Vector();
            storeCounts = new Vector();
            storeLevels = new Vector();

            mainSprite = new Sprite("/spx/zhujiao.sprite", "/spx/zhujiao.png");
            // Starts in the field sprite; the battle sprite only exists after loadBattleSprites,
            // which must run before anything sets inCombat and calls switchSprite.
            currentSprite = mainSprite;

            swordSprite = new Sprite("/spx/jian.sprite", "/spx/jian.png");

            dustSprite = new Sprite("/spx/chentu.sprite", "/spx/chentu.png");

            swordQiSprite = new Sprite("/spx/jianqi.sprite", "/spx/jianqi.png");
            // Three wave instances are built from one loaded sprite so tick and render can move
            // and frame each wave separately.
            swordQiSprite2 = new Sprite(swordQiSprite);
            swordQiSprite3 = new Sprite(swordQiSprite);

            skillSlotState = new int[3][2];

            levelCounts = new int[]{
                    1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            rewardInfo = new int[]{0, 0, 0};

            equipFlags = new int[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            category = 0;

            skillIds = new int[]{0, 0, 0};
            unlockedSkills = new int[]{1, 0, 0, 0, 0};

            hp = maxHp;
            mp = maxMp;

            step = 1;
            attack = 20;
            defense = 10;

            showHud = false;
            // init also runs from the constructor, possibly before the world exists, hence the
            // null check.
            if (GameCore.instance.world != null) {
                GameCore.instance.world.menuIndex = 0;
            }

            // An argument of -1 only clears every status without starting a new one.
            resetStatus(-1);

        } catch (Exception e) {
            System.out.println("player loadImage Err");
        }

    }

    /**
     * Zeroes every progress counter that isQuestDone compares, so quests count from this point on.
     */
    public final void resetCounters() {
        potionCount = 0;
        herbCount = 0;
        swordCount = 0;
        shieldCount = 0;
        iceCount = 0;
        fireCount = 0;
        windCount = 0;
        thunderCount = 0;
        bladeCount = 0;
        spareB = 0;
        relicCount = 0;
        killCount = 0;
        comboCount = 0;
    }

    /**
     * Loads the combat-only sprites; switchSprite, render and tick rely on these being present
     * whenever inCombat is true.
     */
    public final void loadBattleSprites() {
        battleSprite = new Sprite("/spx/zhujiaozhandou.sprite", "/spx/zhujiaozhandou.png");
        explosionSprite = new Sprite("/spx/baozha.sprite", "/spx/baozha.png");
        lightSprite = new Sprite("/spx/daoguang.sprite", "/spx/daoguang.png");

    }

    /**
     * The three combat sprites are loaded together, so only the first is null-checked before all
     * three are cleared, released and dropped.
     */
    public final void releaseBattleSprites() {

        if (battleSprite != null) {
            battleSprite.clear();
            battleSprite.release();
            battleSprite = null;

            explosionSprite.clear();
            explosionSprite.release();
            explosionSprite = null;

            lightSprite.clear();
            lightSprite.release();
            lightSprite = null;

        }
    }

    /**
     * Waits hurtTimer calls before refilling, then adds 3 per call and puts the player back in
     * state 5 once stamina is full. Example with maxStamina 100 from 0: 40 calls of waiting, then
     * 33 calls reach 99 and the 34th reaches 102, which is clamped to 100 and ends state 6.
     */
    private void recoverStamina() {
        if (hurtTimer <= 0) {

            if (stamina < maxStamina) {
                stamina += 3;
                if (stamina > maxStamina) {
                    stamina = maxStamina;
                }

                if (stamina == maxStamina) {
                    state = 5;
                }
            }
        } else {
            hurtTimer--;
        }
    }

    /**
     * Takes drainRates[0] (1) per call, so walking in gameMode 2 costs one stamina per tick.
     * Reaching zero enters state 6 with a 40-call recovery delay, except in state 7, where
     * draining never triggers anything.
     */
    private void drainStamina(int amount) {
        if (Clock.isFrozen()) {
            return;
        }
        if (invincibleTimer > 0) {
            return;
        }
        if (stamina > 0) {
            stamina -= drainRates[0];
            if (stamina < 0) {
                stamina = 0;
            }
            if (stamina == 0 && state != 7) {
                state = 6;
                hurtTimer = 40;
            }

        }
    }

    /**
     * Damage here comes off stamina, not hp. At zero stamina, state 7 becomes death (dead set,
     * state 1) and any other state becomes exhaustion. Example: stamina 25, amount 30 gives -5,
     * clamped to 0, so state 6 and hurtTimer 40.
     */
    public final void takeDamage(int amount) {
        if (Clock.isFrozen()) {
            return;
        }
        if (invincibleTimer > 0) {
            return;
        }
        stamina -= amount;

        if (stamina < 0) {
            stamina = 0;
        }
        if (stamina == 0) {
            if (state == 7) {
                dead = true;
                state = 1;
            } else {
                state = 6;
                hurtTimer = 40;

            }
        }
    }

    public final void loseHp(int amount) {

        if (state == 10) {
            // While guarding, only damage above defense gets through
            int remaining = amount - defense;
            if (remaining > 0) {
                hp -= remaining;
            }
        } else {
            hp -= amount;
        }

        // hp never goes below zero here; state 11 and state 13 handling move to state 12 when they
        // see hp at zero.
        if (hp < 0) {
            hp = 0;
        }
    }

    /**
     * Each sprite keeps its own per-action transforms, so after swapping, setFacing re-applies the
     * current facing; setFacing also resets the action to 0.
     */
    public final void switchSprite() {
        if (inCombat) {
            currentSprite = battleSprite;
            setFacing(facing);
        } else {
            currentSprite = mainSprite;
            setFacing(facing);
        }
    }

    /**
     * Only acts on a real change, so repeating the current action every tick does not restart its
     * animation. It also chooses the effect sprite's action: 1 while walking in the field (action
     * 1) or dashing in combat (actions 6 and 7), otherwise 0.
     */
    public final void setAction(int action) {

        if (currentSprite.getAction() != action) {
            currentSprite.setAction(action);

            if (action == 11) {

                // Action 11 ends skill 3; this makes render play the hit effect once afterwards.
                hitPending = true;
            }

            boolean flag1 = !inCombat && action == 1;
            boolean flag2 = (action == 6) || (action == 7);
            if (flag1 || flag2 && inCombat) {
                GameCore.instance.world.effectSprite.setAction(1);
            } else {
                GameCore.instance.world.effectSprite.setAction(0);
            }
            // A dead player whose fall (action 7) starts is moved straight on to action 8; the
            // recursive call acts only because 8 differs from 7.
            if (dead) {
                if (currentSprite.getAction() == 7) {
                    setAction(8);
                }
            }

        }
    }

    /**
     * Turns a key code into state changes. 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5,
     * 6 and 8, 42 is star, 35 is pound and 48 is zero; the negative codes share the same cases.
     * 1000 is sent by updateState and tick and clears press timing the way a release does. Field
     * and combat stances use separate tables.
     */
    public final void handleKey(int keyCode) {

        if (GameCore.instance.world.stage == 19) return;
        // Statuses 1 and 3 swallow every key; status 3 also empties stamina.
        if (statusActive[3] == 1 || statusActive[1] == 1) {
            if (statusActive[3] == 1) {
                stamina = 0;
            }

        } else if (!dead && state != 9 && (state != 6 || stamina > 0)) {
            if (!inCombat) {
                switch (keyCode) {
                    case -2:
                    case 56:
                        // comboA 1 blocks this field move.
                        if (comboA != 1) {

                            state = 1;

                        }

                        return;
                    case -1:
                    case 50:
                        state = 0;
                        return;
                    case -4:
                    case 54:
                        // A turn is refused when already moving this way or while action 7 or 8 is
                        // playing. Transforms are stored per action, so the loop visits every
                        // action of each sprite; the sword's last action is left out and the sword
                        // is put back on action 0 after each step.
                        if (state != 3 && currentSprite.getAction() != 7 && currentSprite.getAction() != 8) {

                            state = 3;
                            facing = 3;
                            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                                currentSprite.setAction(i);
                                currentSprite.setTransform(0);
                                if (i < swordSprite.getActionCount() - 1) {
                                    swordSprite.setAction(i);
                                    swordSprite.setTransform(0);
                                }
                                swordSprite.setAction(0);
                                if (i < swordQiSprite.getActionCount()) {
                                    swordQiSprite.setAction(i);
                                    swordQiSprite.setTransform(0);
                                    swordQiSprite2.setAction(i);
                                    swordQiSprite2.setTransform(0);
                                    swordQiSprite3.setAction(i);
                                    swordQiSprite3.setTransform(0);
                                }

                            }
                            // The loop leaves currentSprite on its last action, so this call
                            // counts as a change and starts the walk animation.
                            setAction(1);
                        }

                        return;
                    case -3:
                    case 52:

                        if (state != 2 && currentSprite.getAction() != 7 && currentSprite.getAction() != 8) {

                            state = 2;
                            facing = 2;
                            for (int i = 0; i < currentSprite.getActionCount(); i++) {

                                currentSprite.setAction(i);
                                currentSprite.setTransform(2);
                                if (i < swordSprite.getActionCount() - 1) {

                                    swordSprite.setAction(i);
                                    swordSprite.setTransform(2);
                                }
                                swordSprite.setAction(0);
                                if (i < swordQiSprite.getActionCount()) {
                                    swordQiSprite.setAction(i);
                                    swordQiSprite.setTransform(2);
                                    swordQiSprite2.setAction(i);
                                    swordQiSprite2.setTransform(2);
                                    swordQiSprite3.setAction(i);
                                    swordQiSprite3.setTransform(2);
                                }
                            }
                            setAction(1);
                        }

                        return;
                    case -5:
                    case 53:
                        // Actions 7 and 8 block entering combat.
                        if (currentSprite.getAction() == 7 || currentSprite.getAction() == 8) {

                            return;
                        }

                        // Stops and plays action 10; updateState waits for its last frame before
                        // setting inCombat and swapping to the battle sprite.
                        velocityX = 0;
                        velocityY = 0;
                        setAction(10);
                        state = 5;
                        return;
                    case 1000:
                        attackTime = 0;
                        // In gameMode 1 a release always returns to rest unless a hurt or
                        // knockback state (6, 11, 13) is running; in other modes it also needs
                        // comboA to be non-zero.
                        if (GameCore.instance.gameMode == 1) {
                            if (state != 6 && state != 11 && state != 13) {

                                state = 5;
                            }
                        }
                        if (state != 6 && state != 11 && state != 13 && comboA != 0) {

                            state = 5;
                        }
                        return;
                }

            } else {
                switch (keyCode) {
                    case -4:
                    case 54:

                        // Stage 14 disables combat moves; break leaves the switch without changing
                        // anything.
                        if (GameCore.instance.world.stage == 14) break;

                        // The first press records its time; if no release arrives within 100 ms,
                        // tick treats the key as held and walks in field mode instead.
                        if (attackTime == 0) {
                            pendingSkillType = 3;
                            attackTime = Clock.now();
                        }
                        // The first press only marks 1; a release then stores its time, and a
                        // press within 500 ms of that release dashes (state 3). Example: release
                        // at 2000 ms and press at 2300 ms gives 300 <= 500, so the dash starts;
                        // while the mark is still 1 the difference is huge and nothing happens.
                        if (skillStartTime == 0) {
                            skillStartTime = 1;
                        } else if (Clock.now() - skillStartTime <= 500) {
                            state = 3;

                        }

                        return;
                    case -3:
                    case 52:

                        if (GameCore.instance.world.stage != 14 && attackTime == 0) {
                            pendingSkillType = 2;
                            attackTime = Clock.now();
                        }
                        // Once a left dash has set skipChain before stage 16, later left presses
                        // only record their press time.
                        if (skipChain) return;
                        if (skillStartTime == 0) {
                            skillStartTime = 1;
                        } else if (Clock.now() - skillStartTime <= 500) {
                            state = 2;

                            if ((GameCore.instance.world.stage < 16)) {

                                skipChain = true;
                                return;
                            }
                        }
                        return;
                    case -5:
                    case 53:

                        if (GameCore.instance.world.stage == 14) break;

                        // Attacks are ignored during a dash. The press marks the key as held
                        // (notify false) and enters state 8. A press within 500 ms of the last
                        // chain end moves chainCount on by one up to 3, and the fourth such press
                        // starts over. Example: chainCount 1 with chainTime t and a press at t +
                        // 300 gives chainCount 2 and clears chainTime.
                        if (state == 2 || state == 3) return;
                        notify = false;
                        state = 8;
                        if (chainTime != 0) {
                            if (Clock.now() - chainTime < 500L) {
                                if (chainCount < 3) {
                                    chainCount++;
                                    chainTime = 0L;
                                    return;
                                }
                                chainCount = 0;
                                chainTime = 0L;
                                return;
                            }
                            chainCount = 0;
                            chainTime = 0L;
                        }
                        return;
                    case -2:
                    case 56:

                        // With comboA 3 this key leaves combat and is replayed as the field key,
                        // which handles it as a field move.
                        if (comboA == 3) {
                            inCombat = false;
                            switchSprite();
                            handleKey(56);
                            return;
                        }

                        if (GameCore.instance.world.stage == 14) break;

                        if (state == 2) return;

                        if (state == 3) return;

                        // Guard (state 10) cannot start during a dash.
                        state = 10;
                        return;
                    case -1:
                    case 50:

                        if (comboB == 2) {
                            inCombat = false;
                            switchSprite();
                            handleKey(50);
                            return;
                        }
                        return;
                    case 42:
                        if (GameCore.instance.world.stage == 14) return;
                        // Skill keys work only from rest (state 5) with a non-empty slot. Status 4
                        // shows a message instead, and without enough MP the world gets message
                        // type 35. On success the MP is spent at once and world.skillRequest is
                        // reset to 0; state 9 is not entered here. Example: skill 3 costs 40, so
                        // 35 MP is refused.
                        if (state == 5) {

                            if (skillIds[0] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }

                                if (mp >= skillCosts[skillIds[0]]) {
                                    skillIndex = 0;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillIds[0]];

                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }

                            }
                        }

                        return;
                    case 48:
                        if (GameCore.instance.world.stage == 14) return;
                        if (state == 5) {

                            if (skillIds[1] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }
                                if (mp >= skillCosts[skillIds[1]]) {
                                    skillIndex = 1;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillIds[1]];
                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }
                            }
                        }
                        return;

                    case 35:

                        if (GameCore.instance.world.stage == 14) return;
                        if (state == 5) {

                            if (skillIds[2] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }
                                if (mp >= skillCosts[skillIds[2]]) {
                                    skillIndex = 2;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillIds[2]];
                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }
                            }
                        }
                        return;

                    case 1000:

                        // The release in combat ends a held attack (notify true) and turns a
                        // first-press mark into the release time for the double-tap check. It
                        // returns to rest unless a dash action (6 or 7) or the knockback sequence
                        // is still running.
                        attackTime = 0;
                        notify = true;
                        if (skillStartTime > 0) {
                            skillStartTime = Clock.now();
                        }
                        if (currentSprite.getAction() != 6 && currentSprite.getAction() != 7 && state != 13) {

                            state = 5;
                        }
                        return;
                }

            }

        }

    }

    /**
     * Only draws in gameMode 2. Images load on first use, and only the first active status is
     * drawn, anchored with Graphics.HCENTER | Graphics.TOP (17). bobIndex moves on every call,
     * even when nothing is drawn.
     */
    private void drawStatusIcon(Graphics g, int x, int y) {
        if ((GameCore.instance.gameMode == 2)) {
            if (stateImages == null) {
                try {
                    stateImages = new Image[5];
                    for (int i = 0; i < 5; i++) {
                        stateImages[i] = Image.createImage("/state/sta" + (i + 1) + ".png");
                    }
                } catch (Exception ex) {
                }
            }

            for (int i = 0; i < statusActive.length; i++) {
                if (statusActive[i] == 1) {
                    g.drawImage(stateImages[i], x, y + bobOffsets[bobIndex], 17);
                    break;
                }
            }

            bobIndex++;
            if (bobIndex >= bobOffsets.length) {
                bobIndex = 0;
            }
        }
    }

    /**
     * Advances the sequences that depend on animation progress; it does nothing while the Clock is
     * frozen.
     */
    public final void updateState() {

        if (Clock.isFrozen()) {
            return;
        }

        // When the wind effect's time has run out, this sends the release code, frees the wind
        // sprite and returns to the combat stance at action 0.
        if (ultimateActive && ultimateTimer <= 0) {
            handleKey(1000);
            ultimateActive = false;
            if (windSprite != null) {
                windSprite.clear();
                windSprite.release();
                windSprite = null;
            }
            inCombat = true;

            switchSprite();
            setAction(0);
        }
        // Entering combat from the center key: stay on action 10 until its last frame, then switch
        // stance. While this is waiting, the state switch below is skipped.
        if (!inCombat && currentSprite.getAction() == 10) {
            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {

                inCombat = true;

                switchSprite();
            }
        } else {
            switch (state) {
                // Exhaustion forces the field stance and a stop, shows action 9 unless a fall (7
                // or 8) is playing, and lets recoverStamina return to state 5 once stamina is
                // full.
                case 6:

                    velocityX = 0;
                    velocityY = 0;

                    if (inCombat) {
                        inCombat = false;
                        switchSprite();
                    }
                    if (currentSprite.getAction() != 7 && currentSprite.getAction() != 8) {
                        setAction(9);
                    }

                    recoverStamina();
                    break;
                case 7:
                    swordSprite.setAction(0);
                    setAction(7);
                    break;
                case 8:

                    // Acts only when the current attack animation has reached its last frame. A
                    // held key (notify false) moves the chain on; after a release the first pass
                    // starts the 500 ms window and shows action 0, and a later pass after 500 ms
                    // ends the chain. Example while held: action 1 ends, chainCount 1, action 2
                    // ... chainCount 3, action 4.
                    if (hp > 0 && chainCount < 4
                            && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        if (!notify) {
                            chainTime = 0;
                            if (chainCount < 3) {
                                chainCount++;

                            }

                        } else {
                            if (chainTime == 0) {
                                chainTime = Clock.now();
                                setAction(0);
                            } else if (Clock.now() - chainTime > 500) {
                                chainTime = 0;
                                chainCount = 0;

                            }
                        }
                    }

                    // Attack actions are 1 to 4, one per chain step.
                    int limit = chainCount + 1;
                    setAction(limit);

                    // The fourth attack's last frame ends the chain and returns to rest.
                    if (chainCount >= 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        chainCount = 0;
                        chainTime = 0;
                        state = 5;

                    }

                    break;

                case 9:

                    switch (skillIds[skillIndex]) {
                        // Skill 1 drifts 2 px per call toward the facing during action 8, then
                        // starts a 40-step wind effect and returns to rest. The ultimateActive
                        // check keeps it from starting twice, and the wind sprite loads only once.
                        case 1:
                            setAction(8);
                            if (facing == 2) {
                                velocityX = -2;
                            } else {
                                velocityX = 2;
                            }
                            if (currentSprite.getFrame() >= (currentSprite.getFrameCount() - 1) && !ultimateActive) {

                                if (windSprite == null) {
                                    windSprite = new Sprite("/spx/fengbao.sprite", "/spx/fengbao.png");
                                }
                                ultimateActive = true;
                                ultimateTimer = 40;
                                state = 5;
                            }
                            break;
                        case 2:
                            // Skills 2 and 4 hold action 9 on its last frame; tick's sword-wave
                            // handling decides when the skill ends.
                            setAction(9);
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                currentSprite.setFrame(currentSprite.getFrameCount() - 1);
                            }

                            break;
                        case 3:
                            // The flame sprite loads on first use and five more instances are made
                            // from it, one per flame stage. tick frees them once every stage is
                            // off, which makes this branch load them again next time.
                            if (fireSprite == null) {
                                fireSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSprite2 = new Sprite(fireSprite);
                                fireSprite3 = new Sprite(fireSprite);
                                fireSprite4 = new Sprite(fireSprite);
                                fireSprite5 = new Sprite(fireSprite);
                                fireSprite6 = new Sprite(fireSprite);
                            }
                            // Skill 3 runs action 7 (a rush at 10 px per call), then action 3,
                            // then action 11; the check keeps the later actions from being reset
                            // back to 7.
                            if (currentSprite.getAction() != 7 && currentSprite.getAction() != 3 && currentSprite.getAction() != 11) {
                                setAction(7);
                            }
                            if (currentSprite.getAction() == 7) {
                                if (facing == 3) {
                                    velocityX = 10;
                                } else {
                                    velocityX = -10;
                                }
                                // The first flame starts only when no flame is burning, so one
                                // cast lights one chain; the last flame's end returns to rest.
                                if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
                                    fireStage1 = true;
                                }

                            }
                            if (currentSprite.getAction() == 7 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(3);
                                velocityX = 0;
                            }
                            if (currentSprite.getAction() == 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(11);

                                velocityX = 0;
                            }

                            break;
                        case 4:
                            setAction(9);
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                currentSprite.setFrame(currentSprite.getFrameCount() - 1);
                            }
                            break;
                        case 5:
                            // Skill 5 loads the flames plus the ice and ground sprites together
                            // and resets the three shard rows to their starting heights, so the
                            // shards drop again only after the flame sprites have been freed.
                            if (fireSprite == null) {
                                fireSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSprite2 = new Sprite(fireSprite);
                                fireSprite3 = new Sprite(fireSprite);
                                fireSprite4 = new Sprite(fireSprite);
                                fireSprite5 = new Sprite(fireSprite);
                                fireSprite6 = new Sprite(fireSprite);

                                iceSprite = new Sprite("/spx/bing.sprite", "/spx/bing.png");
                                groundSprite = new Sprite("/spx/dimianxiaoguo.sprite", "/spx/dimianxiaoguo.png");
                                groundHits = new int[][]{{0, 0, 0, 0},
                                        {-60, -40, 0, 0},
                                        {60, -80, 0, 0}};
                            }
                            setAction(8);

                            if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
                                fireStage1 = true;
                            }

                            // Ice and ground animations advance here while render moves and draws
                            // the shards.
                            iceSprite.animate();
                            groundSprite.animate();

                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    setAction(5);
                    break;
                case 11:
                    // Leaves combat and shows action 5 without moving; it moves to state 12 once
                    // hp is gone.
                    if (inCombat) {
                        inCombat = false;
                        switchSprite();
                    }
                    setAction(5);
                    velocityX = 0;
                    if (hp <= 0) {
                        state = 12;
                    }
                    break;
                case 12:
                    // Runs on every call while in state 12, so statuses are cleared and world
                    // message type 34 is raised again each time.
                    setAction(4);
                    resetStatus(-1);
                    GameCore.instance.world.notify = true;
                    GameCore.instance.world.messageType = 34;
                    break;
                case 13:
                    velocityX = 0;
                    velocityY = 0;
                    // The knockback drops combat but sets pendingStart, so the next state 5 tick
                    // puts the combat stance back.
                    if (inCombat) {
                        inCombat = false;
                        pendingStart = true;
                        switchSprite();
                    }
                    // One attackFrames step per call. Example: stepIndex goes from 0 to 11, with
                    // the push applied on the 8 calls made while stepIndex is still below 8.
                    if (stepIndex < attackFrames.length - 1) {
                        // Pushed back during the first frames of the knockback
                        if (stepIndex < attackFrames.length - 4) {
                            if (facing == 3) {
                                velocityX = -8;
                            } else if (facing == 2) {
                                velocityX = 8;
                            }
                        }
                        stepIndex++;
                        setAction(attackFrames[stepIndex]);
                        if (stepIndex < attackFrames.length - 1) {
                            break;
                        }
                    }
                    // The screen is sent to its state 6 when the sequence ends.
                    Screen.nextState = 6;
                    if (hp <= 0) {
                        state = 12;
                        break;
                    }
                    stepIndex = 0;
                    state = 5;
                    break;
                default:
                    break;
            }

        }
        // Once stepIndex reaches the last entry, the sequence ends in the same call, or goes to
        // state 12 if hp is gone; this also covers calls where the switch was skipped.
        if (stepIndex >= attackFrames.length - 1) {
            if (hp <= 0) {
                state = 12;
                return;
            }
            stepIndex = 0;
            state = 5;
        }
    }

    /**
     * Draws in layers: the movement trail, the body (or the wind effect) with sword, dust and
     * icons, then combat explosions, sword waves, flames, ice shards and the light. Positions are
     * computed here every frame from posX and posY, and several timers (ultimateTimer, shard
     * falls) advance once per call.
     */
    public final void render(Graphics g, int cameraX, int cameraY) {

        // break trail leaves this block early, skipping even the effect paint, while the hit
        // effect is still playing.
        trail:
        if (GameCore.instance.world.skillRequest == -1) {
            if (showHud) {
                // During a field fall only the effect's y follows the stored point, and the hit
                // effect is armed to play once the fall is over.
                if (!inCombat && (currentSprite.getAction() == 7 || currentSprite.getAction() == 8)) {
                    GameCore.instance.world.effectSprite.setY(hitPositions[hitSlots[1]][1] - offsetY);
                    hitPending = true;
                } else {

                    if (currentSprite.getAction() != 11) {
                        if (hitPending) {
                            // The hit effect plays only when the followed point has a recorded y
                            // that differs from the player's feet; after its last frame, the
                            // followed slot is moved to the player so the trail restarts from
                            // there.
                            if (hitPositions[hitSlots[1]][1] != 0) {

                                if (hitPositions[hitSlots[1]][1] - offsetY != posY + 20) {

                                    GameCore.instance.world.hitEffect.paint(g, posX + 10, posY + 20);
                                    GameCore.instance.world.hitEffect.animate();
                                    // The trail is not painted until the hit effect has finished
                                    if (GameCore.instance.world.hitEffect.getFrame() < GameCore.instance.world.hitEffect.getFrameCount() - 1) {
                                        break trail;
                                    }
                                    hitPending = false;
                                    if (facing == 3) {

                                        hitPositions[hitSlots[1]][0] = posX + offsetX;
                                    } else {
                                        hitPositions[hitSlots[1]][0] = posX + 20 + offsetX;
                                    }
                                    hitPositions[hitSlots[1]][1] = posY + 20 + offsetY;
                                }
                            }
                        }
                    }

                    if (currentSprite.getAction() != 6 && currentSprite.getAction() != 7) {
                        // During field walks or combat dashes, the current position goes into the
                        // write slot, with flag 1 for facing 3 and 0 otherwise.
                        if (state == 2 || state == 3) {
                            if (facing == 3) {
                                hitPositions[hitSlots[0]][0] = posX + offsetX;
                                hitPositions[hitSlots[0]][1] = posY + 20 + offsetY;
                                hitFlags[hitSlots[0]] = 1;
                            } else {
                                hitPositions[hitSlots[0]][0] = posX + offsetX;
                                hitPositions[hitSlots[0]][1] = posY + 20 + offsetY;
                                hitFlags[hitSlots[0]] = 0;
                            }
                            // Before the ring has filled, the effect is placed at the read slot
                            // each time the write index is at 0.
                            if (!slotsFull) {
                                if (hitSlots[0] == 0) {
                                    GameCore.instance.world.effectSprite.setX(hitPositions[hitSlots[1]][0] - offsetX);
                                    GameCore.instance.world.effectSprite.setY(hitPositions[hitSlots[1]][1] - offsetY);
                                }
                            }

                            // The ring counts as full once the write index reaches slotCount.
                            // Example: writes 0 to 8 fill it; the write index then goes to 9 and
                            // the read index to 1, so reading trails writing by 8 slots, and both
                            // wrap after 15.
                            if (hitSlots[0] != 0 && hitSlots[0] % slotCount == 0) {
                                slotsFull = true;
                            }
                            hitSlots[0] = hitSlots[0] + 1;
                            if (hitSlots[0] > hitFlags.length - 1) {
                                hitSlots[0] = 0;
                            }
                            if (slotsFull) {
                                hitSlots[1] = hitSlots[1] + 1;
                                if (hitSlots[1] > hitFlags.length - 1) {
                                    hitSlots[1] = 0;
                                }
                            }
                        }
                    }

                    if (slotsFull) {

                        // The transform is flipped only when the followed point's direction flag
                        // differs from the one last applied, and every effect action gets it
                        // because transforms are per action.
                        if (hitFlags[hitSlots[1]] == 0 && hitIndex == 1) {
                            hitIndex = 0;
                            for (int i = 0; i < GameCore.instance.world.effectSprite.getActionCount(); i++) {

                                GameCore.instance.world.effectSprite.setAction(i);

                                GameCore.instance.world.effectSprite.setTransform(2);
                            }

                        }

                        if (hitFlags[hitSlots[1]] == 1 && hitIndex == 0) {
                            hitIndex = 1;

                            for (int i = 0; i < GameCore.instance.world.effectSprite.getActionCount(); i++) {

                                GameCore.instance.world.effectSprite.setAction(i);

                                GameCore.instance.world.effectSprite.setTransform(0);
                            }

                        }

                        // Places the effect at the followed point, shifted back by the offset and
                        // into screen space by the camera.
                        GameCore.instance.world.effectSprite.setX(hitPositions[hitSlots[1]][0] - offsetX + cameraX);
                        GameCore.instance.world.effectSprite.setY(hitPositions[hitSlots[1]][1] - offsetY + cameraY);

                    }

                }

                GameCore.instance.world.effectSprite.paint(g);

            }
        }
        // While the wind effect runs it replaces the body drawing, and its remaining time drops by
        // one per render call.
        if (ultimateActive && ultimateTimer > 0) {

            windSprite.setX(posX + cameraX);
            windSprite.setY(posY - 30 + cameraY);
            windSprite.paint(g);
            ultimateTimer--;

        } else if (!(currentSprite.getAction() == 7) && !(currentSprite.getAction() == 8)) {
            // The sword is drawn behind the body only in the field stance at rest, and not while
            // walking (action 1), dashing (states 2 and 3) or in the hurt and death states. It
            // sits 4 px toward the facing, 16 px down when on action 0 and 4 px otherwise.
            if (!inCombat && state != 13 && state != 11 && state != 12 && state != 2 && state != 3 && currentSprite.getAction() != 1) {
                if (facing == 3) {

                    swordSprite.setX(posX + cameraX + 4);
                } else {
                    swordSprite.setX(posX + cameraX - 4);
                }

                if (swordSprite.getAction() == 0) {
                    swordSprite.setY(posY + 16 + cameraY);
                } else {
                    swordSprite.setY(posY + 4 + cameraY);
                }

                swordSprite.paint(g);
            }

            currentSprite.setX(posX + cameraX);

            currentSprite.setY(posY + 20 + cameraY);
            currentSprite.paint(g);
            // The status icon sits 80 px above posY.
            drawStatusIcon(g, posX + cameraX, posY + cameraY - 80);
            // In gameMode 2 at most one of the two combo icons is drawn above the body, and comboB
            // 2 wins over comboA 3; both are hidden during skills and the wind effect.
            if ((GameCore.instance.world.skillRequest == -1) && state != 9 && !ultimateActive) {

                if ((GameCore.instance.gameMode == 2)) {
                    if (comboB == 2) {
                        GameCore.instance.hud.statusIcon.setAction(5);
                        GameCore.instance.hud.statusIcon.setX(currentSprite.getX());
                        GameCore.instance.hud.statusIcon.setY(currentSprite.getY() - 75);
                        GameCore.instance.hud.statusIcon.paint(g);
                        GameCore.instance.hud.statusIcon.animate();
                    } else if (comboA == 3) {

                        GameCore.instance.hud.skillIcon.setAction(6);

                        GameCore.instance.hud.skillIcon.setX(currentSprite.getX());
                        GameCore.instance.hud.skillIcon.setY(currentSprite.getY() + 20);
                        GameCore.instance.hud.skillIcon.paint(g);
                        GameCore.instance.hud.skillIcon.animate();
                    }
                }
            }

            // Walking dust trails 16 px behind the facing direction.
            if (!inCombat && currentSprite.getAction() == 1) {
                if (facing == 3) {

                    dustSprite.setX(posX + cameraX - 16);
                } else {
                    dustSprite.setX(posX + cameraX + 16);
                }

                dustSprite.setY(posY + 20 + cameraY);
                dustSprite.paint(g);
            }

            // A knockdown shows dust 16 px to both sides.
            if (knockedDown) {

                dustSprite.setY(posY + 20 + cameraY);
                dustSprite.setX(posX + cameraX - 16);
                dustSprite.paint(g);
                dustSprite.setX(posX + cameraX + 16);
                dustSprite.paint(g);
            }

        } else {

            // During a fall (actions 7 or 8) the body is drawn first and the sword goes on top at
            // a fixed 8 px offset, and both combo icons show in the field stance.
            currentSprite.setX(posX + cameraX);
            currentSprite.setY(posY + 20 + cameraY);
            currentSprite.paint(g);
            drawStatusIcon(g, posX + cameraX, posY + cameraY - 80);
            if (!inCombat) {
                if (facing == 3) {
                    swordSprite.setX(posX + cameraX + 4);
                } else {
                    swordSprite.setX(posX + cameraX - 4);
                }
                swordSprite.setY(posY + 8 + cameraY);
                swordSprite.paint(g);
            }

            if (!inCombat) {
                GameCore.instance.hud.statusIcon.setAction(5);
                GameCore.instance.hud.statusIcon.setX(currentSprite.getX());
                GameCore.instance.hud.statusIcon.setY(currentSprite.getY() - 75);
                GameCore.instance.hud.statusIcon.paint(g);
                GameCore.instance.hud.statusIcon.animate();

                GameCore.instance.hud.skillIcon.setAction(6);
                GameCore.instance.hud.skillIcon.setX(currentSprite.getX());
                GameCore.instance.hud.skillIcon.setY(currentSprite.getY() + 20);
                GameCore.instance.hud.skillIcon.paint(g);
                GameCore.instance.hud.skillIcon.animate();
            }

        }

        if (inCombat) {

            // Dash dust: action 6 puts it 25 px on the facing side, action 7 on the other side.
            if (currentSprite.getAction() == 6) {
                if (facing == 3) {

                    dustSprite.setX(posX + cameraX + 25);
                } else {

                    dustSprite.setX(posX + cameraX - 25);
                }

                dustSprite.setY(posY + 20 + cameraY);

                dustSprite.paint(g);

            } else if (currentSprite.getAction() == 7) {

                if (facing == 3) {

                    dustSprite.setX(posX + cameraX - 25);
                } else {

                    dustSprite.setX(posX + cameraX + 25);
                }

                dustSprite.setY(posY + 20 + cameraY);

                dustSprite.paint(g);
            }

        }

        if (inCombat && currentSprite.getAction() == 4) {

            // The explosion for attack action 4 appears after frame 7, 80 px toward the facing and
            // 30 px below posY.
            if (currentSprite.getFrame() > 7) {
                if (facing == 3) {
                    explosionSprite.setX(posX + 80);
                    explosionSprite.setY(posY + 30);
                } else {
                    explosionSprite.setX(posX - 80);
                    explosionSprite.setY(posY + 30);
                }

                explosionSprite.paint(g);
            }
        }
        if (inCombat && currentSprite.getAction() == 8) {

            // The action 8 explosion appears only after frame 40, at the same spot.
            if (currentSprite.getFrame() > 40) {
                if (facing == 3) {
                    explosionSprite.setX(posX + 80);
                    explosionSprite.setY(posY + 30);
                } else {
                    explosionSprite.setX(posX - 80);
                    explosionSprite.setY(posY + 30);
                }

                explosionSprite.paint(g);
            }
        }

        if (inCombat && currentSprite.getAction() == 9) {

            // The waves start on action 9's frame 5 and stay on until tick moves the last one past
            // 290.
            if (currentSprite.getFrame() == 5) {
                ultimateReady = true;
            }

            if (ultimateReady) {
                // Wave x values are absolute; facing 2 mirrors them as 240 - x. Example: swordQiX
                // 60 is drawn at 60 for facing 3 and at 180 for facing 2, with the three waves 30
                // px apart vertically.
                if (facing == 3) {
                    swordQiSprite.setX(swordQiX);
                    swordQiSprite.setY(posY - 50);
                    swordQiSprite.paint(g);
                    swordQiSprite2.setX(swordQiX2);
                    swordQiSprite2.setY(posY - 20);
                    swordQiSprite2.paint(g);
                    swordQiSprite3.setX(swordQiX3);
                    swordQiSprite3.setY(posY + 10);

                    swordQiSprite3.paint(g);
                } else {
                    swordQiSprite.setX(-swordQiX + 240);
                    swordQiSprite.setY(posY - 50);
                    swordQiSprite.paint(g);
                    swordQiSprite2.setX(-swordQiX2 + 240);
                    swordQiSprite2.setY(posY - 20);
                    swordQiSprite2.paint(g);
                    swordQiSprite3.setX(-swordQiX3 + 240);
                    swordQiSprite3.setY(posY + 10);

                    swordQiSprite3.paint(g);
                }
            }
        }

        if (fireStage1 || fireStage2 || fireStage3 || fireStage4 || fireStage5 || fireStage6) {
            // Six flames 50 px apart, from 100 px behind the player to 150 px ahead, are all
            // placed each frame but painted only while their own stage flag is on.
            if (facing == 3) {
                fireSprite.setX(posX - 100);
                fireSprite2.setX(posX - 50);
                fireSprite3.setX(posX);
                fireSprite4.setX(posX + 50);
                fireSprite5.setX(posX + 100);
                fireSprite6.setX(posX + 150);
            } else {
                fireSprite.setX(posX + 100);
                fireSprite2.setX(posX + 50);
                fireSprite3.setX(posX);
                fireSprite4.setX(posX - 50);
                fireSprite5.setX(posX - 100);
                fireSprite6.setX(posX - 150);
            }
            fireSprite.setY(posY + 22);
            fireSprite2.setY(posY + 22);
            fireSprite3.setY(posY + 22);
            fireSprite4.setY(posY + 22);
            fireSprite5.setY(posY + 22);
            fireSprite6.setY(posY + 22);

            if (fireStage1) {
                fireSprite.paint(g);
            }
            if (fireStage2) {
                fireSprite2.paint(g);
            }
            if (fireStage3) {
                fireSprite3.paint(g);
            }
            if (fireStage4) {
                fireSprite4.paint(g);
            }
            if (fireStage5) {
                fireSprite5.paint(g);
            }
            if (fireStage6) {
                fireSprite6.paint(g);
            }

            // Ice shards fall only during skill 5.
            if (state == 9 && skillIds[skillIndex] == 5) {

                if (iceSprite != null && groundSprite != null) {
                    // Falling ice shards, each followed by a short ground impact
                    for (int i = 0; i < groundHits.length; i++) {
                        if (groundHits[i][2] == 0) {
                            iceSprite.paint(g, posX + groundHits[i][0], groundHits[i][1]);
                            // Each shard drops 12 px per call until it reaches the feet, then
                            // snaps to posY + 20. Example with posY 256: a shard starting at -40
                            // needs 27 drops (reaching 284), then snaps to 276 on the next call.
                            // Only the first shard's landing rewinds the impact animation.
                            if (groundHits[i][1] < posY + 20) {
                                groundHits[i][1] += 12;
                            } else {
                                groundHits[i][1] = posY + 20;
                                groundHits[i][2] = 1;
                                if (i == 0) {
                                    groundSprite.setFrame(0);
                                }
                            }
                        } else if (groundHits[i][2] < 9) {
                            // The impact is painted twice with opposite transforms to make it
                            // symmetric, for phases 1 to 8; at phase 9 the shard stops drawing.
                            groundSprite.setTransform(0);
                            groundSprite.paint(g, posX + groundHits[i][0], groundHits[i][1]);

                            groundSprite.setTransform(2);
                            groundSprite.paint(g, posX + groundHits[i][0], groundHits[i][1]);

                            groundHits[i][2]++;
                        }
                    }
                }
            }
        }

        if (lightActive) {

            // The light pushes the player 10 px per frame away from the facing direction until
            // tick turns it off.
            if (facing == 3) {
                lightSprite.setX(posX + 20);
                velocityX = -10;
            } else {
                lightSprite.setX(posX - 20);
                velocityX = 10;
            }
            lightSprite.setY(posY - 22);
            lightSprite.paint(g);

        }
    }

    /**
     * Paints the whole 240 by 320 area white once for each time the flag is set.
     */
    public final void clearScreen(Graphics g) {
        if (clearScreen) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            clearScreen = false;
        }
    }

    /**
     * Per-tick update, in this order: regeneration and timers, replay of a held combat direction,
     * stance-specific movement, status expiry, animation, stamina decline in late stages, effect
     * animations, the flame chain, and gameMode 2 stamina costs. The order matters: movement reads
     * states that handleKey set, and the flame cleanup must come after the flame flags are
     * updated.
     */
    public final void tick() {

        genStatus();

        // A combat direction held past 100 ms (no release yet clears attackTime) leaves combat and
        // is replayed as a field key. Example: pressed at 1000 ms and still held at the 1150 ms
        // tick, so key -3 or -4 starts a field walk. Dash actions 6 and 7 block this.
        if (attackTime > 0 && currentSprite.getAction() != 6 && currentSprite.getAction() != 7) {
            if (Clock.now() - attackTime > 100 && inCombat) {
                // A held direction leaves the combat stance and replays the key
                inCombat = false;
                switchSprite();

                if (pendingSkillType == 2) {
                    handleKey(-3);
                } else if (pendingSkillType == 3) {
                    handleKey(-4);
                }
            }
        }

        // Field movement is skipped while action 10 plays, since the stance is about to switch to
        // combat.
        if (!inCombat && currentSprite.getAction() != 10) {

            switch (state) {
                case 0:
                    velocityY = -2;
                    velocityX = 0;
                    break;
                case 1:
                    // When comboA is 0 or the player is dead, the fall speeds up by 2 per tick up
                    // to 12, reaching it after 6 ticks from rest; otherwise it moves down slowly
                    // at 2 and stops any sideways motion.
                    if (comboA == 0 || dead) {

                        if (velocityY < 12) {
                            velocityY += 2;
                        }

                        if (currentSprite.getAction() == 7) {
                            setAction(8);
                        }

                    } else {
                        velocityX = 0;
                        velocityY = 2;
                    }
                    break;
                case 2:
                    // Turning zeroes any opposite speed before building up by 1 per tick to 8.
                    // Example: moving right at +5 and then pressing left gives 0, then -1, and
                    // reaches -8 on the ninth tick.
                    if (velocityX > 0) {
                        velocityX = 0;
                    }
                    if (velocityX > -8) {
                        velocityX--;
                    }
                    velocityY = 0;

                    setAction(1);
                    break;
                case 3:
                    if (velocityX < 0) {
                        velocityX = 0;
                    }
                    if (velocityX < 8) {
                        velocityX++;
                    }
                    velocityY = 0;
                    setAction(1);
                    break;
                case 5:
                    velocityX = 0;
                    velocityY = 0;

                    // Rest is where a knockback's pendingStart puts the combat stance back.
                    if (pendingStart) {
                        inCombat = true;
                        pendingStart = false;
                        switchSprite();
                    }

                    // A knockdown forces the field stance and plays action 6 to its end before
                    // returning to idle.
                    if (knockedDown) {

                        if (inCombat) {
                            inCombat = false;
                            switchSprite();
                        }

                        setAction(6);

                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {

                            setAction(0);
                            knockedDown = false;
                        }

                    } else if (currentSprite.getAction() == 7 || currentSprite.getAction() == 8) {

                        // A fall that is playing settles on action 8 instead of being cut off by
                        // idle.
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {

                            setAction(8);
                        }

                    } else {

                        setAction(0);
                        swordSprite.setAction(0);
                    }

                    // No stamina comes back during a fall.
                    if (currentSprite.getAction() != 7) {
                        recoverStamina();
                    }

                    break;
                default:
                    break;
            }

        } else {
            if (inCombat) {

                switch (state) {
                    // State 1 has no combat handling; it drops the stance so the field branch
                    // handles it next tick.
                    case 1:
                        inCombat = false;
                        switchSprite();
                        break;
                    case 2:
                        // Dashes pick action 6 or 7 by facing and move at a fixed ±10 until their
                        // last frame, then return to rest at action 0.
                        if (facing == 3) {
                            setAction(6);
                        } else {
                            setAction(7);
                        }

                        velocityX = -10;
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            state = 5;
                            setAction(0);
                        }
                        break;
                    case 3:
                        if (facing == 3) {
                            setAction(7);
                        } else {
                            setAction(6);
                        }
                        velocityX = 10;
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            state = 5;
                            setAction(0);
                        }
                        break;
                    case 5:
                        velocityX = 0;
                        velocityY = 0;
                        if (pendingStart) {
                            inCombat = true;
                            pendingStart = false;
                            switchSprite();
                        }
                        // When an attack action (1 to 4) finishes, its time is stored so a press
                        // within 500 ms can continue the chain.
                        if (currentSprite.getAction() > 0 && currentSprite.getAction() < 5) {
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                chainTime = Clock.now();

                            }
                        }

                        // At the end of any animation, an attack chain older than 500 ms is
                        // cleared, and the idle action, the waves and the explosion frame are all
                        // reset.
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            if (Clock.now() - chainTime > 500) {
                                chainCount = 0;
                                chainTime = 0;

                            }
                            setAction(0);
                            swordSprite.setAction(0);

                            swordQiX = -100;
                            swordQiSprite.setFrame(0);
                            swordQiSprite2.setFrame(0);
                            swordQiSprite3.setFrame(0);
                            explosionSprite.setFrame(0);
                            if (currentSprite.getAction() == 6 && currentSprite.getAction() == 7) {

                                takeDamage(10);
                                skillStartTime = 0;
                            }

                        }

                        recoverStamina();
                        break;
                    default:
                        break;
                }
            }
        }
        // Counts active statuses down one tick at a time; on expiry it posts the name plus a
        // message, and status 2 also sends the release code to clear any key state left from it.
        for (int i = 0; i < statusActive.length; i++) {
            if (statusActive[i] == 1) {
                if (statusTimers[i] > 0) {
                    statusTimers[i]--;
                    if (statusTimers[i] == 0) {
                        statusActive[i] = 0;
                        GameCore.instance.world.messageShown = true;
                        GameCore.instance.world.message = statusNames[i] + "解除！";
                        if (i == 2) {
                            handleKey(1000);
                        }

                    }
                }
            }
        }

        // Action 9 in state 9 stops advancing at its last frame, so skills 2 and 4 hold their
        // pose; every other animation advances once per tick.
        if (!(state == 9 && currentSprite.getAction() == 9) || currentSprite.getFrame() < currentSprite.getFrameCount() - 1) {
            currentSprite.animate();
        }
        // In gameMode 2 past stage 24, every 2001 ticks maxStamina drops by 50 and stamina refills
        // to the new maximum, but not below 50. Example: 300, 250, ..., 100, 50, then no further
        // drop.
        if ((GameCore.instance.gameMode == 2)) {
            if (GameCore.instance.world.stage > 24) {
                reliefTimer++;
                if (reliefTimer > 2000) {

                    if (maxStamina > 50) {
                        reliefTimer = 0;

                        maxStamina -= 50;
                        stamina = maxStamina;
                        GameCore.instance.world.messageShown = true;
                        GameCore.instance.world.message = "体力值下降为" + stamina;

                    }
                }
            }
        }
        // The wind effect carries the player 4 px per tick in the facing direction.
        if (ultimateActive) {
            if (ultimateTimer > 0) {

                windSprite.animate();
                if (facing == 2) {
                    velocityX = -4;
                } else {
                    velocityX = 4;
                }
            }
        }

        // The sword follows the body's frame when that frame exists in the sword animation.
        if (currentSprite.getFrame() < swordSprite.getFrameCount()) {
            swordSprite.setFrame(currentSprite.getFrame());
        }

        if (!inCombat && (currentSprite.getAction() == 1 || currentSprite.getAction() == 6)) {
            dustSprite.animate();
        }

        if (inCombat && (currentSprite.getAction() == 6 || currentSprite.getAction() == 7)) {
            dustSprite.animate();
        }

        // Matches the condition under which render paints the effect, so it animates only when
        // visible.
        if (showHud) {
            if (inCombat || (currentSprite.getAction() != 7 && currentSprite.getAction() != 8)) {
                GameCore.instance.world.effectSprite.animate();
            }
        }

        if (inCombat && currentSprite.getAction() == 4) {

            if (currentSprite.getFrame() > 7) {
                // The explosion plays once and holds its last frame; combat rest rewinds it.
                if (explosionSprite.getFrame() < explosionSprite.getFrameCount() - 1) {
                    explosionSprite.animate();
                }
            }
        }
        if (inCombat && currentSprite.getAction() == 8) {

            if (currentSprite.getFrame() > 40) {
                if (explosionSprite.getFrame() < explosionSprite.getFrameCount() - 1) {
                    explosionSprite.animate();
                }
            }
        }

        if (inCombat && currentSprite.getAction() == 9) {

            if (ultimateReady) {
                swordQiSprite.animate();
                swordQiSprite2.animate();
                swordQiSprite3.animate();

                // Waves move 20 px per tick. The third starts at -400, so it passes 290 after 35
                // ticks (-400 + 35 × 20 = 300), which resets all three waves. Skill 2 ends at that
                // point, while skill 4 rewinds action 9 so render can start the waves again.
                swordQiX += 20;
                swordQiX2 += 20;
                swordQiX3 += 20;
                if (swordQiX3 > 290) {

                    ultimateReady = false;
                    swordQiX = -100;
                    swordQiX2 = -200;
                    swordQiX3 = -400;
                    if (skillIds[skillIndex] == 2) {
                        state = 5;
                    } else if (skillIds[skillIndex] == 4) {
                        // Skill 4 repeats the sword wave three times
                        if (chainIndex < 2) {
                            setAction(9);
                            currentSprite.setFrame(0);
                            chainIndex++;
                        } else {

                            chainIndex = 0;
                            state = 5;
                        }
                    }
                }
            }
        }

        if (lightActive) {
            // The light plays through once, then it turns off and stops the push it was applying.
            if (lightSprite.getFrame() < lightSprite.getFrameCount() - 1) {
                lightSprite.animate();
            } else {
                lightSprite.setFrame(0);
                lightActive = false;
                velocityX = 0;
            }
        }

        // Once every flame is out the six instances are freed. Only the first is checked because
        // they are always created and released together, and a null fireSprite makes skills 3 and
        // 5 load them again.
        if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
            if (fireSprite != null) {
                fireSprite.clear();
                fireSprite.release();
                fireSprite = null;

                fireSprite2.clear();
                fireSprite2.release();
                fireSprite2 = null;

                fireSprite3.clear();
                fireSprite3.release();
                fireSprite3 = null;

                fireSprite4.clear();
                fireSprite4.release();
                fireSprite4 = null;

                fireSprite5.clear();
                fireSprite5.release();
                fireSprite5 = null;

                fireSprite6.clear();
                fireSprite6.release();
                fireSprite6 = null;
            }

        } else {
            // Each flame starts the next one eight frames before it ends
            if (fireStage1) {
                fireSprite.animate();
                // The handover check uses equality, so it fires only if that exact frame is shown.
                // Example: with 20 frames, the next flame starts when this one is on frame 12. The
                // sixth flame's end returns to rest, which finishes skills 3 and 5.
                if (fireSprite.getFrame() == fireSprite.getFrameCount() - 8) {
                    fireStage2 = true;
                }
                if (fireSprite.getFrame() >= fireSprite.getFrameCount() - 1) {
                    fireStage1 = false;
                    fireSprite.setFrame(0);

                }
            }
            if (fireStage2) {
                fireSprite2.animate();
                if (fireSprite2.getFrame() == fireSprite2.getFrameCount() - 8) {
                    fireStage3 = true;
                }
                if (fireSprite2.getFrame() >= fireSprite2.getFrameCount() - 1) {
                    fireStage2 = false;
                    fireSprite2.setFrame(0);
                }
            }
            if (fireStage3) {
                fireSprite3.animate();
                if (fireSprite3.getFrame() == fireSprite3.getFrameCount() - 8) {
                    fireStage4 = true;
                }
                if (fireSprite3.getFrame() >= fireSprite3.getFrameCount() - 1) {
                    fireStage3 = false;
                    fireSprite3.setFrame(0);
                }
            }
            if (fireStage4) {
                fireSprite4.animate();
                if (fireSprite4.getFrame() == fireSprite4.getFrameCount() - 8) {
                    fireStage5 = true;
                }
                if (fireSprite4.getFrame() >= fireSprite4.getFrameCount() - 1) {
                    fireStage4 = false;
                    fireSprite4.setFrame(0);
                }
            }
            if (fireStage5) {
                fireSprite5.animate();
                if (fireSprite5.getFrame() == fireSprite5.getFrameCount() - 8) {
                    fireStage6 = true;
                }
                if (fireSprite5.getFrame() >= fireSprite5.getFrameCount() - 1) {
                    fireStage5 = false;
                    fireSprite5.setFrame(0);
                }
            }
            if (fireStage6) {
                fireSprite6.animate();
                if (fireSprite6.getFrame() >= fireSprite6.getFrameCount() - 1) {
                    fireStage6 = false;
                    fireSprite6.setFrame(0);
                    state = 5;
                }
            }

        }

        // gameMode 2 stamina costs: walking drains 1 per tick, a dash costs 30 once at its
        // fourth-from-last frame and clears the double-tap timer, and a fall's last frame in state
        // 5 or 7 costs 10 on each tick it is showing.
        if ((GameCore.instance.gameMode == 2)) {

            switch (state) {

                case 2:

                    if (!inCombat) {
                        if ((GameCore.instance.gameMode == 2)) {
                            drainStamina(0);
                        }
                    } else {
                        if (currentSprite.getFrame() == currentSprite.getFrameCount() - 4) {

                            takeDamage(30);
                            skillStartTime = 0;
                        }
                    }
                    break;

                case 3:

                    if (!inCombat) {
                        if ((GameCore.instance.gameMode == 2)) {
                            drainStamina(0);
                        }
                    } else {
                        if (currentSprite.getFrame() == currentSprite.getFrameCount() - 4) {

                            takeDamage(30);
                            skillStartTime = 0;
                        }
                    }
                    break;

                case 5:

                    if (currentSprite.getAction() == 7) {
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            takeDamage(10);
                        }
                    }
                    break;
                case 7:

                    if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        takeDamage(10);
                    }
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * Runs each tick before anything else in tick. It releases queued healing, counts down the
     * buff and invincibility timers, caps stats, and applies damage over time for status 0.
     */
    private void genStatus() {
        if (pendingHp > 0) {

            // Queued amounts above 100 give 30 per tick while using up 10, then 5 per tick down to
            // 5, then the remainder. Example: pendingHp 120 gives +30 twice (pending 110, then
            // 100), then +5 nineteen times down to 5, then a final +5: 160 hp over 22 ticks,
            // clamped to maxHp each tick.
            if (pendingHp > 100) {
                pendingHp -= 10;
                hp += 30;
            } else if (pendingHp > 5) {
                pendingHp -= 5;
                hp += 5;
            } else {
                hp += pendingHp;
                pendingHp = 0;
            }

            if (hp > maxHp) {
                hp = maxHp;
            }
        }
        if (pendingMp > 0) {

            if (pendingMp > 100) {
                pendingMp -= 10;
                mp += 30;
            } else if (pendingMp > 5) {
                pendingMp -= 5;
                mp += 5;
            } else {
                mp += pendingMp;
                pendingMp = 0;
            }

            if (mp > maxMp) {
                mp = maxMp;
            }
        }

        // When a buff timer reaches zero, the whole accumulated bonus comes off and the bonus
        // total starts again from 0 for the next use.
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        if (agilityTimer > 0) {
            agilityTimer--;
            if (agilityTimer == 0) {
                agility -= agilityBonus;
                agilityBonus = 0;
            }
        }
        if (attackTimer > 0) {
            attackTimer--;
            if (attackTimer == 0) {
                attack -= attackBonus;
                attackBonus = 0;
            }
        }
        if (defenseTimer > 0) {
            defenseTimer--;
            if (defenseTimer == 0) {
                defense -= defenseBonus;
                defenseBonus = 0;
            }
        }
        // Hard caps on money, attack, defense and agility, applied every tick, including right
        // after buffs.
        if (money > 99999) {
            money = 99999;
        }
        if (attack > 5000) {
            attack = 5000;
        }
        if (defense > 2000) {
            defense = 2000;
        }
        if (agility > 100) {
            agility = 100;
        }

        if (statusActive[0] == 1) {
            dotTimer++;
            if (dotTimer > 20) {
                dotTimer = 0;
                hp -= 2;
            }
        }
    }

    /**
     * Transforms are per action, so every action of the body, sword and sword waves gets the
     * transform for the new facing. The closing setAction(0) counts as a change because the loop
     * left the body on its last action, so the body returns to idle. Values other than 2 or 3 are
     * ignored.
     */
    public final void setFacing(int facing) {
        if (facing == 2) {
            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                currentSprite.setAction(i);
                currentSprite.setTransform(2);
                if (i < swordSprite.getActionCount() - 1) {
                    swordSprite.setAction(i);
                    swordSprite.setTransform(2);
                }
                if (i < swordQiSprite.getActionCount()) {
                    swordQiSprite.setAction(i);
                    swordQiSprite.setTransform(2);
                    swordQiSprite2.setAction(i);
                    swordQiSprite2.setTransform(2);
                    swordQiSprite3.setAction(i);
                    swordQiSprite3.setTransform(2);
                }
            }
            setAction(0);
            this.facing = 2;

        } else if (facing == 3) {
            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                currentSprite.setAction(i);
                currentSprite.setTransform(0);
                if (i < swordSprite.getActionCount() - 1) {
                    swordSprite.setAction(i);
                    swordSprite.setTransform(0);
                }
                if (i < swordQiSprite.getActionCount()) {
                    swordQiSprite.setAction(i);
                    swordQiSprite.setTransform(0);
                    swordQiSprite2.setAction(i);
                    swordQiSprite2.setTransform(0);
                    swordQiSprite3.setAction(i);
                    swordQiSprite3.setTransform(0);
                }
            }
            setAction(0);
            this.facing = 3;
        }
    }

    /**
     * A slot holding a quest refuses a new one with world message 1; otherwise it stores the quest
     * id with progress 1 and shows message 3.
     */
    public final void acceptQuest(int questId, int slot) {
        if (skillSlotState[slot][0] > 0) {
            GameCore.instance.world.notify = true;
            GameCore.instance.world.messageType = 1;
            return;
        }
        GameCore.instance.world.notify = true;
        GameCore.instance.world.messageType = 3;
        skillSlotState[slot][0] = questId;
        skillSlotState[slot][1] = 1;
    }

    /**
     * Empties the trail buffer, so the effect is put back on the player and the 8-point lag builds
     * up again from the start.
     */
    public final void resetTrail() {
        hitPositions = new int[slotCount << 1][2];
        hitFlags = new int[slotCount << 1];
        hitSlots = new int[]{0, 0};
        slotsFull = false;
        hitPending = false;
        GameCore.instance.world.effectSprite.setX(posX);
        GameCore.instance.world.effectSprite.setY(posY);
    }

    /**
     * Only the quest id is cleared; the progress value in the same row is left as it was.
     */
    public final void abandonQuest(int slot) {
        skillSlotState[slot][0] = 0;
    }

    /**
     * Pays out the quest in a slot and then empties the slot. Slot 0 bumps levelCounts[category]
     * and draws random item rewards from the quest text, slot 2 sets equipFlags and applies per-id
     * unlocks, rank raises or fixed amounts, and slot 1 changes nothing here beyond clearing the
     * slot. Slot 2 needs a quest id of at least 1, since it indexes equipFlags with id minus one.
     */
    public final void completeQuest(int slot) {
        skillSlotState[slot][1] = 2;
        if (slot == 0) {
            levelCounts[category]++;
        }
        if (slot == 2) {
            equipFlags[skillSlotState[slot][0] - 1] = 1;
        }
        if (skillSlotState[slot][0] > 0 && skillSlotState[slot][1] == 2) {
            // The quest table for the slot is keyed by quest id minus one, written as an Integer.
            Quest quest = (Quest) GameCore.instance.world.questTables[slot]
                    .get(Integer.valueOf("" + (skillSlotState[slot][0] - 1)));
            if (slot == 0) {
                // Quest data: "?,exp,itemId,count,chance,itemId,count,chance,..."
                String[] parts = StringUtil.split(quest.info, ",");
                if (skillSlotState[slot][1] - 1 == 0) {
                    rewardValues = new int[]{0, 200, 5};
                    rewardItems = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                } else {
                    rewardValues[0] = quest.reward;
                    rewardValues[1] = Integer.parseInt(parts[1]);
                    rewardValues[2] = quest.points;
                    rewardItemCount = 0;
                    rewardItems = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                    // Rewards come in triples after the first two fields, one triple per item, and
                    // each is won when a random roll 0 to 99 is below its chance. Example:
                    // "a,150,19,2,50" gives rewardValues[1] = 150 and (5 - 2) / 3 = 1 triple: item
                    // 19, count 2, won with a 50 in 100 chance.
                    for (int i = 0; i < (parts.length - 2) / 3; i++) {
                        int itemId = Integer.parseInt(parts[2 + i * 3]);
                        int count = Integer.parseInt(parts[3 + i * 3]);
                        int chance = Integer.parseInt(parts[4 + i * 3]);
                        if (Math.abs(random.nextInt()) % 100 < chance) {
                            rewardItems[rewardItemCount] = itemId;
                            rewardItemCounts[rewardItemCount] = count;
                            rewardItemCount++;
                        }
                    }
                }
            } else if (slot != 1) {
                rewardValues[0] = quest.reward;
                rewardValues[2] = 0;
                rewardItems = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                // The switch uses the quest id minus one. Rank rises only by one step from its
                // expected value, so it tops out at 3.
                switch (skillSlotState[slot][0] - 1) {
                    case 1:
                        unlockedSkills[0] = 1;
                        rewardValues[1] = 0;
                        break;
                    case 2:
                        rewardValues[1] = 500;
                        break;
                    case 3:
                        rewardValues[1] = 1000;
                        break;
                    case 4:
                        unlockedSkills[1] = 1;
                        break;
                    case 5:
                        if (rank == 1) {
                            rank++;
                        }
                        break;
                    case 6:
                        unlockedSkills[2] = 1;
                        break;
                    case 7:
                        rewardValues[1] = 4000;
                        break;
                    case 8:
                        rewardValues[1] = 5000;
                        break;
                    case 9:
                        if (rank == 2) {
                            rank++;
                        }
                        break;
                    case 10:
                        unlockedSkills[3] = 1;
                        break;
                    case 11:
                        rewardValues[1] = 5000;
                        break;
                    case 12:
                        unlockedSkills[4] = 1;
                        break;
                    case 13:
                        rewardValues[1] = 5000;
                        break;
                    default:
                        break;
                }
            }
            skillSlotState[slot][0] = 0;
            skillSlotState[slot][1] = 0;
        }
    }

    /**
     * Ids below 67 merge into an existing store entry with no upper limit; other items always get
     * a new entry at level 1. isQuestDone(1) is called for its side effect of filling rewardInfo,
     * and its result is dropped. Returns the index the items ended up at.
     */
    public final int addToStore(Item item, int count) {
        int index;
        // Items below id 67 stack in one entry
        if ((index = indexOfItem(storeItems, item.id)) >= 0 && item.id < 67) {
            storeCounts.setElementAt("" + (Integer.parseInt(storeCounts.elementAt(index).toString()) + count), index);
        } else {
            storeItems.addElement(item);
            storeCounts.addElement("" + count);
            storeLevels.addElement("1");
            index = storeItems.size() - 1;
        }
        isQuestDone(1);
        return index;
    }

    /**
     * Adds count items, taken from world.itemTable by id, or, when fromStore is true, from the
     * store entry at index id. Stacks hold 9 at most. A full bag (rank + 1 rows) sends field items
     * to the store and leaves store items where they are. When moving from the store, the store
     * entry is reduced or removed. Any exception, such as a missing item, is swallowed and nothing
     * else happens.
     */
    public final void addToBag(int id, int count, boolean fromStore) {
        if (Clock.isFrozen()) {
            return;
        }
        try {
            Item item;
            if (!fromStore) {
                item = (Item) GameCore.instance.world.itemTable.get(Integer.valueOf("" + id));
            } else {
                item = (Item) storeItems.elementAt(id);
            }
            int index;
            if ((index = indexOfItem(bagItems, item.id)) >= 0 && item.id < 67) {
                int held;
                // Example of the overflow: held 7 plus 5 makes 12, which is not below 9, so room
                // is 2, the stack becomes 9 and the other 3 go to the store. With held 7 plus 2,
                // room equals count and nothing goes to the store.
                if ((held = Integer.parseInt(bagCounts.elementAt(index).toString())) + count < 9) {
                    bagCounts.setElementAt("" + (held + count), index);
                } else {
                    // A bag stack holds at most 9; the rest goes to the store
                    GameCore.instance.world.notify = true;
                    GameCore.instance.world.messageType = 42;
                    if (held < 9) {
                        int room = 9 - held;
                        bagCounts.setElementAt("9", index);
                        if (room != count) {
                            addToStore(item, count - room);
                        }
                    } else {
                        addToStore(item, count);
                    }
                }
            } else {
                // Only a new stack needs a free bag entry; topping up an existing stack never hits
                // this limit.
                if (bagItems.size() >= (rank + 1) * GameCore.instance.world.bagRowSize) {
                    if (!fromStore) {
                        addToStore(item, count);
                    }
                    GameCore.instance.world.notify = true;
                    GameCore.instance.world.messageType = 19;
                    return;
                }
                bagItems.addElement(item);
                bagCounts.addElement("" + count);
                if (fromStore) {
                    // Items taken from the store keep their stored level.
                    bagLevels.addElement("" + storeLevels.elementAt(id));
                } else {
                    bagLevels.addElement("1");
                }
                bagFlags.addElement("0");
            }
            if (fromStore) {
                int stored;
                // Taking at least the stored amount removes the store entry, which shifts every
                // later store index down by one.
                if ((stored = Integer.parseInt("" + storeCounts.elementAt(id))) <= count) {
                    storeItems.removeElementAt(id);
                    storeCounts.removeElementAt(id);
                    storeLevels.removeElementAt(id);
                } else {
                    storeCounts.setElementAt("" + (stored - count), id);
                }
            }
            isQuestDone(1);
            GameCore.instance.world.refreshBag();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the whole stack at index to the store: ids below 67 merge into a matching store entry,
     * anything else becomes a new entry keeping its level, and the stack is then removed from all
     * four bag lists.
     */
    public final void moveToStore(int index) {
        Item item = (Item) bagItems.elementAt(index);
        boolean merged = false;
        if (item.id < 67) {
            for (int i = 0; i < storeItems.size(); i++) {
                Item stored;
                if ((stored = (Item) storeItems.elementAt(i)).id == item.id) {
                    storeCounts.setElementAt("" + (Integer.parseInt(storeCounts.elementAt(i).toString())
                            + Integer.parseInt("" + bagCounts.elementAt(index))), i);
                    merged = true;
                    break;
                }
            }
        }
        if (!merged) {
            storeItems.addElement(item);
            storeCounts.addElement("" + Integer.parseInt("" + bagCounts.elementAt(index)));
            storeLevels.addElement("" + Integer.parseInt("" + bagLevels.elementAt(index)));
        }
        bagItems.removeElementAt(index);
        bagCounts.removeElementAt(index);
        bagLevels.removeElementAt(index);
        bagFlags.removeElementAt(index);
        GameCore.instance.world.refreshBag();
    }

    /**
     * Returns the count of the first matching stack only, and 0 while the Clock is frozen.
     */
    public final int countInBag(int itemId) {
        if (Clock.isFrozen()) {
            return 0;
        }
        for (int i = 0; i < bagItems.size(); i++) {
            Item item;
            if ((item = (Item) bagItems.elementAt(i)).id == itemId) {
                return Integer.parseInt("" + bagCounts.elementAt(i));
            }
        }
        return 0;
    }

    public final int countInStore(int itemId) {
        for (int i = 0; i < storeItems.size(); i++) {
            Item item;
            if ((item = (Item) storeItems.elementAt(i)).id == itemId) {
                return Integer.parseInt("" + storeCounts.elementAt(i));
            }
        }
        return 0;
    }

    /**
     * Applies the effect of itemId (when apply is true) and then takes up to count items from the
     * first matching stack. It returns how many were actually removed, and 0 when the item is not
     * in the bag. Example: a stack of 3 with count 5 removes the whole entry and returns 3.
     */
    public final int useBagItem(int itemId, int count, boolean apply) {
        int index = -1;
        for (int i = 0; i < bagItems.size(); i++) {
            Item item;
            if ((item = (Item) bagItems.elementAt(i)).id == itemId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return 0;
        }
        if (apply) {
            switch (itemId) {
                case 0:
                    // Healing from items 0 to 3 is queued and released gradually by genStatus.
                    pendingHp += 100;
                    break;
                case 1:
                    pendingHp += 250;
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    break;
                case 2:
                    pendingMp += 30;
                    break;
                case 3:
                    pendingMp += 70;
                    break;
                case 4:
                    // Stamina items raise the maximum, up to 300, and refill stamina to it.
                    maxStamina += 50;
                    if (maxStamina > 300) {
                        maxStamina = 300;
                    }
                    stamina = maxStamina;
                    break;
                case 5:
                    maxStamina += 80;
                    if (maxStamina > 300) {
                        maxStamina = 300;
                    }
                    stamina = maxStamina;
                    break;
                case 6:
                    invincibleTimer = 400;
                    break;
                case 7:
                    // Buffs add a share of the current value and reset the timer, so repeated uses
                    // stack. Example: attack 200 gains 60, making 260; a second use within 800
                    // ticks adds 78, making 338 with a bonus of 138; on expiry attack drops back
                    // to 200.
                    attackBonus += attack * 30 / 100;
                    attackTimer = 800;
                    if (attackBonus > 0) {
                        attack += attack * 30 / 100;
                    }
                    break;
                case 8:
                    defenseBonus += defense * 20 / 100;
                    defenseTimer = 800;
                    if (defenseBonus > 0) {
                        defense += defense * 20 / 100;
                    }
                    break;
                case 9:
                    agilityBonus += agility * 5 / 100;
                    agilityTimer = 800;
                    if (agilityBonus > 0) {
                        agility += agility * 5 / 100;
                    }
                    break;
                case 10:
                    if (statusActive[0] == 1) {
                        statusActive[0] = 0;
                    }
                    break;
                case 11:
                    maxStamina += 100;
                    if (maxStamina > 300) {
                        maxStamina = 300;
                    }
                    stamina = maxStamina;
                    break;
                case 12:
                    if (statusActive[3] == 1) {
                        statusActive[3] = 0;
                    }
                    break;
                case 13:
                    if (statusActive[1] == 1) {
                        statusActive[1] = 0;
                    }
                    break;
                case 14:
                    if (statusActive[4] == 1) {
                        statusActive[4] = 0;
                    }
                    break;
                case 15:
                    if (statusActive[2] == 1) {
                        statusActive[2] = 0;
                    }
                    break;
                case 16:
                    maxStamina += 150;
                    if (maxStamina > 300) {
                        maxStamina = 300;
                    }
                    stamina = maxStamina;
                    break;
                case 54:
                    hp = maxHp;
                    break;
                case 55:
                    mp = maxMp;
                    break;
                case 57:
                    hp += 20;
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    break;
                case 58:
                    mp += 20;
                    if (mp > maxMp) {
                        mp = maxMp;
                    }
                    break;
                case 59:
                    attack += 30;
                    break;
                case 60:
                    defense += 5;
                    break;
                default:
                    break;
            }
        }
        int held;
        // When count is at least the stack size, the whole entry is removed and the number
        // actually held is returned.
        if ((held = Integer.parseInt("" + bagCounts.elementAt(index))) > count) {
            bagCounts.setElementAt("" + (held - count), index);
            return count;
        }
        bagItems.removeElementAt(index);
        bagCounts.removeElementAt(index);
        bagLevels.removeElementAt(index);
        bagFlags.removeElementAt(index);
        GameCore.instance.world.refreshBag();
        return held;
    }

    /**
     * Takes up to count items from the first store entry with itemId, with no effect applied. It
     * returns the number removed, or 0 when the item is not stored; removing the last of them
     * deletes the entry.
     */
    public final int removeFromStore(int itemId, int count, boolean apply) {
        int index = -1;
        for (int i = 0; i < storeItems.size(); i++) {
            Item item;
            if ((item = (Item) storeItems.elementAt(i)).id == itemId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return 0;
        }
        int stored;
        if ((stored = Integer.parseInt("" + storeCounts.elementAt(index))) > count) {
            storeCounts.setElementAt("" + (stored - count), index);
            return count;
        }
        storeItems.removeElementAt(index);
        storeCounts.removeElementAt(index);
        storeLevels.removeElementAt(index);
        return stored;
    }

    /**
     * Reports whether the quest in a slot has reached its goal. Slots 0 and 2 compare the progress
     * counters or the current mapId against thresholds chosen by quest id. Slot 1 counts an item
     * in bag and store together and, when the target is met, records {count, item id, value} in
     * rewardInfo. An empty slot (id 0) is never done.
     */
    public final boolean isQuestDone(int slot) {
        boolean done = false;
        switch (slot) {
            case 0:
                switch (skillSlotState[slot][0]) {
                    case 1:
                        if (potionCount >= 5) {
                            done = true;
                        }
                        break;
                    case 2:
                        if (mapId == 30) {
                            done = true;
                        }
                        break;
                    case 3:
                        if (herbCount >= 10) {
                            done = true;
                        }
                        break;
                    case 4:
                        if (swordCount >= 1) {
                            done = true;
                        }
                        break;
                    case 5:
                        if (potionCount >= 20) {
                            done = true;
                        }
                        break;
                    case 6:
                        if (shieldCount >= 6) {
                            done = true;
                        }
                        break;
                    case 7:
                        if (iceCount >= 10 && fireCount >= 10) {
                            done = true;
                        }
                        break;
                    case 8:
                        if (windCount >= 20) {
                            done = true;
                        }
                        break;
                    case 9:
                        if (relicCount >= 1) {
                            done = true;
                        }
                        break;
                    case 10:
                        if (thunderCount >= 20) {
                            done = true;
                        }
                        break;
                    case 11:
                        if (mapId == 54) {
                            done = true;
                        }
                        break;
                    case 12:
                        if (thunderCount >= 15 && herbCount >= 15) {
                            done = true;
                        }
                        break;
                    case 13:
                        if (bladeCount >= 20) {
                            done = true;
                        }
                        break;
                    case 14:
                        if (spareB >= 1) {
                            done = true;
                        }
                        break;
                    case 15:
                        if (potionCount >= 20) {
                            done = true;
                        }
                        break;
                    case 16:
                        if (mapId == 56) {
                            done = true;
                        }
                        break;
                    case 17:
                        if (iceCount >= 30) {
                            done = true;
                        }
                        break;
                    case 18:
                        if (bladeCount >= 10 && fireCount >= 10) {
                            done = true;
                        }
                        break;
                    case 19:
                        if (relicCount >= 1) {
                            done = true;
                        }
                        break;
                    case 20:
                        if (thunderCount >= 20) {
                            done = true;
                        }
                        break;
                    case 21:
                        if (mapId == 55) {
                            done = true;
                        }
                        break;
                    case 22:
                        if (bladeCount >= 25) {
                            done = true;
                        }
                        break;
                    case 23:
                        if (iceCount >= 15 && herbCount >= 15) {
                            done = true;
                        }
                        break;
                    case 24:
                        if (spareB >= 1) {
                            done = true;
                        }
                        break;
                    case 25:
                        if (herbCount >= 50) {
                            done = true;
                        }
                        break;
                    case 26:
                        if (fireCount >= 30) {
                            done = true;
                        }
                        break;
                    case 27:
                        if (mapId == 56) {
                            done = true;
                        }
                        break;
                    case 28:
                        if (swordCount >= 1) {
                            done = true;
                        }
                        break;
                    case 29:
                        if (comboCount >= 1) {
                            done = true;
                        }
                        break;
                    case 30:
                        if (fireCount >= 30) {
                            done = true;
                        }
                        break;
                    case 31:
                        if (mapId == 57) {
                            done = true;
                        }
                        break;
                    case 32:
                        if (herbCount >= 30) {
                            done = true;
                        }
                        break;
                    case 33:
                        if (bladeCount >= 15 && thunderCount >= 10) {
                            done = true;
                        }
                        break;
                    case 34:
                        if (spareB >= 1) {
                            done = true;
                        }
                        break;
                    case 35:
                        if (comboCount >= 1) {
                            done = true;
                        }
                        break;
                    case 36:
                        if (killCount >= 1) {
                            done = true;
                        }
                        break;
                    case 37:
                        if (spareB >= 2) {
                            done = true;
                        }
                        break;
                    case 38:
                        if (killCount >= 1) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (skillSlotState[slot][0]) {
                    case 1:
                        // Slot-1 targets count items held anywhere, so items moved to the store
                        // still count.
                        if (countInBag(19) + countInStore(19) >= 10) {
                            done = true;
                            rewardInfo[0] = 10;
                            rewardInfo[1] = 19;
                            rewardInfo[2] = 100;
                        }
                        break;
                    case 2:
                        if (countInBag(23) + countInStore(23) >= 1) {
                            done = true;
                            rewardInfo[0] = 1;
                            rewardInfo[1] = 23;
                            rewardInfo[2] = 300;
                        }
                        break;
                    case 3:
                        if (countInBag(29) + countInStore(29) >= 20) {
                            done = true;
                            rewardInfo[0] = 20;
                            rewardInfo[1] = 29;
                            rewardInfo[2] = 500;
                        }
                        break;
                    case 4:
                        if (countInBag(33) + countInStore(33) >= 40) {
                            done = true;
                            rewardInfo[0] = 40;
                            rewardInfo[1] = 33;
                            rewardInfo[2] = 1000;
                        }
                        break;
                    case 5:
                        if (countInBag(35) + countInStore(35) >= 1) {
                            done = true;
                            rewardInfo[0] = 1;
                            rewardInfo[1] = 35;
                            rewardInfo[2] = 1200;
                        }
                        break;
                    case 6:
                        if (countInBag(51) + countInStore(51) >= 3) {
                            done = true;
                            rewardInfo[0] = 3;
                            rewardInfo[1] = 51;
                            rewardInfo[2] = 1800;
                        }
                        break;
                    case 7:
                        if (countInBag(52) + countInStore(52) >= 2) {
                            done = true;
                            rewardInfo[0] = 2;
                            rewardInfo[1] = 52;
                            rewardInfo[2] = 2100;
                        }
                        break;
                    case 8:
                        if (countInBag(40) + countInStore(40) >= 50) {
                            done = true;
                            rewardInfo[0] = 50;
                            rewardInfo[1] = 40;
                            rewardInfo[2] = 3000;
                        }
                        break;
                    case 9:
                        if (countInBag(42) + countInStore(42) >= 5) {
                            done = true;
                            rewardInfo[0] = 5;
                            rewardInfo[1] = 42;
                            rewardInfo[2] = 3500;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (skillSlotState[slot][0]) {
                    case 1:
                        if (potionCount >= 5) {
                            done = true;
                        }
                        break;
                    case 2:
                        if (herbCount >= 10) {
                            done = true;
                        }
                        break;
                    case 3:
                        if (swordCount >= 1) {
                            done = true;
                        }
                        break;
                    case 4:
                        if (herbCount >= 30) {
                            done = true;
                        }
                        break;
                    case 5:
                        if (relicCount >= 1) {
                            done = true;
                            GameCore.instance.world.notify = true;
                            // Some slot-2 quests also put text into world.dialogTexts[36] and
                            // raise message type 36 on every check that finds them done.
                            GameCore.instance.world.dialogTexts[36] = "已学会新技能:龙剑斩！";
                            GameCore.instance.world.messageType = 36;
                        }
                        break;
                    case 6:
                        // This quest counts as done once updateQuest has cleared questActive,
                        // meaning its fight ended with full hp.
                        if (!GameCore.instance.world.questActive && hp == maxHp) {
                            done = true;
                        }
                        break;
                    case 7:
                        if (thunderCount >= 50) {
                            done = true;
                            GameCore.instance.world.notify = true;
                            GameCore.instance.world.dialogTexts[36] = "已学会新技能:火焰大地！";
                            GameCore.instance.world.messageType = 36;
                        }
                        break;
                    case 8:
                        if (bladeCount >= 20) {
                            done = true;
                        }
                        break;
                    case 9:
                        if (spareB >= 1) {
                            done = true;
                        }
                        break;
                    case 10:
                        if (!GameCore.instance.world.questActive && hp == maxHp) {
                            done = true;
                        }
                        break;
                    case 11:
                        if (relicCount >= 4) {
                            GameCore.instance.world.notify = true;
                            GameCore.instance.world.dialogTexts[36] = "已学会新技能:诀别斩！";
                            GameCore.instance.world.messageType = 36;
                            done = true;
                        }
                        break;
                    case 12:
                        if (spareB >= 1) {
                            done = true;
                        }
                        break;
                    case 13:
                        if (spareB >= 2) {
                            done = true;
                        }
                        break;
                    case 14:
                        if (comboCount >= 1) {
                            done = true;
                        }
                        break;
                    case 15:
                        if (killCount >= 1) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return done;
    }

    /**
     * Drives quests that need fights. The first call spawns a wave and sets world.questActive.
     * Whenever the enemy, elite and boss counts all reach zero, a new wave spawns and that quest's
     * counters reset, so the target has to be reached within a single wave. A slot-0 quest without
     * a fight clears questActive, and slot 1 has no fights.
     */
    public final void updateQuest(int slot) {
        quest:
        switch (slot) {
            case 0:
                switch (skillSlotState[slot][0]) {
                    case 8:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                            windCount = 0;
                            return;
                        }
                        break;
                    case 13:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                            bladeCount = 0;
                            return;
                        }
                        break;
                    case 18:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                            bladeCount = 0;
                            fireCount = 0;
                            return;
                        }
                        break;
                    case 23:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(15, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(15, 0, 0);
                            iceCount = 0;
                            herbCount = 0;
                            return;
                        }
                        break;
                    case 25:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                            herbCount = 0;
                            return;
                        }
                        break;
                    case 28:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(5, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(5, 0, 0);
                            swordCount = 0;
                            return;
                        }
                        break;
                    case 33:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(15, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(15, 0, 0);
                            bladeCount = 0;
                            thunderCount = 0;
                            return;
                        }
                        break;
                    default:
                        GameCore.instance.world.questActive = false;
                        return;
                }
                break;
            case 2:
                switch (skillSlotState[slot][0]) {
                    case 4:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                            herbCount = 0;
                            return;
                        }
                        // break quest leaves questActive set while the fight is still going; only
                        // the no-fight quest ids and the full-hp quests fall through to clear it.
                        break quest;
                    case 6:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(1, 0, 0);
                        }
                        // Any hp loss refills hp and adds more enemies; clearing the fight at full
                        // hp falls through to clearing questActive below, which isQuestDone reads
                        // as done.
                        if (hp < maxHp) {
                            hp = maxHp;
                            GameCore.instance.world.spawnEnemies(1, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0 && hp == maxHp) {
                            break;
                        }
                        break quest;
                    case 7:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(5, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(5, 0, 0);
                            thunderCount = 0;
                            return;
                        }
                        break quest;
                    case 10:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                        }
                        if (hp < maxHp) {
                            hp = maxHp;
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0 && hp == maxHp) {
                            break;
                        }
                        break quest;
                    default:
                        break;
                }
                GameCore.instance.world.questActive = false;
                break;
            default:
                break;
        }
    }

    /**
     * Clears every status and timer; a non-negative index, which must be below 5, then starts that
     * one status for 300 ticks, so at most one status is ever active.
     */
    public final void resetStatus(int status) {
        for (int i = 0; i < statusActive.length; i++) {
            statusActive[i] = 0;
            statusTimers[i] = 0;
        }
        if (status >= 0) {
            statusActive[status] = 1;
            statusTimers[status] = 300;
        }
    }
}
