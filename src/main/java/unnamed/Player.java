/*
 * Holds the player's stats, inventories and quest progress, and runs the player's per-frame
 * movement, combat and skill animation state machine. Input enters through onKey, which mostly
 * records a state code and press timings; update then turns that state into velocities, stance
 * changes, status expiry and effect animation, updateState advances attack chains, skills and the
 * hurt and death sequences, and render draws the sprite layers from the same fields. The state
 * byte, the battleStance flag and currentSprite's current action decide together what each of these
 * does, and every change to battleStance is followed by refreshSprite so the matching sprite set is
 * active. Bag and store are groups of parallel Vectors that must stay index-aligned. Quest slots
 * live in taskSlots; isTaskDone checks them, updateQuest spawns their fights and
 * completeTask pays them out.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
    /**
     * Added to a point when it is written into the trail buffer and subtracted again when the
     * effect sprite is placed from that point.
     */
    public int originX;
    public int originY;
    /**
     * Per-frame movement requested by update, updateState and render; this class sets these values
     * but never adds them to posX or posY.
     */
    public int moveX;
    public int moveY;
    /**
     * Anchor for every sprite drawn here: the body at posY + 20, the status icon 80 above posY,
     * and the flames, sword and dust relative to posX.
     */
    public int posX = 100;
    public int posY = 256;
    public int rank = 1;
    /**
     * Bag capacity is (tier + 1) rows of world.bagRowSize entries; completeTask raises tier from
     * 1 to 2 and from 2 to 3, one step per matching quest.
     */
    public int tier = 1;
    public int weaponType = 0;
    /**
     * init overwrites this with 20, so the field initialiser only matters before init runs, and
     * init runs from the constructor.
     */
    public int attackPower = 3000;
    /**
     * Running total added by item 7; updateStats takes the whole total back off attackPower when
     * attackBuffTimer counts down to zero.
     */
    private int attackBuff;
    public int defense = 10;
    private int defenseBuff;
    public int level = 5;
    public int critChance = 0;
    /**
     * Ticks left on the critChance buff; when updateStats brings it to zero, critBonus is removed
     * from critChance.
     */
    private int critTimer;
    private int critBonus;
    public int money = 0;
    public int hp = 700;
    public int mp = 100;
    /**
     * Healing queued by items 0 and 1 and released over several ticks by updateStats rather than
     * all at once.
     */
    private int hpRegenPending;
    private int mpRegenPending;
    /**
     * Stamina is what takeStaminaDamage and drainStamina wear down; reaching zero forces state 6
     * (or a fall while in state 7), and recoverStamina refills it by 3 per call.
     */
    public int stamina = 100;
    public int maxHp = 700;
    public int maxMp = 100;
    public int maxStamina = 100;
    public int huntPoints;
    public int[] rankCosts = {0, 30, 80, 120, 150, 180, 200, 300, 400, 500, 600};
    public int experience;
    public int[] equippedItems = {0, 0, 0, 0};
    private static int[] staminaCosts = {1, 5, 30, 40, 80};
    /**
     * Either 2 or 3. Facing 2 applies transform 2 to every sprite action and moves with negative
     * moveX; facing 3 applies transform 0 and moves with positive moveX.
     */
    public int direction = 3;
    /**
     * Main state code written by onKey and acted on by update and updateState: 5 is the rest
     * state everything returns to, 6 is forced when stamina runs out, 2 and 3 move or dash, 8 runs
     * the attack chain, 9 runs the skill in skillSlots[selectedSkill], 10 is the guard state
     * takeDamage checks, and 12 is entered once hp is gone after 11 or 13.
     */
    public byte state = 5;
    /**
     * Chooses between the battle sprite and the main sprite; the key handling, movement and
     * drawing all branch on it first.
     */
    public boolean battleStance = false;
    /**
     * Three equipped skill slots; each value indexes skillCosts and selects the branch of
     * updateState state 9, and 0 marks an empty slot that the skill keys ignore.
     */
    public int[] skillSlots = new int[3];
    public int selectedSkill;
    /**
     * Entries are set to 1 by completeTask for particular slot-2 quest ids.
     */
    public int[] unlockFlags = {1, 0, 0, 0, 0};
    /**
     * Filled by isTaskDone for slot-1 quests: {required count, item id, third value from the same
     * table}.
     */
    public int[] pendingReward = {0, 0, 0};
    /**
     * Read but not assigned in this class; in combat floorType 3 turns KEY_NUM8 and ceilingType 2
     * turns KEY_NUM2 into a drop out of combat that replays the key in field mode, and render shows
     * an icon for each.
     */
    public int floorType;
    public int ceilingType;
    public int mapX;
    public int mapY;
    public int mapId;
    public int mapDir;
    /**
     * One row per quest slot: {quest id, 0 when empty; progress, 1 once accepted and 2 while
     * completeTask pays out}.
     */
    public int[][] taskSlots = new int[3][2];
    /**
     * completeTask increments the entry at huntRow each time a slot-0 quest is finished.
     */
    public int[] huntsOpened = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Indexed by quest id minus one; completeTask sets an entry to 1 when a slot-2 quest
     * finishes.
     */
    public int[] recipeKnown = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int huntRow;
    /**
     * Progress counters compared against thresholds in isTaskDone; resetCounters zeroes all of
     * them and updateQuest zeroes the relevant ones whenever a quest wave is cleared.
     */
    public int gunnerKills;
    public int flyingKills;
    public int monsterKills;
    public int walkerKills;
    public int jumperKills;
    public int combatSceneKills;
    public int playSceneKills;
    public int gemCount;
    public int ringCount;
    public int flying2Kills;
    public int shooterKills;
    public int tokenCount;
    public int bossKills;
    public boolean hasPet = false;

    /**
     * Parallel lists, one entry per bag stack: the Item, its count, its level and a flag, the last
     * three stored as Strings and parsed on every read; every add or remove must touch all four at
     * the same index.
     */
    public Vector inventoryItems, inventoryCounts, inventoryGrades, inventoryStatus;

    /**
     * Parallel store lists with the same layout as the bag but without the flag list.
     */
    public Vector storageItems, storageCounts, storageGrades;

    public Sprite currentSprite;
    private Sprite normalSprite;
    private Sprite battleSprite;
    private Sprite swordSprite;
    private Sprite explosionSprite;
    private Sprite dustSprite;
    private Sprite swordAuraSprite;
    private Sprite auraSprite2;
    private Sprite auraSprite3;
    private Sprite slashGlowSprite;
    private Sprite windSprite;
    public Sprite fireBaseSprite;
    public Sprite fireSpriteB;
    public Sprite fireSpriteC;
    public Sprite fireSpriteD;
    public Sprite fireSpriteE;
    public Sprite fireSpriteF;
    private Sprite iceSprite;
    private Sprite groundEffectSprite;

    /**
     * Number of recoverStamina calls to wait before stamina starts refilling; set to 40 each time
     * stamina is emptied.
     */
    private int stunTimer = 40;
    /**
     * While positive, takeStaminaDamage and drainStamina do nothing; item 6 sets it to 400 and
     * updateStats counts it down once per tick.
     */
    private int freeStaminaTimer;
    /**
     * Counts ticks in gameMode 2 past stage 24; each time it exceeds 2000, update lowers maxStamina
     * by 50.
     */
    private int staminaDecayTimer;
    public boolean exhaustedFall;
    /**
     * Clock time of a combat direction press, 0 once released; if it is still set after 100 ms,
     * update leaves combat and replays the key as a field move.
     */
    private long holdStartTime;
    /**
     * Which direction key update replays for a held combat press: 2 replays -3 and 3 replays -4.
     */
    private int holdAction;
    public boolean leftDashUsed;
    /**
     * Double-tap timer for combat dashes: 0 means no press yet, 1 marks a first press, and any
     * larger value is the time of the last release, taken from the release code.
     */
    private long dashTapTime;
    public boolean knockedDown;
    /**
     * Current position in knockbackSequences while the state 13 sequence plays.
     */
    private int knockbackStep;
    /**
     * Actions shown one per updateState call during state 13, each held for four calls.
     */
    private int[] knockbackSequences = {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
    /**
     * MP cost indexed by skill id; id 0 costs nothing and ids above 5 would fall outside the
     * table.
     */
    private int[] skillCosts = {0, 25, 30, 40, 60, 80};
    /**
     * Number of attack-chain steps already played (0 to 3); the attack action shown is comboStep
     * + 1.
     */
    private int comboStep;
    /**
     * Clock time when the last attack animation ended with the key released; a new press within
     * 500 ms of it continues the chain.
     */
    private long comboTime;
    /**
     * False while the combat attack key is held and true after the release code, so state 8 can
     * tell whether to chain straight on.
     */
    private boolean attackReleased;
    /**
     * Set when the state 13 sequence drops the combat stance; the next state 5 tick restores
     * battleStance and clears it.
     */
    public boolean restoreStance;
    /**
     * Skill 1's wind effect: while active with windTimer above zero, render draws the wind in
     * place of the body and lowers the timer once per call, and updateState ends it when the timer
     * reaches zero.
     */
    public boolean windActive;
    /**
     * Latched by render when action 9 shows frame 5; while set, update moves the three sword waves
     * and render draws them.
     */
    private boolean sweepActive;
    public int windTimer;
    /**
     * One row per falling ice shard in skill 5: {x offset from posX, current y, phase}; phase 0
     * means falling, 1 to 8 count impact frames, and 9 means finished.
     */
    private int[][] iceShards = {{0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0}};
    /**
     * Trail ring buffer indices: [0] is where the next position is written, [1] is the point the
     * effect sprite currently follows.
     */
    private int[] trailIndices = {0, 0};
    /**
     * The trail ring holds trailLag << 1 = 16 points, and the read index starts moving once the
     * write index has passed trailLag, so the effect lags 8 recorded points behind.
     */
    private int trailLag = 8;
    private int[][] trailPoints = new int[trailLag << 1][2];
    private int[] trailFacing = new int[trailLag << 1];
    /**
     * Set once the write index reaches trailLag; from then on the read index advances with every
     * write.
     */
    private boolean trailFull;
    /**
     * Remembers which transform was last applied to world.effectSprite (1 for transform 0, 0 for
     * transform 2), so render only re-applies transforms when the followed point's direction
     * changes.
     */
    private int petFacing = 1;
    /**
     * Set when action 11 starts or a field fall plays; render then shows world.hitEffect once at
     * the player before the trail resumes.
     */
    private boolean hitPending;
    public boolean needsClear;
    /**
     * How many extra sword waves skill 4 has already replayed; update allows two, giving three
     * waves in all.
     */
    private int auraRepeats;
    /**
     * Absolute x of the three sword waves, staggered 100 and 200 px apart; update adds 20 per tick
     * and restores these starting values when the last wave passes 290.
     */
    public int auraOffsetA = -100;
    public int auraOffsetB = -200;
    public int auraOffsetC = -400;
    /**
     * Six chained flames for skills 3 and 5; update turns each on from the previous one and frees
     * the flame sprites once all six are off.
     */
    private boolean fireStage1;
    private boolean fireStage2;
    private boolean fireStage3;
    private boolean fireStage4;
    private boolean fireStage5;
    private boolean fireStage6;
    /**
     * While set, render draws slashGlowSprite beside the player and pushes moveX 10 px opposite
     * the facing; update clears it after one play of the animation.
     */
    public boolean slashActive;
    /**
     * Filled by completeTask: [0] from quest.reward, [1] from the quest text or a fixed amount
     * per quest id, [2] from quest.points.
     */
    public int[] rewardStats = {300, 600, 20};
    /**
     * Item ids won by the last completed quest, padded with -1; dropCounts holds the
     * matching counts at the same index.
     */
    public int[] dropIds = {0, 1, 2, 3, 4, 5, -1, -1, -1, -1};
    public int[] dropCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int dropCount;
    private Random random = new Random();
    private int defenseBuffTimer;
    private int attackBuffTimer;
    /**
     * Counts ticks while status 0 is active; each time it passes 20, updateStats removes 2 hp, so
     * the loss is 2 hp every 21 ticks.
     */
    private int poisonTick;

    /**
     * Status names indexed like statusActive; update puts one into the world message when that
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
     * Ticks left for each active status; resetStatus starts a status at 300 and update counts it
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

            inventoryItems = new Vector();
            inventoryCounts = new Vector();
            inventoryGrades = new Vector();
            inventoryStatus = new Vector();

            storageItems = new Vector();
            storageCounts = new Vector();
            storageGrades = new Vector();

            normalSprite = new Sprite("/spx/zhujiao.sprite", "/spx/zhujiao.png");
            // Starts in the field sprite; the battle sprite only exists after loadBattleSprites,
            // which must run before anything sets battleStance and calls refreshSprite.
            currentSprite = normalSprite;

            swordSprite = new Sprite("/spx/jian.sprite", "/spx/jian.png");

            dustSprite = new Sprite("/spx/chentu.sprite", "/spx/chentu.png");

            swordAuraSprite = new Sprite("/spx/jianqi.sprite", "/spx/jianqi.png");
            // Three wave instances are built from one loaded sprite so update and render can move
            // and frame each wave separately.
            auraSprite2 = new Sprite(swordAuraSprite);
            auraSprite3 = new Sprite(swordAuraSprite);

            taskSlots = new int[3][2];

            huntsOpened = new int[]{
                    1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            pendingReward = new int[]{0, 0, 0};

            recipeKnown = new int[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            huntRow = 0;

            skillSlots = new int[]{0, 0, 0};
            unlockFlags = new int[]{1, 0, 0, 0, 0};

            hp = maxHp;
            mp = maxMp;

            rank = 1;
            attackPower = 20;
            defense = 10;

            hasPet = false;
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
     * Zeroes every progress counter that isTaskDone compares, so quests count from this point on.
     */
    public final void resetCounters() {
        gunnerKills = 0;
        flyingKills = 0;
        monsterKills = 0;
        walkerKills = 0;
        jumperKills = 0;
        combatSceneKills = 0;
        playSceneKills = 0;
        gemCount = 0;
        ringCount = 0;
        flying2Kills = 0;
        shooterKills = 0;
        bossKills = 0;
        tokenCount = 0;
    }

    /**
     * Loads the combat-only sprites; refreshSprite, render and update rely on these being present
     * whenever battleStance is true.
     */
    public final void loadBattleSprites() {
        battleSprite = new Sprite("/spx/zhujiaozhandou.sprite", "/spx/zhujiaozhandou.png");
        explosionSprite = new Sprite("/spx/baozha.sprite", "/spx/baozha.png");
        slashGlowSprite = new Sprite("/spx/daoguang.sprite", "/spx/daoguang.png");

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

            slashGlowSprite.clear();
            slashGlowSprite.release();
            slashGlowSprite = null;

        }
    }

    /**
     * Waits stunTimer calls before refilling, then adds 3 per call and puts the player back in
     * state 5 once stamina is full. Example with maxStamina 100 from 0: 40 calls of waiting, then
     * 33 calls reach 99 and the 34th reaches 102, which is clamped to 100 and ends state 6.
     */
    private void recoverStamina() {
        if (stunTimer <= 0) {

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
            stunTimer--;
        }
    }

    /**
     * Takes staminaCosts[0] (1) per call, so walking in gameMode 2 costs one stamina per tick.
     * Reaching zero enters state 6 with a 40-call recovery delay, except in state 7, where
     * draining never triggers anything.
     */
    private void drainStamina(int delta) {
        if (Clock.isFrozen()) {
            return;
        }
        if (freeStaminaTimer > 0) {
            return;
        }
        if (stamina > 0) {
            stamina -= staminaCosts[0];
            if (stamina < 0) {
                stamina = 0;
            }
            if (stamina == 0 && state != 7) {
                state = 6;
                stunTimer = 40;
            }

        }
    }

    /**
     * Damage here comes off stamina, not hp. At zero stamina, state 7 becomes a fall (exhaustedFall
     * set, state 1) and any other state becomes exhaustion. Example: stamina 25, damage 30 gives
     * -5, clamped to 0, so state 6 and stunTimer 40.
     */
    public final void takeStaminaDamage(int damage) {
        if (Clock.isFrozen()) {
            return;
        }
        if (freeStaminaTimer > 0) {
            return;
        }
        stamina -= damage;

        if (stamina < 0) {
            stamina = 0;
        }
        if (stamina == 0) {
            if (state == 7) {
                exhaustedFall = true;
                state = 1;
            } else {
                state = 6;
                stunTimer = 40;

            }
        }
    }

    public final void takeDamage(int damage) {

        if (state == 10) {
            // While guarding, only damage above defense gets through
            int remaining = damage - defense;
            if (remaining > 0) {
                hp -= remaining;
            }
        } else {
            hp -= damage;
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
    public final void refreshSprite() {
        if (battleStance) {
            currentSprite = battleSprite;
            setFacing(direction);
        } else {
            currentSprite = normalSprite;
            setFacing(direction);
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

            if ((action == 1 && !battleStance) || ((action == 6 || action == 7) && battleStance)) {
                GameCore.instance.world.effectSprite.setAction(1);
            } else {
                GameCore.instance.world.effectSprite.setAction(0);
            }
            // With exhaustedFall set, a fall (action 7) that starts is moved straight on to action
            // 8; the recursive call acts only because 8 differs from 7.
            if (exhaustedFall) {
                if (currentSprite.getAction() == 7) {
                    setAction(8);
                }
            }

        }
    }

    /**
     * Turns a key code into state changes. The number keys arrive as Canvas.KEY_NUM*, KEY_STAR and
     * KEY_POUND; the negative codes share the same cases as the digits beside them.
     * 1000 is sent by updateState and update and clears press timing the way a release does. Field
     * and combat stances use separate tables.
     */
    public final void onKey(int keyCode) {

        if (GameCore.instance.world.stage == 19) return;
        // Statuses 1 and 3 swallow every key; status 3 also empties stamina.
        if (statusActive[3] == 1 || statusActive[1] == 1) {
            if (statusActive[3] == 1) {
                stamina = 0;
            }

        } else if (!exhaustedFall && state != 9 && (state != 6 || stamina > 0)) {
            if (!battleStance) {
                switch (keyCode) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        // floorType 1 blocks this field move.
                        if (floorType != 1) {

                            state = 1;

                        }

                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        state = 0;
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // A turn is refused when already moving this way or while action 7 or 8 is
                        // playing. Transforms are stored per action, so the loop visits every
                        // action of each sprite; the sword's last action is left out and the sword
                        // is put back on action 0 after each step.
                        if (state != 3 && currentSprite.getAction() != 7 && currentSprite.getAction() != 8) {

                            state = 3;
                            direction = 3;
                            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                                currentSprite.setAction(i);
                                currentSprite.setTransform(0);
                                if (i < swordSprite.getActionCount() - 1) {
                                    swordSprite.setAction(i);
                                    swordSprite.setTransform(0);
                                }
                                swordSprite.setAction(0);
                                if (i < swordAuraSprite.getActionCount()) {
                                    swordAuraSprite.setAction(i);
                                    swordAuraSprite.setTransform(0);
                                    auraSprite2.setAction(i);
                                    auraSprite2.setTransform(0);
                                    auraSprite3.setAction(i);
                                    auraSprite3.setTransform(0);
                                }

                            }
                            // The loop leaves currentSprite on its last action, so this call
                            // counts as a change and starts the walk animation.
                            setAction(1);
                        }

                        return;
                    case -3:
                    case Canvas.KEY_NUM4:

                        if (state != 2 && currentSprite.getAction() != 7 && currentSprite.getAction() != 8) {

                            state = 2;
                            direction = 2;
                            for (int i = 0; i < currentSprite.getActionCount(); i++) {

                                currentSprite.setAction(i);
                                currentSprite.setTransform(2);
                                if (i < swordSprite.getActionCount() - 1) {

                                    swordSprite.setAction(i);
                                    swordSprite.setTransform(2);
                                }
                                swordSprite.setAction(0);
                                if (i < swordAuraSprite.getActionCount()) {
                                    swordAuraSprite.setAction(i);
                                    swordAuraSprite.setTransform(2);
                                    auraSprite2.setAction(i);
                                    auraSprite2.setTransform(2);
                                    auraSprite3.setAction(i);
                                    auraSprite3.setTransform(2);
                                }
                            }
                            setAction(1);
                        }

                        return;
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Actions 7 and 8 block entering combat.
                        if (currentSprite.getAction() == 7 || currentSprite.getAction() == 8) {

                            return;
                        }

                        // Stops and plays action 10; updateState waits for its last frame before
                        // setting battleStance and swapping to the battle sprite.
                        moveX = 0;
                        moveY = 0;
                        setAction(10);
                        state = 5;
                        return;
                    case 1000:
                        holdStartTime = 0;
                        // In gameMode 1 a release always returns to rest unless a hurt or
                        // knockback state (6, 11, 13) is running; in other modes it also needs
                        // floorType to be non-zero.
                        if (GameCore.instance.gameMode == 1) {
                            if (state != 6 && state != 11 && state != 13) {

                                state = 5;
                            }
                        }
                        if (state != 6 && state != 11 && state != 13 && floorType != 0) {

                            state = 5;
                        }
                        return;
                }

            } else {
                switch (keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6:

                        // Stage 14 disables combat moves; break leaves the switch without changing
                        // anything.
                        if (GameCore.instance.world.stage == 14) break;

                        // The first press records its time; if no release arrives within 100 ms,
                        // update treats the key as held and walks in field mode instead.
                        if (holdStartTime == 0) {
                            holdAction = 3;
                            holdStartTime = Clock.now();
                        }
                        // The first press only marks 1; a release then stores its time, and a
                        // press within 500 ms of that release dashes (state 3). Example: release
                        // at 2000 ms and press at 2300 ms gives 300 <= 500, so the dash starts;
                        // while the mark is still 1 the difference is huge and nothing happens.
                        if (dashTapTime == 0) {
                            dashTapTime = 1;
                        } else if (Clock.now() - dashTapTime <= 500) {
                            state = 3;

                        }

                        return;
                    case -3:
                    case Canvas.KEY_NUM4:

                        if (GameCore.instance.world.stage != 14 && holdStartTime == 0) {
                            holdAction = 2;
                            holdStartTime = Clock.now();
                        }
                        // Once a left dash has set leftDashUsed before stage 16, later left presses
                        // only record their press time.
                        if (leftDashUsed) return;
                        if (dashTapTime == 0) {
                            dashTapTime = 1;
                        } else if (Clock.now() - dashTapTime <= 500) {
                            state = 2;

                            if ((GameCore.instance.world.stage < 16)) {

                                leftDashUsed = true;
                                return;
                            }
                        }
                        return;
                    case -5:
                    case Canvas.KEY_NUM5:

                        if (GameCore.instance.world.stage == 14) break;

                        // Attacks are ignored during a dash. The press marks the key as held
                        // (attackReleased false) and enters state 8. A press within 500 ms of the
                        // last chain end moves comboStep on by one up to 3, and the fourth such
                        // press starts over. Example: comboStep 1 with comboTime t and a press at
                        // t + 300 gives comboStep 2 and clears comboTime.
                        if (state == 2 || state == 3) return;
                        attackReleased = false;
                        state = 8;
                        if (comboTime != 0) {
                            if (Clock.now() - comboTime < 500L) {
                                if (comboStep < 3) {
                                    comboStep++;
                                    comboTime = 0L;
                                    return;
                                }
                                comboStep = 0;
                                comboTime = 0L;
                                return;
                            }
                            comboStep = 0;
                            comboTime = 0L;
                        }
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:

                        // With floorType 3 this key leaves combat and is replayed as the field key,
                        // which handles it as a field move.
                        if (floorType == 3) {
                            battleStance = false;
                            refreshSprite();
                            onKey(Canvas.KEY_NUM8);
                            return;
                        }

                        if (GameCore.instance.world.stage == 14) break;

                        if (state == 2) return;

                        if (state == 3) return;

                        // Guard (state 10) cannot start during a dash.
                        state = 10;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:

                        if (ceilingType == 2) {
                            battleStance = false;
                            refreshSprite();
                            onKey(Canvas.KEY_NUM2);
                            return;
                        }
                        return;
                    case Canvas.KEY_STAR:
                        if (GameCore.instance.world.stage == 14) return;
                        // Skill keys work only from rest (state 5) with a non-empty slot. Status 4
                        // shows a message instead, and without enough MP the world gets message
                        // type 35. On success the MP is spent at once and world.skillRequest is
                        // reset to 0; state 9 is not entered here. Example: skill 3 costs 40, so
                        // 35 MP is refused.
                        if (state == 5) {

                            if (skillSlots[0] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }

                                if (mp >= skillCosts[skillSlots[0]]) {
                                    selectedSkill = 0;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillSlots[0]];

                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }

                            }
                        }

                        return;
                    case Canvas.KEY_NUM0:
                        if (GameCore.instance.world.stage == 14) return;
                        if (state == 5) {

                            if (skillSlots[1] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }
                                if (mp >= skillCosts[skillSlots[1]]) {
                                    selectedSkill = 1;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillSlots[1]];
                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }
                            }
                        }
                        return;

                    case Canvas.KEY_POUND:

                        if (GameCore.instance.world.stage == 14) return;
                        if (state == 5) {

                            if (skillSlots[2] != 0) {

                                if (statusActive[4] == 1) {

                                    GameCore.instance.world.messageShown = true;
                                    GameCore.instance.world.message = "无法释放技能！";

                                    return;
                                }
                                if (mp >= skillCosts[skillSlots[2]]) {
                                    selectedSkill = 2;
                                    GameCore.instance.world.skillRequest = 0;
                                    mp -= skillCosts[skillSlots[2]];
                                } else {
                                    GameCore.instance.world.messageType = 35;
                                    GameCore.instance.world.notify = true;
                                }
                            }
                        }
                        return;

                    case 1000:

                        // The release in combat ends a held attack (attackReleased true) and turns
                        // a first-press mark into the release time for the double-tap check. It
                        // returns to rest unless a dash action (6 or 7) or the knockback sequence
                        // is still running.
                        holdStartTime = 0;
                        attackReleased = true;
                        if (dashTapTime > 0) {
                            dashTapTime = Clock.now();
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
     * drawn, with its top centre at (x, y). bobIndex moves on every call,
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
                    g.drawImage(stateImages[i], x, y + bobOffsets[bobIndex], Graphics.TOP | Graphics.HCENTER);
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
        if (windActive && windTimer <= 0) {
            onKey(1000);
            windActive = false;
            if (windSprite != null) {
                windSprite.clear();
                windSprite.release();
                windSprite = null;
            }
            battleStance = true;

            refreshSprite();
            setAction(0);
        }
        // Entering combat from the center key: stay on action 10 until its last frame, then switch
        // stance. While this is waiting, the state switch below is skipped.
        if (!battleStance && currentSprite.getAction() == 10) {
            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {

                battleStance = true;

                refreshSprite();
            }
        } else {
            switch (state) {
                // Exhaustion forces the field stance and a stop, shows action 9 unless a fall (7
                // or 8) is playing, and lets recoverStamina return to state 5 once stamina is
                // full.
                case 6:

                    moveX = 0;
                    moveY = 0;

                    if (battleStance) {
                        battleStance = false;
                        refreshSprite();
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
                    // held key (attackReleased false) moves the chain on; after a release the first
                    // pass starts the 500 ms window and shows action 0, and a later pass after 500
                    // ms ends the chain. Example while held: action 1 ends, comboStep 1, action 2
                    // ... comboStep 3, action 4.
                    if (hp > 0 && comboStep < 4
                            && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        if (!attackReleased) {
                            comboTime = 0;
                            if (comboStep < 3) {
                                comboStep++;

                            }

                        } else {
                            if (comboTime == 0) {
                                comboTime = Clock.now();
                                setAction(0);
                            } else if (Clock.now() - comboTime > 500) {
                                comboTime = 0;
                                comboStep = 0;

                            }
                        }
                    }

                    // Attack actions are 1 to 4, one per chain step.
                    setAction(comboStep + 1);

                    // The fourth attack's last frame ends the chain and returns to rest.
                    if (comboStep >= 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        comboStep = 0;
                        comboTime = 0;
                        state = 5;

                    }

                    break;

                case 9:

                    switch (skillSlots[selectedSkill]) {
                        // Skill 1 drifts 2 px per call toward the facing during action 8, then
                        // starts a 40-step wind effect and returns to rest. The windActive
                        // check keeps it from starting twice, and the wind sprite loads only once.
                        case 1:
                            setAction(8);
                            if (direction == 2) {
                                moveX = -2;
                            } else {
                                moveX = 2;
                            }
                            if (currentSprite.getFrame() >= (currentSprite.getFrameCount() - 1) && !windActive) {

                                if (windSprite == null) {
                                    windSprite = new Sprite("/spx/fengbao.sprite", "/spx/fengbao.png");
                                }
                                windActive = true;
                                windTimer = 40;
                                state = 5;
                            }
                            break;
                        case 2:
                            // Skills 2 and 4 hold action 9 on its last frame; update's sword-wave
                            // handling decides when the skill ends.
                            setAction(9);
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                currentSprite.setFrame(currentSprite.getFrameCount() - 1);
                            }

                            break;
                        case 3:
                            // The flame sprite loads on first use and five more instances are made
                            // from it, one per flame stage. update frees them once every stage is
                            // off, which makes this branch load them again next time.
                            if (fireBaseSprite == null) {
                                fireBaseSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSpriteB = new Sprite(fireBaseSprite);
                                fireSpriteC = new Sprite(fireBaseSprite);
                                fireSpriteD = new Sprite(fireBaseSprite);
                                fireSpriteE = new Sprite(fireBaseSprite);
                                fireSpriteF = new Sprite(fireBaseSprite);
                            }
                            // Skill 3 runs action 7 (a rush at 10 px per call), then action 3,
                            // then action 11; the check keeps the later actions from being reset
                            // back to 7.
                            if (currentSprite.getAction() != 7 && currentSprite.getAction() != 3 && currentSprite.getAction() != 11) {
                                setAction(7);
                            }
                            if (currentSprite.getAction() == 7) {
                                if (direction == 3) {
                                    moveX = 10;
                                } else {
                                    moveX = -10;
                                }
                                // The first flame starts only when no flame is burning, so one
                                // cast lights one chain; the last flame's end returns to rest.
                                if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
                                    fireStage1 = true;
                                }

                            }
                            if (currentSprite.getAction() == 7 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(3);
                                moveX = 0;
                            }
                            if (currentSprite.getAction() == 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(11);

                                moveX = 0;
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
                            if (fireBaseSprite == null) {
                                fireBaseSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSpriteB = new Sprite(fireBaseSprite);
                                fireSpriteC = new Sprite(fireBaseSprite);
                                fireSpriteD = new Sprite(fireBaseSprite);
                                fireSpriteE = new Sprite(fireBaseSprite);
                                fireSpriteF = new Sprite(fireBaseSprite);

                                iceSprite = new Sprite("/spx/bing.sprite", "/spx/bing.png");
                                groundEffectSprite = new Sprite("/spx/dimianxiaoguo.sprite", "/spx/dimianxiaoguo.png");
                                iceShards = new int[][]{{0, 0, 0, 0},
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
                            groundEffectSprite.animate();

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
                    if (battleStance) {
                        battleStance = false;
                        refreshSprite();
                    }
                    setAction(5);
                    moveX = 0;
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
                    moveX = 0;
                    moveY = 0;
                    // The knockback drops combat but sets restoreStance, so the next state 5 tick
                    // puts the combat stance back.
                    if (battleStance) {
                        battleStance = false;
                        restoreStance = true;
                        refreshSprite();
                    }
                    // One knockbackSequences step per call. Example: knockbackStep goes from 0 to
                    // 11, with the push applied on the 8 calls made while knockbackStep is still
                    // below 8.
                    if (knockbackStep < knockbackSequences.length - 1) {
                        // Pushed back during the first frames of the knockback
                        if (knockbackStep < knockbackSequences.length - 4) {
                            if (direction == 3) {
                                moveX = -8;
                            } else if (direction == 2) {
                                moveX = 8;
                            }
                        }
                        knockbackStep++;
                        setAction(knockbackSequences[knockbackStep]);
                        if (knockbackStep < knockbackSequences.length - 1) {
                            break;
                        }
                    }
                    // The screen is sent to its state 6 when the sequence ends.
                    Screen.nextState = 6;
                    if (hp <= 0) {
                        state = 12;
                        break;
                    }
                    knockbackStep = 0;
                    state = 5;
                    break;
                default:
                    break;
            }

        }
        // Once knockbackStep reaches the last entry, the sequence ends in the same call, or goes to
        // state 12 if hp is gone; this also covers calls where the switch was skipped.
        if (knockbackStep >= knockbackSequences.length - 1) {
            if (hp <= 0) {
                state = 12;
                return;
            }
            knockbackStep = 0;
            state = 5;
        }
    }

    /**
     * Draws in layers: the movement trail, the body (or the wind effect) with sword, dust and
     * icons, then combat explosions, sword waves, flames, ice shards and the light. Positions are
     * computed here every frame from posX and posY, and several timers (windTimer, shard
     * falls) advance once per call.
     */
    public final void render(Graphics g, int cameraX, int cameraY) {

        // break trail leaves this block early, skipping even the effect paint, while the hit
        // effect is still playing.
        trail:
        if (GameCore.instance.world.skillRequest == -1) {
            if (hasPet) {
                // During a field fall only the effect's y follows the stored point, and the hit
                // effect is armed to play once the fall is over.
                if (!battleStance && (currentSprite.getAction() == 7 || currentSprite.getAction() == 8)) {
                    GameCore.instance.world.effectSprite.setY(trailPoints[trailIndices[1]][1] - originY);
                    hitPending = true;
                } else {

                    if (currentSprite.getAction() != 11) {
                        if (hitPending) {
                            // The hit effect plays only when the followed point has a recorded y
                            // that differs from the player's feet; after its last frame, the
                            // followed slot is moved to the player so the trail restarts from
                            // there.
                            if (trailPoints[trailIndices[1]][1] != 0) {

                                if (trailPoints[trailIndices[1]][1] - originY != posY + 20) {

                                    GameCore.instance.world.hitEffect.paint(g, posX + 10, posY + 20);
                                    GameCore.instance.world.hitEffect.animate();
                                    // The trail is not painted until the hit effect has finished
                                    if (GameCore.instance.world.hitEffect.getFrame() < GameCore.instance.world.hitEffect.getFrameCount() - 1) {
                                        break trail;
                                    }
                                    hitPending = false;
                                    if (direction == 3) {

                                        trailPoints[trailIndices[1]][0] = posX + originX;
                                    } else {
                                        trailPoints[trailIndices[1]][0] = posX + 20 + originX;
                                    }
                                    trailPoints[trailIndices[1]][1] = posY + 20 + originY;
                                }
                            }
                        }
                    }

                    if (currentSprite.getAction() != 6 && currentSprite.getAction() != 7) {
                        // During field walks or combat dashes, the current position goes into the
                        // write slot, with flag 1 for facing 3 and 0 otherwise.
                        if (state == 2 || state == 3) {
                            if (direction == 3) {
                                trailPoints[trailIndices[0]][0] = posX + originX;
                                trailPoints[trailIndices[0]][1] = posY + 20 + originY;
                                trailFacing[trailIndices[0]] = 1;
                            } else {
                                trailPoints[trailIndices[0]][0] = posX + originX;
                                trailPoints[trailIndices[0]][1] = posY + 20 + originY;
                                trailFacing[trailIndices[0]] = 0;
                            }
                            // Before the ring has filled, the effect is placed at the read slot
                            // each time the write index is at 0.
                            if (!trailFull) {
                                if (trailIndices[0] == 0) {
                                    GameCore.instance.world.effectSprite.setX(trailPoints[trailIndices[1]][0] - originX);
                                    GameCore.instance.world.effectSprite.setY(trailPoints[trailIndices[1]][1] - originY);
                                }
                            }

                            // The ring counts as full once the write index reaches trailLag.
                            // Example: writes 0 to 8 fill it; the write index then goes to 9 and
                            // the read index to 1, so reading trails writing by 8 slots, and both
                            // wrap after 15.
                            if (trailIndices[0] != 0 && trailIndices[0] % trailLag == 0) {
                                trailFull = true;
                            }
                            trailIndices[0] = trailIndices[0] + 1;
                            if (trailIndices[0] > trailFacing.length - 1) {
                                trailIndices[0] = 0;
                            }
                            if (trailFull) {
                                trailIndices[1] = trailIndices[1] + 1;
                                if (trailIndices[1] > trailFacing.length - 1) {
                                    trailIndices[1] = 0;
                                }
                            }
                        }
                    }

                    if (trailFull) {

                        // The transform is flipped only when the followed point's direction flag
                        // differs from the one last applied, and every effect action gets it
                        // because transforms are per action.
                        if (trailFacing[trailIndices[1]] == 0 && petFacing == 1) {
                            petFacing = 0;
                            for (int i = 0; i < GameCore.instance.world.effectSprite.getActionCount(); i++) {

                                GameCore.instance.world.effectSprite.setAction(i);

                                GameCore.instance.world.effectSprite.setTransform(2);
                            }

                        }

                        if (trailFacing[trailIndices[1]] == 1 && petFacing == 0) {
                            petFacing = 1;

                            for (int i = 0; i < GameCore.instance.world.effectSprite.getActionCount(); i++) {

                                GameCore.instance.world.effectSprite.setAction(i);

                                GameCore.instance.world.effectSprite.setTransform(0);
                            }

                        }

                        // Places the effect at the followed point, shifted back by the offset and
                        // into screen space by the camera.
                        GameCore.instance.world.effectSprite.setX(trailPoints[trailIndices[1]][0] - originX + cameraX);
                        GameCore.instance.world.effectSprite.setY(trailPoints[trailIndices[1]][1] - originY + cameraY);

                    }

                }

                GameCore.instance.world.effectSprite.paint(g);

            }
        }
        // While the wind effect runs it replaces the body drawing, and its remaining time drops by
        // one per render call.
        if (windActive && windTimer > 0) {

            windSprite.setX(posX + cameraX);
            windSprite.setY(posY - 30 + cameraY);
            windSprite.paint(g);
            windTimer--;

        } else if (!(currentSprite.getAction() == 7) && !(currentSprite.getAction() == 8)) {
            // The sword is drawn behind the body only in the field stance at rest, and not while
            // walking (action 1), dashing (states 2 and 3) or in the hurt and death states. It
            // sits 4 px toward the facing, 16 px down when on action 0 and 4 px otherwise.
            if (!battleStance && state != 13 && state != 11 && state != 12 && state != 2 && state != 3 && currentSprite.getAction() != 1) {
                if (direction == 3) {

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
            // In gameMode 2 at most one of the two marker icons is drawn above the body, and
            // ceilingType 2 wins over floorType 3; both are hidden during skills and the wind
            // effect.
            if ((GameCore.instance.world.skillRequest == -1) && state != 9 && !windActive) {

                if ((GameCore.instance.gameMode == 2)) {
                    if (ceilingType == 2) {
                        GameCore.instance.hud.statusIcon.setAction(5);
                        GameCore.instance.hud.statusIcon.setX(currentSprite.getX());
                        GameCore.instance.hud.statusIcon.setY(currentSprite.getY() - 75);
                        GameCore.instance.hud.statusIcon.paint(g);
                        GameCore.instance.hud.statusIcon.animate();
                    } else if (floorType == 3) {

                        GameCore.instance.hud.skillIcon.setAction(6);

                        GameCore.instance.hud.skillIcon.setX(currentSprite.getX());
                        GameCore.instance.hud.skillIcon.setY(currentSprite.getY() + 20);
                        GameCore.instance.hud.skillIcon.paint(g);
                        GameCore.instance.hud.skillIcon.animate();
                    }
                }
            }

            // Walking dust trails 16 px behind the facing direction.
            if (!battleStance && currentSprite.getAction() == 1) {
                if (direction == 3) {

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
            // a fixed 8 px offset, and both marker icons show in the field stance.
            currentSprite.setX(posX + cameraX);
            currentSprite.setY(posY + 20 + cameraY);
            currentSprite.paint(g);
            drawStatusIcon(g, posX + cameraX, posY + cameraY - 80);
            if (!battleStance) {
                if (direction == 3) {
                    swordSprite.setX(posX + cameraX + 4);
                } else {
                    swordSprite.setX(posX + cameraX - 4);
                }
                swordSprite.setY(posY + 8 + cameraY);
                swordSprite.paint(g);
            }

            if (!battleStance) {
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

        if (battleStance) {

            // Dash dust: action 6 puts it 25 px on the facing side, action 7 on the other side.
            if (currentSprite.getAction() == 6) {
                if (direction == 3) {

                    dustSprite.setX(posX + cameraX + 25);
                } else {

                    dustSprite.setX(posX + cameraX - 25);
                }

                dustSprite.setY(posY + 20 + cameraY);

                dustSprite.paint(g);

            } else if (currentSprite.getAction() == 7) {

                if (direction == 3) {

                    dustSprite.setX(posX + cameraX - 25);
                } else {

                    dustSprite.setX(posX + cameraX + 25);
                }

                dustSprite.setY(posY + 20 + cameraY);

                dustSprite.paint(g);
            }

        }

        if (battleStance && currentSprite.getAction() == 4) {

            // The explosion for attack action 4 appears after frame 7, 80 px toward the facing and
            // 30 px below posY.
            if (currentSprite.getFrame() > 7) {
                if (direction == 3) {
                    explosionSprite.setX(posX + 80);
                    explosionSprite.setY(posY + 30);
                } else {
                    explosionSprite.setX(posX - 80);
                    explosionSprite.setY(posY + 30);
                }

                explosionSprite.paint(g);
            }
        }
        if (battleStance && currentSprite.getAction() == 8) {

            // The action 8 explosion appears only after frame 40, at the same spot.
            if (currentSprite.getFrame() > 40) {
                if (direction == 3) {
                    explosionSprite.setX(posX + 80);
                    explosionSprite.setY(posY + 30);
                } else {
                    explosionSprite.setX(posX - 80);
                    explosionSprite.setY(posY + 30);
                }

                explosionSprite.paint(g);
            }
        }

        if (battleStance && currentSprite.getAction() == 9) {

            // The waves start on action 9's frame 5 and stay on until update moves the last one
            // past 290.
            if (currentSprite.getFrame() == 5) {
                sweepActive = true;
            }

            if (sweepActive) {
                // Wave x values are absolute; facing 2 mirrors them as 240 - x. Example:
                // auraOffsetA 60 is drawn at 60 for facing 3 and at 180 for facing 2, with the
                // three waves 30 px apart vertically.
                if (direction == 3) {
                    swordAuraSprite.setX(auraOffsetA);
                    swordAuraSprite.setY(posY - 50);
                    swordAuraSprite.paint(g);
                    auraSprite2.setX(auraOffsetB);
                    auraSprite2.setY(posY - 20);
                    auraSprite2.paint(g);
                    auraSprite3.setX(auraOffsetC);
                    auraSprite3.setY(posY + 10);

                    auraSprite3.paint(g);
                } else {
                    swordAuraSprite.setX(-auraOffsetA + 240);
                    swordAuraSprite.setY(posY - 50);
                    swordAuraSprite.paint(g);
                    auraSprite2.setX(-auraOffsetB + 240);
                    auraSprite2.setY(posY - 20);
                    auraSprite2.paint(g);
                    auraSprite3.setX(-auraOffsetC + 240);
                    auraSprite3.setY(posY + 10);

                    auraSprite3.paint(g);
                }
            }
        }

        if (fireStage1 || fireStage2 || fireStage3 || fireStage4 || fireStage5 || fireStage6) {
            // Six flames 50 px apart, from 100 px behind the player to 150 px ahead, are all
            // placed each frame but painted only while their own stage flag is on.
            if (direction == 3) {
                fireBaseSprite.setX(posX - 100);
                fireSpriteB.setX(posX - 50);
                fireSpriteC.setX(posX);
                fireSpriteD.setX(posX + 50);
                fireSpriteE.setX(posX + 100);
                fireSpriteF.setX(posX + 150);
            } else {
                fireBaseSprite.setX(posX + 100);
                fireSpriteB.setX(posX + 50);
                fireSpriteC.setX(posX);
                fireSpriteD.setX(posX - 50);
                fireSpriteE.setX(posX - 100);
                fireSpriteF.setX(posX - 150);
            }
            fireBaseSprite.setY(posY + 22);
            fireSpriteB.setY(posY + 22);
            fireSpriteC.setY(posY + 22);
            fireSpriteD.setY(posY + 22);
            fireSpriteE.setY(posY + 22);
            fireSpriteF.setY(posY + 22);

            if (fireStage1) {
                fireBaseSprite.paint(g);
            }
            if (fireStage2) {
                fireSpriteB.paint(g);
            }
            if (fireStage3) {
                fireSpriteC.paint(g);
            }
            if (fireStage4) {
                fireSpriteD.paint(g);
            }
            if (fireStage5) {
                fireSpriteE.paint(g);
            }
            if (fireStage6) {
                fireSpriteF.paint(g);
            }

            // Ice shards fall only during skill 5.
            if (state == 9 && skillSlots[selectedSkill] == 5) {

                if (iceSprite != null && groundEffectSprite != null) {
                    // Falling ice shards, each followed by a short ground impact
                    for (int i = 0; i < iceShards.length; i++) {
                        if (iceShards[i][2] == 0) {
                            iceSprite.paint(g, posX + iceShards[i][0], iceShards[i][1]);
                            // Each shard drops 12 px per call until it reaches the feet, then
                            // snaps to posY + 20. Example with posY 256: a shard starting at -40
                            // needs 27 drops (reaching 284), then snaps to 276 on the next call.
                            // Only the first shard's landing rewinds the impact animation.
                            if (iceShards[i][1] < posY + 20) {
                                iceShards[i][1] += 12;
                            } else {
                                iceShards[i][1] = posY + 20;
                                iceShards[i][2] = 1;
                                if (i == 0) {
                                    groundEffectSprite.setFrame(0);
                                }
                            }
                        } else if (iceShards[i][2] < 9) {
                            // The impact is painted twice with opposite transforms to make it
                            // symmetric, for phases 1 to 8; at phase 9 the shard stops drawing.
                            groundEffectSprite.setTransform(0);
                            groundEffectSprite.paint(g, posX + iceShards[i][0], iceShards[i][1]);

                            groundEffectSprite.setTransform(2);
                            groundEffectSprite.paint(g, posX + iceShards[i][0], iceShards[i][1]);

                            iceShards[i][2]++;
                        }
                    }
                }
            }
        }

        if (slashActive) {

            // The light pushes the player 10 px per frame away from the facing direction until
            // update turns it off.
            if (direction == 3) {
                slashGlowSprite.setX(posX + 20);
                moveX = -10;
            } else {
                slashGlowSprite.setX(posX - 20);
                moveX = 10;
            }
            slashGlowSprite.setY(posY - 22);
            slashGlowSprite.paint(g);

        }
    }

    /**
     * Paints the whole 240 by 320 area white once for each time the flag is set.
     */
    public final void renderOverlay(Graphics g) {
        if (needsClear) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            needsClear = false;
        }
    }

    /**
     * Per-tick update, in this order: regeneration and timers, replay of a held combat direction,
     * stance-specific movement, status expiry, animation, stamina decline in late stages, effect
     * animations, the flame chain, and gameMode 2 stamina costs. The order matters: movement reads
     * states that onKey set, and the flame cleanup must come after the flame flags are
     * updated.
     */
    public final void update() {

        updateStats();

        // A combat direction held past 100 ms (no release yet clears holdStartTime) leaves combat
        // and is replayed as a field key. Example: pressed at 1000 ms and still held at the 1150 ms
        // tick, so key -3 or -4 starts a field walk. Dash actions 6 and 7 block this.
        if (holdStartTime > 0 && currentSprite.getAction() != 6 && currentSprite.getAction() != 7) {
            if (Clock.now() - holdStartTime > 100 && battleStance) {
                // A held direction leaves the combat stance and replays the key
                battleStance = false;
                refreshSprite();

                if (holdAction == 2) {
                    onKey(-3);
                } else if (holdAction == 3) {
                    onKey(-4);
                }
            }
        }

        // Field movement is skipped while action 10 plays, since the stance is about to switch to
        // combat.
        if (!battleStance && currentSprite.getAction() != 10) {

            switch (state) {
                case 0:
                    moveY = -2;
                    moveX = 0;
                    break;
                case 1:
                    // When floorType is 0 or exhaustedFall is set, the fall speeds up by 2 per tick
                    // up to 12, reaching it after 6 ticks from rest; otherwise it moves down slowly
                    // at 2 and stops any sideways motion.
                    if (floorType == 0 || exhaustedFall) {

                        if (moveY < 12) {
                            moveY += 2;
                        }

                        if (currentSprite.getAction() == 7) {
                            setAction(8);
                        }

                    } else {
                        moveX = 0;
                        moveY = 2;
                    }
                    break;
                case 2:
                    // Turning zeroes any opposite speed before building up by 1 per tick to 8.
                    // Example: moving right at +5 and then pressing left gives 0, then -1, and
                    // reaches -8 on the ninth tick.
                    if (moveX > 0) {
                        moveX = 0;
                    }
                    if (moveX > -8) {
                        moveX--;
                    }
                    moveY = 0;

                    setAction(1);
                    break;
                case 3:
                    if (moveX < 0) {
                        moveX = 0;
                    }
                    if (moveX < 8) {
                        moveX++;
                    }
                    moveY = 0;
                    setAction(1);
                    break;
                case 5:
                    moveX = 0;
                    moveY = 0;

                    // Rest is where a knockback's restoreStance puts the combat stance back.
                    if (restoreStance) {
                        battleStance = true;
                        restoreStance = false;
                        refreshSprite();
                    }

                    // A knockdown forces the field stance and plays action 6 to its end before
                    // returning to idle.
                    if (knockedDown) {

                        if (battleStance) {
                            battleStance = false;
                            refreshSprite();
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
            if (battleStance) {

                switch (state) {
                    // State 1 has no combat handling; it drops the stance so the field branch
                    // handles it next tick.
                    case 1:
                        battleStance = false;
                        refreshSprite();
                        break;
                    case 2:
                        // Dashes pick action 6 or 7 by facing and move at a fixed ±10 until their
                        // last frame, then return to rest at action 0.
                        if (direction == 3) {
                            setAction(6);
                        } else {
                            setAction(7);
                        }

                        moveX = -10;
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            state = 5;
                            setAction(0);
                        }
                        break;
                    case 3:
                        if (direction == 3) {
                            setAction(7);
                        } else {
                            setAction(6);
                        }
                        moveX = 10;
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            state = 5;
                            setAction(0);
                        }
                        break;
                    case 5:
                        moveX = 0;
                        moveY = 0;
                        if (restoreStance) {
                            battleStance = true;
                            restoreStance = false;
                            refreshSprite();
                        }
                        // When an attack action (1 to 4) finishes, its time is stored so a press
                        // within 500 ms can continue the chain.
                        if (currentSprite.getAction() > 0 && currentSprite.getAction() < 5) {
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                comboTime = Clock.now();

                            }
                        }

                        // At the end of any animation, an attack chain older than 500 ms is
                        // cleared, and the idle action, the waves and the explosion frame are all
                        // reset.
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            if (Clock.now() - comboTime > 500) {
                                comboStep = 0;
                                comboTime = 0;

                            }
                            setAction(0);
                            swordSprite.setAction(0);

                            auraOffsetA = -100;
                            swordAuraSprite.setFrame(0);
                            auraSprite2.setFrame(0);
                            auraSprite3.setFrame(0);
                            explosionSprite.setFrame(0);
                            if (currentSprite.getAction() == 6 && currentSprite.getAction() == 7) {

                                takeStaminaDamage(10);
                                dashTapTime = 0;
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
                            onKey(1000);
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
                staminaDecayTimer++;
                if (staminaDecayTimer > 2000) {

                    if (maxStamina > 50) {
                        staminaDecayTimer = 0;

                        maxStamina -= 50;
                        stamina = maxStamina;
                        GameCore.instance.world.messageShown = true;
                        GameCore.instance.world.message = "体力值下降为" + stamina;

                    }
                }
            }
        }
        // The wind effect carries the player 4 px per tick in the facing direction.
        if (windActive) {
            if (windTimer > 0) {

                windSprite.animate();
                if (direction == 2) {
                    moveX = -4;
                } else {
                    moveX = 4;
                }
            }
        }

        // The sword follows the body's frame when that frame exists in the sword animation.
        if (currentSprite.getFrame() < swordSprite.getFrameCount()) {
            swordSprite.setFrame(currentSprite.getFrame());
        }

        if (!battleStance && (currentSprite.getAction() == 1 || currentSprite.getAction() == 6)) {
            dustSprite.animate();
        }

        if (battleStance && (currentSprite.getAction() == 6 || currentSprite.getAction() == 7)) {
            dustSprite.animate();
        }

        // Matches the condition under which render paints the effect, so it animates only when
        // visible.
        if (hasPet) {
            if (battleStance || (currentSprite.getAction() != 7 && currentSprite.getAction() != 8)) {
                GameCore.instance.world.effectSprite.animate();
            }
        }

        if (battleStance && currentSprite.getAction() == 4) {

            if (currentSprite.getFrame() > 7) {
                // The explosion plays once and holds its last frame; combat rest rewinds it.
                if (explosionSprite.getFrame() < explosionSprite.getFrameCount() - 1) {
                    explosionSprite.animate();
                }
            }
        }
        if (battleStance && currentSprite.getAction() == 8) {

            if (currentSprite.getFrame() > 40) {
                if (explosionSprite.getFrame() < explosionSprite.getFrameCount() - 1) {
                    explosionSprite.animate();
                }
            }
        }

        if (battleStance && currentSprite.getAction() == 9) {

            if (sweepActive) {
                swordAuraSprite.animate();
                auraSprite2.animate();
                auraSprite3.animate();

                // Waves move 20 px per tick. The third starts at -400, so it passes 290 after 35
                // ticks (-400 + 35 × 20 = 300), which resets all three waves. Skill 2 ends at that
                // point, while skill 4 rewinds action 9 so render can start the waves again.
                auraOffsetA += 20;
                auraOffsetB += 20;
                auraOffsetC += 20;
                if (auraOffsetC > 290) {

                    sweepActive = false;
                    auraOffsetA = -100;
                    auraOffsetB = -200;
                    auraOffsetC = -400;
                    if (skillSlots[selectedSkill] == 2) {
                        state = 5;
                    } else if (skillSlots[selectedSkill] == 4) {
                        // Skill 4 repeats the sword wave three times
                        if (auraRepeats < 2) {
                            setAction(9);
                            currentSprite.setFrame(0);
                            auraRepeats++;
                        } else {

                            auraRepeats = 0;
                            state = 5;
                        }
                    }
                }
            }
        }

        if (slashActive) {
            // The light plays through once, then it turns off and stops the push it was applying.
            if (slashGlowSprite.getFrame() < slashGlowSprite.getFrameCount() - 1) {
                slashGlowSprite.animate();
            } else {
                slashGlowSprite.setFrame(0);
                slashActive = false;
                moveX = 0;
            }
        }

        // Once every flame is out the six instances are freed. Only the first is checked because
        // they are always created and released together, and a null fireBaseSprite makes skills 3
        // and 5 load them again.
        if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
            if (fireBaseSprite != null) {
                fireBaseSprite.clear();
                fireBaseSprite.release();
                fireBaseSprite = null;

                fireSpriteB.clear();
                fireSpriteB.release();
                fireSpriteB = null;

                fireSpriteC.clear();
                fireSpriteC.release();
                fireSpriteC = null;

                fireSpriteD.clear();
                fireSpriteD.release();
                fireSpriteD = null;

                fireSpriteE.clear();
                fireSpriteE.release();
                fireSpriteE = null;

                fireSpriteF.clear();
                fireSpriteF.release();
                fireSpriteF = null;
            }

        } else {
            // Each flame starts the next one eight frames before it ends
            if (fireStage1) {
                fireBaseSprite.animate();
                // The handover check uses equality, so it fires only if that exact frame is shown.
                // Example: with 20 frames, the next flame starts when this one is on frame 12. The
                // sixth flame's end returns to rest, which finishes skills 3 and 5.
                if (fireBaseSprite.getFrame() == fireBaseSprite.getFrameCount() - 8) {
                    fireStage2 = true;
                }
                if (fireBaseSprite.getFrame() >= fireBaseSprite.getFrameCount() - 1) {
                    fireStage1 = false;
                    fireBaseSprite.setFrame(0);

                }
            }
            if (fireStage2) {
                fireSpriteB.animate();
                if (fireSpriteB.getFrame() == fireSpriteB.getFrameCount() - 8) {
                    fireStage3 = true;
                }
                if (fireSpriteB.getFrame() >= fireSpriteB.getFrameCount() - 1) {
                    fireStage2 = false;
                    fireSpriteB.setFrame(0);
                }
            }
            if (fireStage3) {
                fireSpriteC.animate();
                if (fireSpriteC.getFrame() == fireSpriteC.getFrameCount() - 8) {
                    fireStage4 = true;
                }
                if (fireSpriteC.getFrame() >= fireSpriteC.getFrameCount() - 1) {
                    fireStage3 = false;
                    fireSpriteC.setFrame(0);
                }
            }
            if (fireStage4) {
                fireSpriteD.animate();
                if (fireSpriteD.getFrame() == fireSpriteD.getFrameCount() - 8) {
                    fireStage5 = true;
                }
                if (fireSpriteD.getFrame() >= fireSpriteD.getFrameCount() - 1) {
                    fireStage4 = false;
                    fireSpriteD.setFrame(0);
                }
            }
            if (fireStage5) {
                fireSpriteE.animate();
                if (fireSpriteE.getFrame() == fireSpriteE.getFrameCount() - 8) {
                    fireStage6 = true;
                }
                if (fireSpriteE.getFrame() >= fireSpriteE.getFrameCount() - 1) {
                    fireStage5 = false;
                    fireSpriteE.setFrame(0);
                }
            }
            if (fireStage6) {
                fireSpriteF.animate();
                if (fireSpriteF.getFrame() >= fireSpriteF.getFrameCount() - 1) {
                    fireStage6 = false;
                    fireSpriteF.setFrame(0);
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

                    if (!battleStance) {
                        if ((GameCore.instance.gameMode == 2)) {
                            drainStamina(0);
                        }
                    } else {
                        if (currentSprite.getFrame() == currentSprite.getFrameCount() - 4) {

                            takeStaminaDamage(30);
                            dashTapTime = 0;
                        }
                    }
                    break;

                case 3:

                    if (!battleStance) {
                        if ((GameCore.instance.gameMode == 2)) {
                            drainStamina(0);
                        }
                    } else {
                        if (currentSprite.getFrame() == currentSprite.getFrameCount() - 4) {

                            takeStaminaDamage(30);
                            dashTapTime = 0;
                        }
                    }
                    break;

                case 5:

                    if (currentSprite.getAction() == 7) {
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            takeStaminaDamage(10);
                        }
                    }
                    break;
                case 7:

                    if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        takeStaminaDamage(10);
                    }
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * Runs each tick before anything else in update. It releases queued healing, counts down the
     * buff and invincibility timers, caps stats, and applies damage over time for status 0.
     */
    private void updateStats() {
        if (hpRegenPending > 0) {

            // Queued amounts above 100 give 30 per tick while using up 10, then 5 per tick down to
            // 5, then the remainder. Example: hpRegenPending 120 gives +30 twice (pending 110, then
            // 100), then +5 nineteen times down to 5, then a final +5: 160 hp over 22 ticks,
            // clamped to maxHp each tick.
            if (hpRegenPending > 100) {
                hpRegenPending -= 10;
                hp += 30;
            } else if (hpRegenPending > 5) {
                hpRegenPending -= 5;
                hp += 5;
            } else {
                hp += hpRegenPending;
                hpRegenPending = 0;
            }

            if (hp > maxHp) {
                hp = maxHp;
            }
        }
        if (mpRegenPending > 0) {

            if (mpRegenPending > 100) {
                mpRegenPending -= 10;
                mp += 30;
            } else if (mpRegenPending > 5) {
                mpRegenPending -= 5;
                mp += 5;
            } else {
                mp += mpRegenPending;
                mpRegenPending = 0;
            }

            if (mp > maxMp) {
                mp = maxMp;
            }
        }

        // When a buff timer reaches zero, the whole accumulated bonus comes off and the bonus
        // total starts again from 0 for the next use.
        if (freeStaminaTimer > 0) {
            freeStaminaTimer--;
        }
        if (critTimer > 0) {
            critTimer--;
            if (critTimer == 0) {
                critChance -= critBonus;
                critBonus = 0;
            }
        }
        if (attackBuffTimer > 0) {
            attackBuffTimer--;
            if (attackBuffTimer == 0) {
                attackPower -= attackBuff;
                attackBuff = 0;
            }
        }
        if (defenseBuffTimer > 0) {
            defenseBuffTimer--;
            if (defenseBuffTimer == 0) {
                defense -= defenseBuff;
                defenseBuff = 0;
            }
        }
        // Hard caps on money, attackPower, defense and critChance, applied every tick, including
        // right after buffs.
        if (money > 99999) {
            money = 99999;
        }
        if (attackPower > 5000) {
            attackPower = 5000;
        }
        if (defense > 2000) {
            defense = 2000;
        }
        if (critChance > 100) {
            critChance = 100;
        }

        if (statusActive[0] == 1) {
            poisonTick++;
            if (poisonTick > 20) {
                poisonTick = 0;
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
    public final void setFacing(int dir) {
        if (dir == 2) {
            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                currentSprite.setAction(i);
                currentSprite.setTransform(2);
                if (i < swordSprite.getActionCount() - 1) {
                    swordSprite.setAction(i);
                    swordSprite.setTransform(2);
                }
                if (i < swordAuraSprite.getActionCount()) {
                    swordAuraSprite.setAction(i);
                    swordAuraSprite.setTransform(2);
                    auraSprite2.setAction(i);
                    auraSprite2.setTransform(2);
                    auraSprite3.setAction(i);
                    auraSprite3.setTransform(2);
                }
            }
            setAction(0);
            direction = 2;

        } else if (dir == 3) {
            for (int i = 0; i < currentSprite.getActionCount(); i++) {
                currentSprite.setAction(i);
                currentSprite.setTransform(0);
                if (i < swordSprite.getActionCount() - 1) {
                    swordSprite.setAction(i);
                    swordSprite.setTransform(0);
                }
                if (i < swordAuraSprite.getActionCount()) {
                    swordAuraSprite.setAction(i);
                    swordAuraSprite.setTransform(0);
                    auraSprite2.setAction(i);
                    auraSprite2.setTransform(0);
                    auraSprite3.setAction(i);
                    auraSprite3.setTransform(0);
                }
            }
            setAction(0);
            direction = 3;
        }
    }

    /**
     * A slot holding a quest refuses a new one with world message 1; otherwise it stores the quest
     * id with progress 1 and shows message 3.
     */
    public final void acceptTask(int taskId, int type) {
        if (taskSlots[type][0] > 0) {
            GameCore.instance.world.notify = true;
            GameCore.instance.world.messageType = 1;
            return;
        }
        GameCore.instance.world.notify = true;
        GameCore.instance.world.messageType = 3;
        taskSlots[type][0] = taskId;
        taskSlots[type][1] = 1;
    }

    /**
     * Empties the trail buffer, so the effect is put back on the player and the 8-point lag builds
     * up again from the start.
     */
    public final void resetTrail() {
        trailPoints = new int[trailLag << 1][2];
        trailFacing = new int[trailLag << 1];
        trailIndices = new int[]{0, 0};
        trailFull = false;
        hitPending = false;
        GameCore.instance.world.effectSprite.setX(posX);
        GameCore.instance.world.effectSprite.setY(posY);
    }

    /**
     * Only the quest id is cleared; the progress value in the same row is left as it was.
     */
    public final void clearTask(int type) {
        taskSlots[type][0] = 0;
    }

    /**
     * Pays out the quest in a slot and then empties the slot. Slot 0 bumps huntsOpened[huntRow]
     * and draws random item rewards from the quest text, slot 2 sets recipeKnown and applies per-id
     * unlocks, tier raises or fixed amounts, and slot 1 changes nothing here beyond clearing the
     * slot. Slot 2 needs a quest id of at least 1, since it indexes recipeKnown with id minus one.
     */
    public final void completeTask(int type) {
        taskSlots[type][1] = 2;
        if (type == 0) {
            huntsOpened[huntRow]++;
        }
        if (type == 2) {
            recipeKnown[taskSlots[type][0] - 1] = 1;
        }
        if (taskSlots[type][0] > 0 && taskSlots[type][1] == 2) {
            // The quest table for the slot is keyed by quest id minus one, written as an Integer.
            Quest quest = (Quest) GameCore.instance.world.questTables[type]
                    .get(Integer.valueOf("" + (taskSlots[type][0] - 1)));
            if (type == 0) {
                // Quest data: "?,exp,itemId,count,chance,itemId,count,chance,..."
                String[] parts = StringUtil.split(quest.info, ",");
                if (taskSlots[type][1] - 1 == 0) {
                    rewardStats = new int[]{0, 200, 5};
                    dropIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                } else {
                    rewardStats[0] = quest.reward;
                    rewardStats[1] = Integer.parseInt(parts[1]);
                    rewardStats[2] = quest.points;
                    dropCount = 0;
                    dropIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                    // Rewards come in triples after the first two fields, one triple per item, and
                    // each is won when a random roll 0 to 99 is below its chance. Example:
                    // "a,150,19,2,50" gives rewardStats[1] = 150 and (5 - 2) / 3 = 1 triple: item
                    // 19, count 2, won with a 50 in 100 chance.
                    for (int i = 0; i < (parts.length - 2) / 3; i++) {
                        int itemId = Integer.parseInt(parts[2 + i * 3]);
                        int count = Integer.parseInt(parts[3 + i * 3]);
                        int chance = Integer.parseInt(parts[4 + i * 3]);
                        if (Math.abs(random.nextInt()) % 100 < chance) {
                            dropIds[dropCount] = itemId;
                            dropCounts[dropCount] = count;
                            dropCount++;
                        }
                    }
                }
            } else if (type != 1) {
                rewardStats[0] = quest.reward;
                rewardStats[2] = 0;
                dropIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                // The switch uses the quest id minus one. Tier rises only by one step from its
                // expected value, so it tops out at 3.
                switch (taskSlots[type][0] - 1) {
                    case 1:
                        unlockFlags[0] = 1;
                        rewardStats[1] = 0;
                        break;
                    case 2:
                        rewardStats[1] = 500;
                        break;
                    case 3:
                        rewardStats[1] = 1000;
                        break;
                    case 4:
                        unlockFlags[1] = 1;
                        break;
                    case 5:
                        if (tier == 1) {
                            tier++;
                        }
                        break;
                    case 6:
                        unlockFlags[2] = 1;
                        break;
                    case 7:
                        rewardStats[1] = 4000;
                        break;
                    case 8:
                        rewardStats[1] = 5000;
                        break;
                    case 9:
                        if (tier == 2) {
                            tier++;
                        }
                        break;
                    case 10:
                        unlockFlags[3] = 1;
                        break;
                    case 11:
                        rewardStats[1] = 5000;
                        break;
                    case 12:
                        unlockFlags[4] = 1;
                        break;
                    case 13:
                        rewardStats[1] = 5000;
                        break;
                    default:
                        break;
                }
            }
            taskSlots[type][0] = 0;
            taskSlots[type][1] = 0;
        }
    }

    /**
     * Ids below 67 merge into an existing store entry with no upper limit; other items always get
     * a new entry at level 1. isTaskDone(1) is called for its side effect of filling pendingReward,
     * and its result is dropped. Returns the index the items ended up at.
     */
    public final int addToStorage(Item item, int count) {
        int index;
        // Items below id 67 stack in one entry
        if ((index = indexOfItem(storageItems, item.id)) >= 0 && item.id < 67) {
            storageCounts.setElementAt("" + (Integer.parseInt(storageCounts.elementAt(index).toString()) + count), index);
        } else {
            storageItems.addElement(item);
            storageCounts.addElement("" + count);
            storageGrades.addElement("1");
            index = storageItems.size() - 1;
        }
        isTaskDone(1);
        return index;
    }

    /**
     * Adds count items, taken from world.itemTable by id, or, when fromStorage is true, from the
     * store entry at index id. Stacks hold 9 at most. A full bag (tier + 1 rows) sends field items
     * to the store and leaves store items where they are. When moving from the store, the store
     * entry is reduced or removed. Any exception, such as a missing item, is swallowed and nothing
     * else happens.
     */
    public final void addToInventory(int id, int count, boolean fromStorage) {
        if (Clock.isFrozen()) {
            return;
        }
        try {
            Item item;
            if (!fromStorage) {
                item = (Item) GameCore.instance.world.itemTable.get(Integer.valueOf("" + id));
            } else {
                item = (Item) storageItems.elementAt(id);
            }
            int index;
            if ((index = indexOfItem(inventoryItems, item.id)) >= 0 && item.id < 67) {
                int held;
                // Example of the overflow: held 7 plus 5 makes 12, which is not below 9, so room
                // is 2, the stack becomes 9 and the other 3 go to the store. With held 7 plus 2,
                // room equals count and nothing goes to the store.
                if ((held = Integer.parseInt(inventoryCounts.elementAt(index).toString())) + count < 9) {
                    inventoryCounts.setElementAt("" + (held + count), index);
                } else {
                    // A bag stack holds at most 9; the rest goes to the store
                    GameCore.instance.world.notify = true;
                    GameCore.instance.world.messageType = 42;
                    if (held < 9) {
                        int room = 9 - held;
                        inventoryCounts.setElementAt("9", index);
                        if (room != count) {
                            addToStorage(item, count - room);
                        }
                    } else {
                        addToStorage(item, count);
                    }
                }
            } else {
                // Only a new stack needs a free bag entry; topping up an existing stack never hits
                // this limit.
                if (inventoryItems.size() >= (tier + 1) * GameCore.instance.world.bagRowSize) {
                    if (!fromStorage) {
                        addToStorage(item, count);
                    }
                    GameCore.instance.world.notify = true;
                    GameCore.instance.world.messageType = 19;
                    return;
                }
                inventoryItems.addElement(item);
                inventoryCounts.addElement("" + count);
                if (fromStorage) {
                    // Items taken from the store keep their stored level.
                    inventoryGrades.addElement("" + storageGrades.elementAt(id));
                } else {
                    inventoryGrades.addElement("1");
                }
                inventoryStatus.addElement("0");
            }
            if (fromStorage) {
                int stored;
                // Taking at least the stored amount removes the store entry, which shifts every
                // later store index down by one.
                if ((stored = Integer.parseInt("" + storageCounts.elementAt(id))) <= count) {
                    storageItems.removeElementAt(id);
                    storageCounts.removeElementAt(id);
                    storageGrades.removeElementAt(id);
                } else {
                    storageCounts.setElementAt("" + (stored - count), id);
                }
            }
            isTaskDone(1);
            GameCore.instance.world.refreshBag();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the whole stack at index to the store: ids below 67 merge into a matching store entry,
     * anything else becomes a new entry keeping its level, and the stack is then removed from all
     * four bag lists.
     */
    public final void moveToStorage(int index) {
        Item item = (Item) inventoryItems.elementAt(index);
        boolean merged = false;
        if (item.id < 67) {
            for (int i = 0; i < storageItems.size(); i++) {
                if (((Item) storageItems.elementAt(i)).id == item.id) {
                    storageCounts.setElementAt("" + (Integer.parseInt(storageCounts.elementAt(i).toString())
                            + Integer.parseInt("" + inventoryCounts.elementAt(index))), i);
                    merged = true;
                    break;
                }
            }
        }
        if (!merged) {
            storageItems.addElement(item);
            storageCounts.addElement("" + Integer.parseInt("" + inventoryCounts.elementAt(index)));
            storageGrades.addElement("" + Integer.parseInt("" + inventoryGrades.elementAt(index)));
        }
        inventoryItems.removeElementAt(index);
        inventoryCounts.removeElementAt(index);
        inventoryGrades.removeElementAt(index);
        inventoryStatus.removeElementAt(index);
        GameCore.instance.world.refreshBag();
    }

    /**
     * Returns the count of the first matching stack only, and 0 while the Clock is frozen.
     */
    public final int getInventoryCount(int itemId) {
        if (Clock.isFrozen()) {
            return 0;
        }
        for (int i = 0; i < inventoryItems.size(); i++) {
            if (((Item) inventoryItems.elementAt(i)).id == itemId) {
                return Integer.parseInt("" + inventoryCounts.elementAt(i));
            }
        }
        return 0;
    }

    public final int getStorageCount(int itemId) {
        for (int i = 0; i < storageItems.size(); i++) {
            if (((Item) storageItems.elementAt(i)).id == itemId) {
                return Integer.parseInt("" + storageCounts.elementAt(i));
            }
        }
        return 0;
    }

    /**
     * Applies the effect of itemId (when apply is true) and then takes up to count items from the
     * first matching stack. It returns how many were actually removed, and 0 when the item is not
     * in the bag. Example: a stack of 3 with count 5 removes the whole entry and returns 3.
     */
    public final int consumeItem(int itemId, int count, boolean apply) {
        int index = -1;
        for (int i = 0; i < inventoryItems.size(); i++) {
            if (((Item) inventoryItems.elementAt(i)).id == itemId) {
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
                    // Healing from items 0 to 3 is queued and released gradually by updateStats.
                    hpRegenPending += 100;
                    break;
                case 1:
                    hpRegenPending += 250;
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    break;
                case 2:
                    mpRegenPending += 30;
                    break;
                case 3:
                    mpRegenPending += 70;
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
                    freeStaminaTimer = 400;
                    break;
                case 7:
                    // Buffs add a share of the current value and reset the timer, so repeated uses
                    // stack. Example: attack 200 gains 60, making 260; a second use within 800
                    // ticks adds 78, making 338 with a bonus of 138; on expiry attack drops back
                    // to 200.
                    attackBuff += attackPower * 30 / 100;
                    attackBuffTimer = 800;
                    if (attackBuff > 0) {
                        attackPower += attackPower * 30 / 100;
                    }
                    break;
                case 8:
                    defenseBuff += defense * 20 / 100;
                    defenseBuffTimer = 800;
                    if (defenseBuff > 0) {
                        defense += defense * 20 / 100;
                    }
                    break;
                case 9:
                    critBonus += critChance * 5 / 100;
                    critTimer = 800;
                    if (critBonus > 0) {
                        critChance += critChance * 5 / 100;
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
                    attackPower += 30;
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
        if ((held = Integer.parseInt("" + inventoryCounts.elementAt(index))) > count) {
            inventoryCounts.setElementAt("" + (held - count), index);
            return count;
        }
        inventoryItems.removeElementAt(index);
        inventoryCounts.removeElementAt(index);
        inventoryGrades.removeElementAt(index);
        inventoryStatus.removeElementAt(index);
        GameCore.instance.world.refreshBag();
        return held;
    }

    /**
     * Takes up to count items from the first store entry with itemId, with no effect applied. It
     * returns the number removed, or 0 when the item is not stored; removing the last of them
     * deletes the entry.
     */
    public final int removeFromStorage(int itemId, int count, boolean apply) {
        int index = -1;
        for (int i = 0; i < storageItems.size(); i++) {
            if (((Item) storageItems.elementAt(i)).id == itemId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return 0;
        }
        int stored;
        if ((stored = Integer.parseInt("" + storageCounts.elementAt(index))) > count) {
            storageCounts.setElementAt("" + (stored - count), index);
            return count;
        }
        storageItems.removeElementAt(index);
        storageCounts.removeElementAt(index);
        storageGrades.removeElementAt(index);
        return stored;
    }

    /**
     * Reports whether the quest in a slot has reached its goal. Slots 0 and 2 compare the progress
     * counters or the current mapId against thresholds chosen by quest id. Slot 1 counts an item
     * in bag and store together and, when the target is met, records {count, item id, value} in
     * pendingReward. An empty slot (id 0) is never done.
     */
    public final boolean isTaskDone(int type) {
        boolean done = false;
        switch (type) {
            case 0:
                switch (taskSlots[type][0]) {
                    case 1:
                        if (gunnerKills >= 5) {
                            done = true;
                        }
                        break;
                    case 2:
                        if (mapId == 30) {
                            done = true;
                        }
                        break;
                    case 3:
                        if (flyingKills >= 10) {
                            done = true;
                        }
                        break;
                    case 4:
                        if (monsterKills >= 1) {
                            done = true;
                        }
                        break;
                    case 5:
                        if (gunnerKills >= 20) {
                            done = true;
                        }
                        break;
                    case 6:
                        if (walkerKills >= 6) {
                            done = true;
                        }
                        break;
                    case 7:
                        if (jumperKills >= 10 && combatSceneKills >= 10) {
                            done = true;
                        }
                        break;
                    case 8:
                        if (playSceneKills >= 20) {
                            done = true;
                        }
                        break;
                    case 9:
                        if (shooterKills >= 1) {
                            done = true;
                        }
                        break;
                    case 10:
                        if (gemCount >= 20) {
                            done = true;
                        }
                        break;
                    case 11:
                        if (mapId == 54) {
                            done = true;
                        }
                        break;
                    case 12:
                        if (gemCount >= 15 && flyingKills >= 15) {
                            done = true;
                        }
                        break;
                    case 13:
                        if (ringCount >= 20) {
                            done = true;
                        }
                        break;
                    case 14:
                        if (flying2Kills >= 1) {
                            done = true;
                        }
                        break;
                    case 15:
                        if (gunnerKills >= 20) {
                            done = true;
                        }
                        break;
                    case 16:
                        if (mapId == 56) {
                            done = true;
                        }
                        break;
                    case 17:
                        if (jumperKills >= 30) {
                            done = true;
                        }
                        break;
                    case 18:
                        if (ringCount >= 10 && combatSceneKills >= 10) {
                            done = true;
                        }
                        break;
                    case 19:
                        if (shooterKills >= 1) {
                            done = true;
                        }
                        break;
                    case 20:
                        if (gemCount >= 20) {
                            done = true;
                        }
                        break;
                    case 21:
                        if (mapId == 55) {
                            done = true;
                        }
                        break;
                    case 22:
                        if (ringCount >= 25) {
                            done = true;
                        }
                        break;
                    case 23:
                        if (jumperKills >= 15 && flyingKills >= 15) {
                            done = true;
                        }
                        break;
                    case 24:
                        if (flying2Kills >= 1) {
                            done = true;
                        }
                        break;
                    case 25:
                        if (flyingKills >= 50) {
                            done = true;
                        }
                        break;
                    case 26:
                        if (combatSceneKills >= 30) {
                            done = true;
                        }
                        break;
                    case 27:
                        if (mapId == 56) {
                            done = true;
                        }
                        break;
                    case 28:
                        if (monsterKills >= 1) {
                            done = true;
                        }
                        break;
                    case 29:
                        if (tokenCount >= 1) {
                            done = true;
                        }
                        break;
                    case 30:
                        if (combatSceneKills >= 30) {
                            done = true;
                        }
                        break;
                    case 31:
                        if (mapId == 57) {
                            done = true;
                        }
                        break;
                    case 32:
                        if (flyingKills >= 30) {
                            done = true;
                        }
                        break;
                    case 33:
                        if (ringCount >= 15 && gemCount >= 10) {
                            done = true;
                        }
                        break;
                    case 34:
                        if (flying2Kills >= 1) {
                            done = true;
                        }
                        break;
                    case 35:
                        if (tokenCount >= 1) {
                            done = true;
                        }
                        break;
                    case 36:
                        if (bossKills >= 1) {
                            done = true;
                        }
                        break;
                    case 37:
                        if (flying2Kills >= 2) {
                            done = true;
                        }
                        break;
                    case 38:
                        if (bossKills >= 1) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (taskSlots[type][0]) {
                    case 1:
                        // Slot-1 targets count items held anywhere, so items moved to the store
                        // still count.
                        if (getInventoryCount(19) + getStorageCount(19) >= 10) {
                            done = true;
                            pendingReward[0] = 10;
                            pendingReward[1] = 19;
                            pendingReward[2] = 100;
                        }
                        break;
                    case 2:
                        if (getInventoryCount(23) + getStorageCount(23) >= 1) {
                            done = true;
                            pendingReward[0] = 1;
                            pendingReward[1] = 23;
                            pendingReward[2] = 300;
                        }
                        break;
                    case 3:
                        if (getInventoryCount(29) + getStorageCount(29) >= 20) {
                            done = true;
                            pendingReward[0] = 20;
                            pendingReward[1] = 29;
                            pendingReward[2] = 500;
                        }
                        break;
                    case 4:
                        if (getInventoryCount(33) + getStorageCount(33) >= 40) {
                            done = true;
                            pendingReward[0] = 40;
                            pendingReward[1] = 33;
                            pendingReward[2] = 1000;
                        }
                        break;
                    case 5:
                        if (getInventoryCount(35) + getStorageCount(35) >= 1) {
                            done = true;
                            pendingReward[0] = 1;
                            pendingReward[1] = 35;
                            pendingReward[2] = 1200;
                        }
                        break;
                    case 6:
                        if (getInventoryCount(51) + getStorageCount(51) >= 3) {
                            done = true;
                            pendingReward[0] = 3;
                            pendingReward[1] = 51;
                            pendingReward[2] = 1800;
                        }
                        break;
                    case 7:
                        if (getInventoryCount(52) + getStorageCount(52) >= 2) {
                            done = true;
                            pendingReward[0] = 2;
                            pendingReward[1] = 52;
                            pendingReward[2] = 2100;
                        }
                        break;
                    case 8:
                        if (getInventoryCount(40) + getStorageCount(40) >= 50) {
                            done = true;
                            pendingReward[0] = 50;
                            pendingReward[1] = 40;
                            pendingReward[2] = 3000;
                        }
                        break;
                    case 9:
                        if (getInventoryCount(42) + getStorageCount(42) >= 5) {
                            done = true;
                            pendingReward[0] = 5;
                            pendingReward[1] = 42;
                            pendingReward[2] = 3500;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (taskSlots[type][0]) {
                    case 1:
                        if (gunnerKills >= 5) {
                            done = true;
                        }
                        break;
                    case 2:
                        if (flyingKills >= 10) {
                            done = true;
                        }
                        break;
                    case 3:
                        if (monsterKills >= 1) {
                            done = true;
                        }
                        break;
                    case 4:
                        if (flyingKills >= 30) {
                            done = true;
                        }
                        break;
                    case 5:
                        if (shooterKills >= 1) {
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
                        if (gemCount >= 50) {
                            done = true;
                            GameCore.instance.world.notify = true;
                            GameCore.instance.world.dialogTexts[36] = "已学会新技能:火焰大地！";
                            GameCore.instance.world.messageType = 36;
                        }
                        break;
                    case 8:
                        if (ringCount >= 20) {
                            done = true;
                        }
                        break;
                    case 9:
                        if (flying2Kills >= 1) {
                            done = true;
                        }
                        break;
                    case 10:
                        if (!GameCore.instance.world.questActive && hp == maxHp) {
                            done = true;
                        }
                        break;
                    case 11:
                        if (shooterKills >= 4) {
                            GameCore.instance.world.notify = true;
                            GameCore.instance.world.dialogTexts[36] = "已学会新技能:诀别斩！";
                            GameCore.instance.world.messageType = 36;
                            done = true;
                        }
                        break;
                    case 12:
                        if (flying2Kills >= 1) {
                            done = true;
                        }
                        break;
                    case 13:
                        if (flying2Kills >= 2) {
                            done = true;
                        }
                        break;
                    case 14:
                        if (tokenCount >= 1) {
                            done = true;
                        }
                        break;
                    case 15:
                        if (bossKills >= 1) {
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
    public final void updateQuest(int type) {
        quest:
        switch (type) {
            case 0:
                switch (taskSlots[type][0]) {
                    case 8:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(10, 0, 0);
                            playSceneKills = 0;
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
                            ringCount = 0;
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
                            ringCount = 0;
                            combatSceneKills = 0;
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
                            jumperKills = 0;
                            flyingKills = 0;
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
                            flyingKills = 0;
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
                            monsterKills = 0;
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
                            ringCount = 0;
                            gemCount = 0;
                            return;
                        }
                        break;
                    default:
                        GameCore.instance.world.questActive = false;
                        return;
                }
                break;
            case 2:
                switch (taskSlots[type][0]) {
                    case 4:
                        if (!GameCore.instance.world.questActive) {
                            GameCore.instance.world.questActive = true;
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                        }
                        if (GameCore.instance.world.enemyCount <= 0 && GameCore.instance.world.eliteCount <= 0 && GameCore.instance.world.bossCount <= 0) {
                            GameCore.instance.world.spawnEnemies(3, 0, 0);
                            flyingKills = 0;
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
                        // hp falls through to clearing questActive below, which isTaskDone reads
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
                            gemCount = 0;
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
