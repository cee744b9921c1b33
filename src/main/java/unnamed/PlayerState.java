/*
 * Holds the hero's stats, position, inventory, quest slots and sprite set, and runs the hero's
 * per-frame logic. Input arrives through onKey, which only records intent in state, the move
 * fields and timing fields. updateState and update then turn that intent into animation sequences,
 * stamina, regeneration, buff and status timers. render draws the hero with the sword, aura, fire,
 * ice and slash effects, and also advances several of them. Inventory and storage are parallel
 * Vectors of UnitEntry objects and String counts, and the quest slots in taskSlots drive
 * isTaskDone, completeTask and updateQuest, which report through fields on GameHost.instance.game.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is a plain member updated in place. The numeric codes stored in state, direction,
 * floorType and taskSlots are compared directly throughout the methods below, so a new code
 * has to be handled in onKey, updateState, update and render alike.
 */
public final class PlayerState {

    // ===================== 角色属性 =====================

    public int originX;
    public int originY;

    // 移动速度
    public int moveX;
    /**
     * Velocity pair with moveX. No method here adds moveX or moveY to posX or posY; they are only
     * set. Walking ramps moveX by 1 per update up to 8 either way, and dashes set it to 10 either
     * way.
     */
    public int moveY;

    // 坐标
    public int posX = 100;
    /**
     * Together with posX, this is the hero's logical position. render adds the camera offsets when
     * drawing the hero and sword, but places the fire, aura, ice and slash effects from posX and
     * posY without them.
     */
    public int posY = 256;

    public int rank = 1;

    // 背包扩展等级，决定背包容量
    public int tier = 1;

    public int weaponType = 0;

    // 攻击力
    public int attackPower = 3000;
    /**
     * Bonus that the last attack item (id 7) added to attackPower; update subtracts it again when
     * attackBuffTimer reaches zero. Example: attackPower 20 gains 20*30/100 = 6, so attack is 26
     * for 800 updates and then 20 again.
     */
    public int attackBuff;

    // 防御力
    public int defense = 10;
    /**
     * Same pattern for item 8 at 20 percent: defense 10 gains 10*20/100 = 2 for 800 updates.
     * Because of integer division, a defense below 5 gains nothing.
     */
    public int defenseBuff;

    public int maxSlots = 5;

    // 暴击率（上限100）
    public int critChance = 0;
    private int critTimer;   // 暴击buff倒计时
    /**
     * Item 9 computes this as 5 percent of the current critChance. With the starting critChance of
     * 0 the bonus is 0, and critChance has to reach 20 before the item adds even 1.
     */
    private int critBonus;   // buff增加的暴击率

    // 金币
    public int money = 0;

    // 生命值 & 法力值 & 体力
    public int hp = 700;
    public int mp = 100;
    /**
     * Healing queued by potions. update pays it out over many calls rather than at once; the
     * schedule is described at the regeneration step there.
     */
    private int hpRegenPending;  // 生命恢复待处理值
    private int mpRegenPending;  // 法力恢复待处理值
    /**
     * Spent by walking, dashes and some animation endings, and refilled by recoverStamina.
     * Reaching 0 forces state 6, or, from state 7, sets exhaustedFall.
     */
    public int stamina = 100;

    // 生命上限 & 法力上限 & 体力上限
    public int maxHp = 700;
    public int maxMp = 100;
    /**
     * Items 4, 5, 11 and 16 raise this up to a cap of 300. The late-game decay in update lowers it
     * in steps of 50, but never below 50.
     */
    public int maxStamina = 100;

    public int huntPoints;

    public int[] rankCosts = new int[] {
        0, 30, 80, 120, 150, 180, 200, 300, 400, 500, 600
    };
    public int experience;

    public int[] equippedItems = {0, 0, 0, 0};

    // 体力消耗值
    private static int[] staminaCosts = {1, 5, 30, 40, 80};

    // 朝向（2=左, 3=右）
    public int direction = 3;

    // 动作状态（0=上移, 1=下移, 2=左移, 3=右移, 5=待机, 8=连击等）
    public byte state = 5;

    // 是否处于战斗姿态
    public boolean battleStance = false;

    // 技能槽位（3个快捷栏）
    public int[] skillSlots = new int[3];

    // 当前选中的技能槽（0,1,2 对应按键 *, 0, #）
    public int selectedSkill;

    // 解锁标志（1=已解锁）
    public int[] unlockFlags = {1, 0, 0, 0, 0};

    // 收集任务需求: [数量, 物品编号, 奖励]
    public int[] pendingReward = new int[3];
    /**
     * Only the values 0, 1 and 3 are tested. With 1, the down key is ignored outside battle
     * stance. With 3, down leaves the stance and render shows markerBelow. With 0, state 1
     * accelerates moveY instead of moving at a constant 2, and a key release does not reset the
     * state.
     */
    public int floorType;

    /**
     * When this equals 2, the up key in battle stance drops the stance and is replayed as a
     * walking key, and render draws markerAbove above the hero.
     */
    public int ceilingType;

    public int mapX;

    public int mapY;

    /**
     * isTaskDone compares this for exact equality (30, 54, 55, 56, 57) in type-0 quests; this class
     * never writes it.
     */
    public int mapId;

    public int mapDir;

    // 任务数据 [类型][0=任务编号, 1=状态(1进行中/2完成)]
    public int[][] taskSlots = new int[3][2];

    /**
     * Indexed by huntRow and incremented each time a type-0 quest completes. init
     * restores it to one in slot 0 and zero elsewhere.
     */
    public int[] huntsOpened = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Flags set to 1 at index questId - 1 when a type-2 quest completes, so quest ids from 1 to 15
     * fit.
     */
    public int[] recipeKnown = new int[15];

    public int huntRow;

    // ===================== 任务进度计数 =====================
    public int gunnerKills;
    /**
     * These counters, together with gunnerKills, are read here only by isTaskDone. updateQuest
     * zeroes the ones a paid quest consumed, and resetCounters zeroes all of them.
     */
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

    // ===================== 动画标志 =====================
    public boolean hasPet = false;

    // ===================== 物品Vector =====================
    public Vector inventoryItems;
    /**
     * Parallel to inventoryItems: index i in inventoryCounts, inventoryGrades and inventoryStatus
     * describes the UnitEntry at index i. Every value is stored as a String and parsed on each
     * use. Any insertion or removal has to touch all four Vectors at the same index, or the
     * entries shift out of line.
     */
    public Vector inventoryCounts;
    public Vector inventoryGrades;
    public Vector inventoryStatus;
    /**
     * Storage uses the same layout with three Vectors (items, counts, grades) and no status
     * column.
     */
    public Vector storageItems;
    public Vector storageCounts;
    public Vector storageGrades;

    // ===================== 精灵动画 =====================
    public Sprite currentSprite;     // 当前显示的精灵
    private Sprite normalSprite;     // 普通形态主角精灵
    /**
     * Created only by loadBattleSprites and cleared by releaseBattleSprites. refreshSprite with
     * battleStance set assigns it to currentSprite, so loadBattleSprites has to run before the hero
     * enters battle stance.
     */
    private Sprite battleSprite;     // 战斗形态主角精灵
    private Sprite swordSprite;      // 剑精灵
    private Sprite swordAuraSprite;  // 剑气精灵（主）
    /**
     * Both copies are built from swordAuraSprite in init. They are drawn at auraOffsetB and
     * auraOffsetC, trailing the main aura by 100 and 300 pixels.
     */
    private Sprite auraSprite2;      // 剑气精灵（副本）
    private Sprite auraSprite3;      // 剑气精灵（副本）
    private Sprite slashGlowSprite;  // 刀光精灵
    /**
     * The six fire sprites are created lazily when skill 3 or 5 runs, and update releases them as
     * soon as no fireStage flag is set. Code that touches them has to check fireBaseSprite or a
     * stage flag first.
     */
    public Sprite fireBaseSprite;    // 火焰精灵A
    public Sprite fireSpriteB;       // 火焰精灵B
    public Sprite fireSpriteC;       // 火焰精灵C
    public Sprite fireSpriteD;       // 火焰精灵D
    public Sprite fireSpriteE;       // 火焰精灵E
    public Sprite fireSpriteF;       // 火焰精灵F
    /**
     * Created together with groundEffectSprite only inside the skill 5 setup branch. render checks
     * both for null before drawing ice.
     */
    private Sprite iceSprite;        // 冰锥精灵

    // 地面效果精灵
    private Sprite groundEffectSprite;

    // ===================== 特殊状态 =====================
    private int stunTimer = 40;      // 体力恢复前的等待计时
    /**
     * Set to 400 by item 6 and counted down once per update. While it is positive, drainStamina
     * and takeStaminaDamage do nothing.
     */
    private int freeStaminaTimer;    // 体力免消耗计时
    /**
     * Counts updates once game.state passes 24; see the decay step in update.
     */
    private int staminaDecayTimer;   // 后期体力上限衰减计时
    /**
     * Set when stamina runs out in state 7. It blocks all keys in onKey, makes setAction chain
     * sequence 7 into 8, and makes state 1 fall with increasing moveY. No method in this class
     * clears it.
     */
    public boolean exhaustedFall;
    /**
     * Clock time when left or right was first pressed in battle stance, and 0 after a release.
     * update compares it with the clock to turn a hold longer than 100 ms into walking.
     */
    private long holdStartTime;      // 方向键按下时间
    private int holdAction;          // 按住的方向键动作
    /**
     * Once set, the left-key dash in battle stance is refused. It is set by a left dash only while
     * game.state is below 16, and nothing in this class clears it.
     */
    public boolean leftDashUsed;

    /**
     * Double-tap timer for dashes. 0 means idle, 1 marks a first press, and a release replaces any
     * positive value with the clock time. A second press within 500 ms of that release starts a
     * dash, and the dash's stamina charge sets the timer back to 0.
     */
    private long dashTapTime;        // 双击判定时间

    // ===================== 动画控制 =====================
    public boolean resetPose;
    /**
     * Position in knockbackSequences during knockback (state 13); reset to 0 when knockback ends.
     */
    private int knockbackStep;       // 被击退动画帧索引
    /**
     * Sequence to show at each knockback step: four steps each of sequences 2, 3 and 4. The first
     * eight steps also push the hero 8 pixels per step against the facing direction.
     */
    private int[] knockbackSequences = {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
    /**
     * MP cost indexed by the skill id held in skillSlots, not by slot number. Id 0 is free, and
     * ids 1 to 5 cost 25, 30, 40, 60 and 80.
     */
    private int[] skillCosts = {0, 25, 30, 40, 60, 80};
    /**
     * Chooses the combo animation as comboStep + 1, so steps 0 to 3 play sequences 1 to 4.
     */
    private int comboStep;           // 连击步骤(0-3)
    /**
     * Clock time when the last combo hit finished with the key released, or 0 when no window is
     * open. An attack press within 500 ms of it continues the chain.
     */
    private long comboTime;          // 连击时间
    /**
     * False while the attack key is held in battle stance, and true after its release. updateState
     * uses it to choose between chaining straight into the next hit and opening the 500 ms window.
     */
    private boolean attackReleased;  // 攻击键已松开
    /**
     * Set when knockback forces the hero out of battle stance; the next idle update turns
     * battleStance back on and clears it.
     */
    public boolean restoreStance;      // 恢复战斗姿态
    public boolean paused;

    // ===================== 攻击动画 =====================
    private boolean sweepActive;     // 剑气是否激活
    /**
     * One row per ice shard: x offset from posX, current screen y, and a phase counter (0 falling,
     * 1 to 8 showing the ground effect, 9 finished). The fourth column is not read here. The rows
     * are rebuilt only when skill 5 has to load its sprites.
     */
    private int[][] iceShards = {{0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0}};  // 冰锥位置
    private int trailLag = 8;
    /**
     * One-shot flag consumed by renderOverlay, which paints the full 240x320 screen white once and
     * clears the flag.
     */
    public boolean needsClear;       // 需要白屏闪烁
    /**
     * Counts extra aura waves for skill 4. The values 0 and 1 replay sequence 9, so three waves
     * run before the hero returns to idle.
     */
    private int auraRepeats;         // 剑气重复次数

    // 剑气移动偏移
    public int auraOffsetA = -100;
    /**
     * Screen x of the three aura sprites when facing right. update adds 20 to each per sweep
     * frame, and the sweep ends once auraOffsetC passes 290, which from -400 takes 35 updates.
     */
    public int auraOffsetB = -200;
    public int auraOffsetC = -400;

    // 火焰阶段标志
    private boolean fireStage1, fireStage2, fireStage3, fireStage4, fireStage5, fireStage6;

    // 刀光特效是否激活
    public boolean slashActive;

    // 任务奖励数值
    public int[] rewardStats = {300, 600, 20};

    // 奖励物品编号与数量
    public int[] dropIds = {0, 1, 2, 3, 4, 5, -1, -1, -1, -1};
    /**
     * Parallel to dropIds: dropCounts[i] is the amount of item dropIds[i]. completeTask packs
     * drops from index 0, and -1 marks an unused slot.
     */
    public int[] dropCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    private int dropCount;          // 奖励物品数量
    /**
     * Used only for the drop rolls in completeTask.
     */
    private Random random;          // 随机数生成器

    // ===================== Buff/状态标志 =====================
    private int defenseBuffTimer;   // 防御buff计时
    private int attackBuffTimer;    // 攻击buff计时
    /**
     * Counts updates while poison (statusActive[0]) is on; see the poison step in update.
     */
    private int poisonTick;         // 中毒计时

    // 状态名称 & 激活标志 & 计时器
    private String[] statusNames = { "中毒状态", "麻痹状态", "混乱状态", "沉睡状态", "封技状态" };
    /**
     * One flag per entry of statusNames. Index 0 drains HP, indexes 1 and 3 block keys in onKey (3
     * also empties stamina on any press), index 4 blocks skills, and the expiry of index 2 replays
     * a key release. resetStatus keeps at most one flag active.
     */
    public int[] statusActive = {0, 0, 0, 0, 0};
    /**
     * Countdown per status, started at 300 updates by resetStatus. Reaching 0 clears the matching
     * flag and posts a message.
     */
    private int[] statusTimers = {0, 0, 0, 0, 0};

    // 状态显示图片
    private Image[] stateImages;
    /**
     * Vertical bob in pixels for the status icon, stepped one entry per render call. The icon dips
     * 2 pixels and comes back over eight calls.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    private int bobIndex;

    /**
     * The Random has to exist before completeTask runs. init both loads sprites and resets
     * stats, so a new PlayerState already carries the reset values, for example attackPower 20
     * rather than its 3000 initializer.
     */
    public PlayerState() {
        random = new Random();
        init();
    }

    // ===================== 精灵加载 =====================
    public final void init() {
        // Everything in this block stops at the first exception, which is only printed. Any resets
        // that come after the failing step are then skipped.
        try {
            // 初始化物品列表
            inventoryItems = new Vector();
            // New empty Vectors discard the whole inventory and storage, so calling init
            // again leaves the hero empty-handed.
            inventoryCounts = new Vector();
            inventoryGrades = new Vector();
            inventoryStatus = new Vector();
            storageItems = new Vector();
            storageCounts = new Vector();
            storageGrades = new Vector();

            // 加载精灵文件
            normalSprite = new Sprite("/spx/zhujiao.sprite", "/spx/zhujiao.png");
            // The hero starts on the normal sprite; the battle sprite is not loaded here.
            currentSprite = normalSprite;
            swordSprite = new Sprite("/spx/jian.sprite", "/spx/jian.png");
            swordAuraSprite = new Sprite("/spx/jianqi.sprite", "/spx/jianqi.png");
            // The two trailing aura sprites are built from swordAuraSprite with Sprite's copying
            // constructor. setFacing and onKey then face all three together.
            auraSprite2 = new Sprite(swordAuraSprite);
            auraSprite3 = new Sprite(swordAuraSprite);

            // 重置任务/物品数据
            taskSlots = new int[3][2];
            // Quest and skill data are rebuilt as well: no quest slots are taken, only
            // unlockFlags[0] is set, and every skill slot is empty. The skill keys therefore do
            // nothing until skillSlots is filled.
            huntsOpened = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            pendingReward = new int[] {0, 0, 0};
            recipeKnown = new int[15];
            huntRow = 0;
            skillSlots = new int[3];
            unlockFlags = new int[] {1, 0, 0, 0, 0};

            // 重置属性到初始值
            hp = maxHp;
            // hp and mp refill to their current caps, and attack drops to 20 whatever it was
            // before.
            mp = maxMp;
            rank = 1;
            attackPower = 20;
            defense = 10;
            hasPet = false;

            // game may not exist yet during the first construction, hence the null check before
            // its selection is reset.
            if (GameHost.instance.game != null) {
                GameHost.instance.game.quickItemIndex = 0;
            }

            // resetStatus(-1) clears every status without setting a new one.
            resetStatus(-1);
        } catch (Exception e) {
            System.out.println("player loadImage Err");
        }
    }

    // 重置所有计数器
    public final void resetCounters() {
        // Zeroes every quest counter at once, so any type-0 or type-2 quest in progress that
        // counts them loses its progress.
        gunnerKills = flyingKills = monsterKills = walkerKills = 0;
        jumperKills = combatSceneKills = playSceneKills = gemCount = ringCount = 0;
        flying2Kills = shooterKills = bossKills = tokenCount = 0;
    }

    // 加载战斗专用精灵
    public final void loadBattleSprites() {
        // Loads the stance sprite and the slash glow together. releaseBattleSprites frees them as a
        // pair, deciding only on whether battleSprite is present.
        battleSprite = new Sprite("/spx/zhujiaozhandou.sprite", "/spx/zhujiaozhandou.png");
        slashGlowSprite = new Sprite("/spx/daoguang.sprite", "/spx/daoguang.png");
    }

    // ===================== 体力系统 =====================
    private void recoverStamina() {
        // The stun countdown has to run out before any stamina returns. After exhaustion stunTimer
        // is 40, so 40 calls pass with no change, and then stamina rises by 3 per call. Going from
        // 0 to 100 takes 34 more calls, the last one clamped from 102.
        if (stunTimer > 0) {
            stunTimer--;
            return;
        }

        if (stamina < maxStamina) {
            stamina += 3;  // 每帧回复3体力
            if (stamina > maxStamina) {
                stamina = maxStamina;
            }
            // Only reaching the exact cap returns the hero to idle state 5; this is how exhausted
            // state 6 ends.
            if (stamina == maxStamina) {
                state = 5;  // 满体力恢复待机
            }
        }
    }

    private void drainStamina(int delta) {
        // Each call takes staminaCosts[0], which is 1, unless freeStaminaTimer is running. update
        // calls this once per update while the hero walks left or right outside battle stance.
        if (freeStaminaTimer > 0) return;

        if (stamina > 0) {
            stamina -= staminaCosts[0];  // 每次消耗1体力
            if (stamina < 0) stamina = 0;
            // Exhaustion switches to state 6 and restarts the 40-call stun, except in state 7,
            // which keeps its state.
            if (stamina == 0 && state != 7) {
                state = 6;      // 体力耗尽
                stunTimer = 40;
            }
        }
    }

    /**
     * Flat stamina charge used by stance dashes (30) and by the end of sequence 7 (10). Stamina
     * clamps at 0 instead of going negative.
     */
    public final void takeStaminaDamage(int damage) {
        if (freeStaminaTimer > 0) return;

        stamina -= damage;
        if (stamina < 0) stamina = 0;

        // At zero, state 7 becomes exhaustedFall with state 1, while every other state goes to
        // exhausted state 6 with a fresh stun.
        if (stamina == 0) {
            if (state == 7) {
                exhaustedFall = true;
                state = 1;
            } else if (state != 7) {
                state = 6;      // 体力耗尽
                stunTimer = 40;
            }
        }
    }

    // ===================== 生命系统 =====================
    public final void takeDamage(int damage) {
        // 状态10下伤害需超过防御力才生效
        if (state == 10) {
            // In state 10 a hit is ignored unless it exceeds defense, and a hit that gets through
            // removes only the damage above defense. With defense 10, damage 8 does nothing and
            // damage 15 costs 5 HP.
            if (damage - defense > 0) {
                hp -= damage - defense;
            }
        } else {
            hp -= damage;
        }

        // HP never goes below 0 through this method. States 11 and 13 test hp <= 0 to move on to
        // death state 12.
        if (hp < 0) {
            hp = 0;
        }
    }

    // ===================== 精灵刷新 =====================
    public final void refreshSprite() {
        // The newly chosen sprite carries its own sequence and transform settings, so setFacing is
        // run again to apply the current direction's transform and start on sequence 0.
        if (battleStance) {
            currentSprite = battleSprite;
            setFacing(direction);
        } else {
            currentSprite = normalSprite;
            setFacing(direction);
        }
    }

    // 设置动作序列
    public final void setAction(int action) {
        // Only a change of sequence does anything, so calling this every update with the same
        // action does not restart the animation. game.petSprite gets sequence 1 while the hero
        // walks outside stance or dashes inside it, and sequence 0 otherwise.
        if (currentSprite.getSequence() != action) {
            currentSprite.setSequence(action);

            if ((action == 1 && !battleStance) || ((action == 6 || action == 7) && battleStance)) {
                GameHost.instance.game.petSprite.setSequence(1);
            } else {
                GameHost.instance.game.petSprite.setSequence(0);
            }

            // While exhaustedFall is set, landing on sequence 7 redirects at once to 8 through a
            // recursive call. The recursion stops because 8 is a different sequence and is not 7.
            if (exhaustedFall && currentSprite.getSequence() == 7) {
                setAction(8);
            }
        }
    }

    // ===================== 按键处理 =====================
    public final void onKey(int keyCode) {
        // 特殊状态下不能操作
        if (GameHost.instance.game.state == 19) return;
        // Along with the game.state 19 check above, status 1 swallows every key, and status 3
        // swallows every key while also setting stamina to 0 on each press.
        if (statusActive[3] == 1 || statusActive[1] == 1) {
            // 沉睡状态下按键会清空体力
            if (statusActive[3] == 1) {
                stamina = 0;
            }
            return;
        }

        // No input is taken while exhaustedFall is set, during a skill (state 9), or while
        // exhausted with no stamina left.
        if (exhaustedFall || state == 9 || (state == 6 && stamina <= 0)) return;

        // Key codes are handled in pairs: each negative code shares a case with the digit key
        // beside it (KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and KEY_NUM5). The code 1000 is
        // handled as the release event.
        if (!battleStance) {
            // 非战斗姿态按键处理
            switch (keyCode) {
                // The # key does nothing outside battle stance.
                case Canvas.KEY_POUND:
                    return;

                case -1:
                case Canvas.KEY_NUM2: { // 上方向键
                    // State 0 becomes a constant upward moveY of -2 in update.
                    state = 0;
                    return;
                }

                case -2:
                case Canvas.KEY_NUM8: { // 下方向键
                    // With floorType 1 the down key is ignored outside stance.
                    if (floorType != 1) {
                        state = 1;
                    }
                    return;
                }

                case -3:
                case Canvas.KEY_NUM4: { // 左方向键
                    // A turn is refused while already walking that way or while the hero shows
                    // sequence 7 or 8. Otherwise the loop selects every sequence index of the
                    // hero, sword and aura sprites in turn and sets transform 2, which is the
                    // transform setFacing uses for direction 2.
                    if (state != 2 && currentSprite.getSequence() != 7 && currentSprite.getSequence() != 8) {
                        state = 2;
                        direction = 2;
                        // 切换所有精灵到左方向
                        for (int i = 0; i < currentSprite.getSequenceCount(); i++) {
                            currentSprite.setSequence(i);
                            currentSprite.setTransform(2);
                            // The sword is driven only for indexes below its count minus one, and
                            // the aura copies only below the aura's own count. Sprites with fewer
                            // sequences are therefore never selected past their range, and the
                            // sword is put back on sequence 0 on every pass.
                            if (i < swordSprite.getSequenceCount() - 1) {
                                swordSprite.setSequence(i);
                                swordSprite.setTransform(2);
                            }
                            swordSprite.setSequence(0);
                            if (i < swordAuraSprite.getSequenceCount()) {
                                swordAuraSprite.setSequence(i);
                                swordAuraSprite.setTransform(2);
                                auraSprite2.setSequence(i);
                                auraSprite2.setTransform(2);
                                auraSprite3.setSequence(i);
                                auraSprite3.setTransform(2);
                            }
                        }
                        // After the loop the hero sits on its last sequence index, so unless it
                        // has only one sequence, setAction(1) sees a change. That starts the walk
                        // sequence along with game.petSprite's walking sequence.
                        setAction(1);
                    }
                    return;
                }

                case -4:
                case Canvas.KEY_NUM6: { // 右方向键
                    // Mirror of the left case, using transform 0 and direction 3.
                    if (state != 3 && currentSprite.getSequence() != 7 && currentSprite.getSequence() != 8) {
                        state = 3;
                        direction = 3;
                        // 切换所有精灵到右方向
                        for (int i = 0; i < currentSprite.getSequenceCount(); i++) {
                            currentSprite.setSequence(i);
                            currentSprite.setTransform(0);
                            if (i < swordSprite.getSequenceCount() - 1) {
                                swordSprite.setSequence(i);
                                swordSprite.setTransform(0);
                            }
                            swordSprite.setSequence(0);
                            if (i < swordAuraSprite.getSequenceCount()) {
                                swordAuraSprite.setSequence(i);
                                swordAuraSprite.setTransform(0);
                                auraSprite2.setSequence(i);
                                auraSprite2.setTransform(0);
                                auraSprite3.setSequence(i);
                                auraSprite3.setTransform(0);
                            }
                        }
                        setAction(1);
                    }
                    return;
                }

                case -5:
                case Canvas.KEY_NUM5: { // 攻击键：进入战斗姿态
                    // While sequence 7 or 8 is showing, the attack key is dropped: the break
                    // leaves the switch and the method ends.
                    if (currentSprite.getSequence() == 7 || currentSprite.getSequence() == 8) break;

                    // Entering stance stops movement and plays sequence 10. updateState sets
                    // battleStance only when that sequence reaches its last frame, so the switch to
                    // the battle sprite waits for that animation to finish.
                    moveX = 0;
                    moveY = 0;
                    setAction(10);
                    state = 5;
                    return;
                }

                case 1000: { // 释放
                    // A release ends any hold timing and returns to idle, except from exhausted
                    // (6), fallen (11) or knocked-back (13) states. When returnScreen is 1 the first
                    // check already idles. Otherwise floorType 0 keeps the current state, so a
                    // state 1 fall carries on after the release.
                    holdStartTime = 0;
                    if (GameHost.instance.returnScreen == 1 && state != 6 && state != 11 && state != 13) {
                        state = 5;
                    }
                    if (state == 6 || state == 11 || state == 13 || floorType == 0) break;
                    state = 5;
                    break;
                }
            }
        } else {
            // 战斗姿态按键处理
            switch (keyCode) {
                case -5:
                case Canvas.KEY_NUM5: { // 攻击键
                    // game.state 14 disables the attack key, as it does the right dash and the
                    // skill keys below. A press during a dash (state 2 or 3) is also dropped.
                    if (GameHost.instance.game.state == 14) break;
                    if (state == 2 || state == 3) break;

                    // A press marks the key as held (attackReleased false) and puts the hero into
                    // combo state 8.
                    attackReleased = false;
                    state = 8;
                    // 连击判定
                    if (comboTime != 0) {
                        // Chain rule: a press within 500 ms of the stamped comboTime advances
                        // comboStep, but a press at step 3 wraps to 0, and a late press also
                        // restarts at 0. Example: if step 1 finished and was released at time t, a
                        // press at t+300 gives step 2 and a press at t+700 gives step 0.
                        if (GameCanvas.time() - comboTime < 500) {
                            if (comboStep < 3) {
                                comboStep++;
                                comboTime = 0;
                                break;
                            }
                            comboStep = 0;
                            comboTime = 0;
                            break;
                        }
                        comboStep = 0;
                        comboTime = 0;
                    }
                    break;
                }

                case -4:
                case Canvas.KEY_NUM6: { // 右方向键
                    if (GameHost.instance.game.state == 14) break;

                    // The first press starts the hold timer that update reads. Repeated key events
                    // while held do not restart it, because it is set only while 0.
                    if (holdStartTime == 0) {
                        holdAction = 3;
                        holdStartTime = GameCanvas.time();
                    }

                    // First tap: arm the double-tap detector with the marker 1 and do nothing
                    // else. The release handler turns the 1 into a timestamp.
                    if (dashTapTime == 0) {
                        dashTapTime = 1;
                        break;
                    }

                    // Second tap: the right dash starts only within 500 ms of the previous
                    // release. Every release refreshes the timestamp while the detector is armed,
                    // so a late tap simply counts as a new first tap.
                    if (GameCanvas.time() - dashTapTime > 500) break;
                    state = 3;
                    break;
                }

                case -3:
                case Canvas.KEY_NUM4: { // 左方向键
                    // For the left key, game.state 14 guards only the hold timer; the dash itself
                    // is gated by leftDashUsed and the same 500 ms double-tap rule.
                    if (GameHost.instance.game.state != 14 && holdStartTime == 0) {
                        holdAction = 2;
                        holdStartTime = GameCanvas.time();
                    }

                    if (leftDashUsed) break;

                    if (dashTapTime == 0) {
                        dashTapTime = 1;
                        break;
                    }

                    if (GameCanvas.time() - dashTapTime > 500) break;

                    // A left dash taken below game.state 16 sets leftDashUsed, after which this key
                    // refuses further dashes.
                    state = 2;
                    if (GameHost.instance.game.state >= 16) break;
                    leftDashUsed = true;
                    break;
                }

                case Canvas.KEY_STAR: { // * - 技能0
                    // A skill key needs an occupied slot, idle state 5 and a game.state other than
                    // 14. The key checks MP, records selectedSkill, sets game.mode to 0 and
                    // pays the cost; it does not enter state 9 itself. Example: mp 100 with skill
                    // 4 in slot 0 leaves mp at 40.
                    if (GameHost.instance.game.state == 14 || state != 5 || skillSlots[0] == 0) break;

                    // Status 4 blocks skills with a message instead of a dialog, and no MP is
                    // spent.
                    if (statusActive[4] == 1) {
                        GameHost.instance.game.showMessage = true;
                        GameHost.instance.game.messageText = "无法释放技能！";
                        break;
                    }

                    // Too little MP opens dialog 35 and leaves mp unchanged.
                    if (mp < skillCosts[skillSlots[0]]) {
                        GameHost.instance.game.tooltipIndex = 35;
                        GameHost.instance.game.tooltipShown = true;
                        break;
                    }

                    selectedSkill = 0;
                    GameHost.instance.game.mode = 0;
                    mp -= skillCosts[skillSlots[0]];
                    break;
                }

                case Canvas.KEY_NUM0: { // 0 - 技能1
                    // Same checks as the * key, applied to slot 1.
                    if (GameHost.instance.game.state == 14 || state != 5 || skillSlots[1] == 0) break;

                    if (statusActive[4] == 1) {
                        GameHost.instance.game.showMessage = true;
                        GameHost.instance.game.messageText = "无法释放技能！";
                        break;
                    }

                    if (mp < skillCosts[skillSlots[1]]) {
                        GameHost.instance.game.tooltipIndex = 35;
                        GameHost.instance.game.tooltipShown = true;
                        break;
                    }

                    selectedSkill = 1;
                    GameHost.instance.game.mode = 0;
                    mp -= skillCosts[skillSlots[1]];
                    break;
                }

                case Canvas.KEY_POUND: { // # - 技能2
                    // Same checks applied to slot 2. The # key is the one the branch outside
                    // stance ignores.
                    if (GameHost.instance.game.state == 14 || state != 5 || skillSlots[2] == 0) break;

                    if (statusActive[4] == 1) {
                        GameHost.instance.game.showMessage = true;
                        GameHost.instance.game.messageText = "无法释放技能！";
                        break;
                    }

                    if (mp < skillCosts[skillSlots[2]]) {
                        GameHost.instance.game.tooltipIndex = 35;
                        GameHost.instance.game.tooltipShown = true;
                        break;
                    }

                    selectedSkill = 2;
                    GameHost.instance.game.mode = 0;
                    mp -= skillCosts[skillSlots[2]];
                    break;
                }

                case -1:
                case Canvas.KEY_NUM2: { // 上方向键
                    // Up does something in stance only when ceilingType is 2: the hero drops to
                    // normal stance, the sprite is refreshed, and the key is replayed as KEY_NUM2
                    // through the non-stance branch, which sets state 0.
                    if (ceilingType == 2) {
                        battleStance = false;
                        refreshSprite();
                        onKey(Canvas.KEY_NUM2);
                    }
                    return;
                }

                case -2:
                case Canvas.KEY_NUM8: { // 下方向键
                    // With floorType 3, down also leaves stance and is replayed as a plain down
                    // key. Otherwise it enters state 10, where takeDamage ignores hits no larger
                    // than defense, unless game.state is 14 or a dash is running.
                    if (floorType == 3) {
                        battleStance = false;
                        refreshSprite();
                        onKey(Canvas.KEY_NUM8);
                        return;
                    }

                    if (GameHost.instance.game.state == 14 || state == 2 || state == 3) return;
                    state = 10;
                    return;
                }

                case 1000: { // 释放
                    // A release marks the attack key as let go, which lets updateState open the
                    // combo window, and turns an armed double-tap marker into the release time.
                    holdStartTime = 0;
                    attackReleased = true;
                    if (dashTapTime > 0) {
                        dashTapTime = GameCanvas.time();
                    }

                    // A dash (sequence 6 or 7) or a knockback keeps running after the release;
                    // anything else returns to idle.
                    if (currentSprite.getSequence() == 6 ||
                        currentSprite.getSequence() == 7 || state == 13) break;
                    state = 5;
                    break;
                }
            }
        }
    }

    // ===================== 状态更新 =====================
    public final void updateState() {
        // Returns without any change whenever GameCanvas.isChecksum5Invalid() is true.
        if (GameCanvas.isChecksum5Invalid()) return;

        // 进入战斗姿态的动画完成后切换精灵
        if (!battleStance && currentSprite.getSequence() == 10) {
            // Stance entry: once sequence 10 reaches its last frame, battleStance is set and
            // refreshSprite switches to the battle sprite. The state machine below does not run on
            // that call.
            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                battleStance = true;
                refreshSprite();
            }
        } else {
            // States 0 to 5 are driven by update; this switch handles states 6 to 13.
            switch (state) {
                case 6: // 体力耗尽
                    // Exhaustion stops movement, drops battle stance and shows sequence 9 unless 7
                    // or 8 is showing. It then feeds recoverStamina, which returns the hero to
                    // state 5 when stamina is full again.
                    moveX = 0;
                    moveY = 0;
                    if (battleStance) {
                        battleStance = false;
                        refreshSprite();
                    }
                    if (currentSprite.getSequence() != 7 && currentSprite.getSequence() != 8) {
                        setAction(9);
                    }
                    recoverStamina();
                    break;

                case 7:
                    swordSprite.setSequence(0);
                    setAction(7);
                    break;

                case 8: // 攻击(连击)
                    // At the end of each hit's animation, a key still held chains into the next
                    // step at once. A released key stamps comboTime and briefly shows sequence 0,
                    // opening the 500 ms window in which onKey can advance comboStep. After 500 ms
                    // without a press the chain resets to step 0.
                    if (hp > 0 && comboStep < 4) {
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            if (!attackReleased) {
                                comboTime = 0;
                                if (comboStep < 3) comboStep++;
                            } else if (comboTime == 0) {
                                comboTime = GameCanvas.time();
                                setAction(0);
                            } else {
                                if (GameCanvas.time() - comboTime > 500) {
                                    comboStep = 0;
                                    comboTime = 0;
                                }
                            }
                        }
                    }
                    // The sequence is chosen again on every call, so a comboStep change made in
                    // onKey switches the animation on the next call. When step 3 finishes its last
                    // frame, the combo ends and the hero returns to idle.
                    setAction(comboStep + 1);
                    if (comboStep >= 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        comboStep = 0;
                        comboTime = 0;
                        state = 5;
                    }
                    break;

                case 9: // 技能释放
                    // Dispatches on the skill id stored in the selected slot, not on the slot
                    // number.
                    switch (skillSlots[selectedSkill]) {
                        case 1:
                            // Skill 1 plays sequence 8 while drifting 2 pixels per update in the
                            // facing direction, and ends at its last frame.
                            setAction(8);
                            if (direction == 2) {
                                moveX = -2;
                            } else {
                                moveX = 2;
                            }
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                state = 5;
                            }
                            break;

                        case 2:
                            // Sequence 9 is pinned to its last frame, and update also stops
                            // advancing it there. For skills 2 and 4 the aura sweep handled in
                            // render and update decides when the skill ends, not this branch.
                            setAction(9);
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                currentSprite.setFrame(currentSprite.getFrameCount() - 1);
                            }
                            break;

                        case 3: { // 火焰
                            // The fire sprites are loaded on first use and shared by skills 3 and
                            // 5. update releases them again once every fire stage has ended.
                            if (fireBaseSprite == null) {
                                fireBaseSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSpriteB = new Sprite(fireBaseSprite);
                                fireSpriteC = new Sprite(fireBaseSprite);
                                fireSpriteD = new Sprite(fireBaseSprite);
                                fireSpriteE = new Sprite(fireBaseSprite);
                                fireSpriteF = new Sprite(fireBaseSprite);
                            }

                            // Skill 3 runs in three phases: sequence 7 lunges 10 pixels per update
                            // and lights fire stage 1, then sequence 3 plays, then sequence 11 is
                            // held until fire stage 6 ends and update sets state 5.
                            if (currentSprite.getSequence() != 7 && currentSprite.getSequence() != 3 && currentSprite.getSequence() != 11) {
                                setAction(7);
                            }

                            if (currentSprite.getSequence() == 7) {
                                if (direction == 3) {
                                    moveX = 10;
                                } else {
                                    moveX = -10;
                                }
                                // 激活第一段火焰
                                if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
                                    // Stage 1 is lit only when no stage is active, so passing
                                    // through this branch on every update does not restart a
                                    // running cascade.
                                    fireStage1 = true;
                                }
                            }

                            if (currentSprite.getSequence() == 7 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(3);
                                moveX = 0;
                            }

                            if (currentSprite.getSequence() == 3 && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                setAction(11);
                                moveX = 0;
                            }
                            break;
                        }

                        case 4:
                            setAction(9);
                            if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                                currentSprite.setFrame(currentSprite.getFrameCount() - 1);
                            }
                            break;

                        case 5: // 火焰与冰锥
                            // The ice and ground sprites and the iceShards rows are set up
                            // only when the fire sprites are absent, that is, when no fire stage
                            // from an earlier cast is still running.
                            if (fireBaseSprite == null) {
                                fireBaseSprite = new Sprite("/spx/huoyandadi.sprite", "/spx/huoyandadi.png");
                                fireSpriteB = new Sprite(fireBaseSprite);
                                fireSpriteC = new Sprite(fireBaseSprite);
                                fireSpriteD = new Sprite(fireBaseSprite);
                                fireSpriteE = new Sprite(fireBaseSprite);
                                fireSpriteF = new Sprite(fireBaseSprite);
                                iceSprite = new Sprite("/spx/bing.sprite", "/spx/bing.png");
                                groundEffectSprite = new Sprite("/spx/dimianxiaoguo.sprite", "/spx/dimianxiaoguo.png");
                                iceShards = new int[][] {{0, 0, 0, 0}, {-60, -40, 0, 0}, {60, -80, 0, 0}};
                            }

                            // Skill 5 holds sequence 8, lights the fire cascade, and advances the
                            // ice and ground sprites itself. The return to idle comes from update
                            // when fire stage 6 finishes.
                            setAction(8);
                            if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
                                fireStage1 = true;
                            }
                            iceSprite.nextFrame();
                            groundEffectSprite.nextFrame();
                            break;

                        default:
                            break;
                    }
                    break;

                case 10:
                    // State 10 only shows sequence 5; its damage rule lives in takeDamage.
                    setAction(5);
                    break;

                case 11: // 倒地
                    // A fall (state 11) leaves stance and shows sequence 5 with no horizontal
                    // motion. It becomes death once hp is 0; nothing in this method leaves state
                    // 11 while hp is above 0.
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

                case 12: // 死亡
                    // This branch runs on every update while state is 12: sequence 4 is shown, all
                    // statuses are cleared, and dialog 34 is requested again each time.
                    setAction(4);
                    resetStatus(-1);
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 34;
                    break;

                case 13: // 被击退
                    // Knockback stops movement and drops battle stance, and sets restoreStance so
                    // the stance is restored once the hero is idle again.
                    moveX = 0;
                    moveY = 0;
                    if (battleStance) {
                        battleStance = false;
                        restoreStance = true;
                        refreshSprite();
                    }

                    // Steps through knockbackSequences one entry per update; the first eight steps
                    // push 8 pixels against the facing direction.
                    if (knockbackStep < knockbackSequences.length - 1) {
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
                    GameState.shakeTimer = 6;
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

        // 被击退动画结束
        if (knockbackStep >= knockbackSequences.length - 1) {
            // The knockback case ends itself on the update where knockbackStep reaches the last
            // entry; this check after the switch also covers updates that skip the switch: death
            // if hp is 0, otherwise idle with knockbackStep reset.
            if (hp <= 0) {
                state = 12;
                return;
            }
            knockbackStep = 0;
            state = 5;
        }
    }

    // ===================== 方向控制 =====================
    public final void setFacing(int dir) {
        // Applies a facing to every sprite: each sequence index of the hero is selected in turn
        // and given transform 2 for left or 0 for right, with the sword and aura copies following
        // within their own ranges. It ends with setAction(0) and records the direction. Any value
        // other than 2 or 3 changes nothing.
        if (dir == 2) { // 左
            for (int i = 0; i < currentSprite.getSequenceCount(); i++) {
                currentSprite.setSequence(i);
                currentSprite.setTransform(2);
                if (i < swordSprite.getSequenceCount() - 1) {
                    swordSprite.setSequence(i);
                    swordSprite.setTransform(2);
                }
                if (i < swordAuraSprite.getSequenceCount()) {
                    swordAuraSprite.setSequence(i);
                    swordAuraSprite.setTransform(2);
                    auraSprite2.setSequence(i);
                    auraSprite2.setTransform(2);
                    auraSprite3.setSequence(i);
                    auraSprite3.setTransform(2);
                }
            }
            setAction(0);
            direction = 2;
        } else if (dir == 3) { // 右
            for (int i = 0; i < currentSprite.getSequenceCount(); i++) {
                currentSprite.setSequence(i);
                currentSprite.setTransform(0);
                if (i < swordSprite.getSequenceCount() - 1) {
                    swordSprite.setSequence(i);
                    swordSprite.setTransform(0);
                }
                if (i < swordAuraSprite.getSequenceCount()) {
                    swordAuraSprite.setSequence(i);
                    swordAuraSprite.setTransform(0);
                    auraSprite2.setSequence(i);
                    auraSprite2.setTransform(0);
                    auraSprite3.setSequence(i);
                    auraSprite3.setTransform(0);
                }
            }
            setAction(0);
            direction = 3;
        }
    }

    // ===================== 任务接取与完成 =====================
    public final void acceptTask(int taskId, int type) {
        // Each quest type has one slot in taskSlots. If the slot already holds a quest id,
        // dialog 1 is shown and the old quest stays. Otherwise dialog 3 is shown and the slot gets
        // the id with status 1 (in progress); an id of 0 would read as an empty slot.
        if (taskSlots[type][0] > 0) {
            GameHost.instance.game.tooltipShown = true;
            GameHost.instance.game.tooltipIndex = 1;
            return;
        }
        GameHost.instance.game.tooltipShown = true;
        GameHost.instance.game.tooltipIndex = 3;
        taskSlots[type][0] = taskId;
        taskSlots[type][1] = 1;
    }

    // 同步效果精灵位置
    public final void syncPetPosition() {
        // Moves game.petSprite to the hero's logical position, without any camera offset.
        GameHost.instance.game.petSprite.setX(posX);
        GameHost.instance.game.petSprite.setY(posY);
    }

    public final void clearTask(int type) {
        // Empties the slot by its id only; the status column keeps its last value.
        taskSlots[type][0] = 0;
    }

    public final void completeTask(int type) {
        // Marks the slot done (status 2) and then pays out according to type. The table lookup
        // below needs a nonzero quest id, and the slot is fully cleared at the end.
        taskSlots[type][1] = 2;
        if (type == 0) {
            // Type-0 completions raise huntsOpened at the current slot. Type-2 completions set
            // recipeKnown at questId - 1, so a type-2 slot must hold an id from 1 to 15 here.
            huntsOpened[huntRow]++;
        }
        if (type == 2) {
            recipeKnown[taskSlots[type][0] - 1] = 1;
        }
        if (taskSlots[type][0] > 0 && taskSlots[type][1] == 2) {
            // The quest table for this type is keyed by questId - 1.
            StageData entry = (StageData)GameHost.instance.game.questTables[type]
                .get(Integer.valueOf("" + (taskSlots[type][0] - 1)));
            if (type == 0) {
                // entry.details is a comma list: parts[1] feeds rewardStats[1], and each following
                // group of three is an item id, an amount and a percent chance. Example:
                // "a,200,19,2,50" has (5 - 2) / 3 = 1 group, which drops two of item 19 when the
                // roll from 0 to 99 is below 50.
                String[] parts = TextUtil.split(entry.details, ",");
                if (taskSlots[type][1] - 1 == 0) {
                    rewardStats = new int[] {0, 200, 5};
                    dropIds = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                } else {
                    // rewardStats receives entry.cost, the parsed value and
                    // entry.rewardExperience in that order. dropIds is refilled with -1 so that
                    // unused slots read as empty, and drops are packed from index 0.
                    rewardStats[0] = entry.cost;
                    rewardStats[1] = Integer.parseInt(parts[1]);
                    rewardStats[2] = entry.rewardExperience;
                    dropCount = 0;
                    dropIds = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                    // 每组三项：物品编号、数量、获得概率
                    for (int i = 0; i < (parts.length - 2) / 3; i++) {
                        int dropId = Integer.parseInt(parts[2 + i * 3]);
                        int amount = Integer.parseInt(parts[3 + i * 3]);
                        int chance = Integer.parseInt(parts[4 + i * 3]);
                        // Each group rolls on its own, so any subset of the groups can drop; the
                        // ten slots in dropIds hold the results.
                        if (Math.abs(random.nextInt()) % 100 < chance) {
                            dropIds[dropCount] = dropId;
                            dropCounts[dropCount] = amount;
                            dropCount++;
                        }
                    }
                }
            } else if (type != 1) {
                // Type-2 rewards take rewardStats[0] from the entry and set [2] to 0. The switch
                // on questId - 1 then adds unlock flags, raises tier one step (1 to 2 at id 6, 2
                // to 3 at id 10) or sets a fixed rewardStats[1]. Cases that set none leave
                // rewardStats[1] as it was, and type 1 is paid nothing here.
                rewardStats[0] = entry.cost;
                rewardStats[2] = 0;
                dropIds = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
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
            // Clearing both columns frees this type's slot for acceptTask.
            taskSlots[type][0] = 0;
            taskSlots[type][1] = 0;
        }
    }

    // ===================== 物品数量查询 =====================
    public final int getInventoryCount(int itemId) {
        // Returns the count of the first entry with this id, parsed from its String, or 0 when
        // absent. Items with id 67 or more take a separate entry on each add, so only the first of
        // them is counted.
        for (int i = 0; i < inventoryItems.size(); i++) {
            UnitEntry unit = (UnitEntry)inventoryItems.elementAt(i);
            if (unit.id == itemId) {
                return Integer.parseInt("" + inventoryCounts.elementAt(i));
            }
        }
        return 0;
    }

    /**
     * Same lookup, over storage.
     */
    public final int getStorageCount(int itemId) {
        for (int i = 0; i < storageItems.size(); i++) {
            UnitEntry unit = (UnitEntry)storageItems.elementAt(i);
            if (unit.id == itemId) {
                return Integer.parseInt("" + storageCounts.elementAt(i));
            }
        }
        return 0;
    }

    // ===================== 物品查找 =====================
    public static int indexOfItem(Vector list, int itemId) {
        // Linear search by UnitEntry id that returns the first matching index or -1; every element
        // of the list has to be a UnitEntry.
        for (int i = 0; i < list.size(); i++) {
            if (itemId == ((UnitEntry)list.elementAt(i)).id) {
                return i;
            }
        }
        return -1;
    }

    // ===================== 物品存入仓库 =====================
    public final int addToStorage(UnitEntry item, int count) {
        int idx = indexOfItem(storageItems, item.id);

        // Ids below 67 stack onto an existing entry. A first copy, or any id of 67 and above, gets
        // a new entry with grade 1. The method returns the index it touched.
        if (idx < 0 || item.id >= 67) {
            // 添加新物品
            storageItems.addElement(item);
            storageCounts.addElement("" + count);
            storageGrades.addElement("1");
            idx = storageItems.size() - 1;
        } else {
            // 与现有物品叠加数量
            storageCounts.setElementAt(
                "" + (Integer.parseInt(storageCounts.elementAt(idx).toString()) + count), idx);
        }

        // Storage counts toward the type-1 collection quest, so isTaskDone(1) is run again to
        // refresh pendingReward.
        isTaskDone(1);  // 检查收集任务
        return idx;
    }

    // ===================== 放入背包 =====================
    public final void addToInventory(int id, int count, boolean fromStorage) {
        // Moves count units into the backpack. With fromStorage false, id is a key into
        // game.itemTable; with fromStorage true, it is an index into storageItems, and that
        // storage entry is reduced or removed afterwards. Any exception ends the method silently,
        // wherever it happens.
        try {
            UnitEntry item;
            if (!fromStorage) {
                item = (UnitEntry)GameHost.instance.game.itemTable.get(Integer.valueOf("" + id));
            } else {
                item = (UnitEntry)storageItems.elementAt(id);
            }

            int idx = indexOfItem(inventoryItems, item.id);

            // A new entry is needed for ids of 67 and above, or when the item is not yet in the
            // backpack. Room is (tier + 1) * game.gridCols entries, for example 10 with
            // tier 1 and capacity 5. When the backpack is full, a new item goes to storage, an
            // item taken from storage stays there, and dialog 19 is shown.
            if (idx < 0 || item.id >= 67) {
                // 检查背包是否已满
                if (inventoryItems.size() >= (tier + 1) * GameHost.instance.game.gridCols) {
                    if (!fromStorage) {
                        addToStorage(item, count);
                    }
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 19;
                    return;
                }

                inventoryItems.addElement(item);
                inventoryCounts.addElement("" + count);
                // A grade taken from storage keeps its value, a new item starts at grade 1, and
                // every new entry's status starts at "0".
                if (fromStorage) {
                    inventoryGrades.addElement("" + storageGrades.elementAt(id));
                } else {
                    inventoryGrades.addElement("1");
                }
                inventoryStatus.addElement("0");
            } else {
                int currentCount = Integer.parseInt(inventoryCounts.elementAt(idx).toString());
                // A stack holds at most 9. Example: 6 held plus 5 added makes 11, so the stack
                // becomes 9, room = 3 is the part that fits, and the other 2 go to storage
                // with dialog 42. 4 plus 5 makes exactly 9, which also takes this branch: the
                // stack is set to 9 and nothing goes to storage.
                if (currentCount + count < 9) {
                    inventoryCounts.setElementAt(
                        "" + (currentCount + count), idx);
                } else {
                    // 每格最多9个，多余的放入仓库
                    GameHost.instance.game.tooltipShown = true;
                    GameHost.instance.game.tooltipIndex = 42;

                    if (currentCount < 9) {
                        int room = 9 - currentCount;
                        inventoryCounts.setElementAt("9", idx);
                        if (room != count) {
                            addToStorage(item, count - room);
                        }
                    } else {
                        addToStorage(item, count);
                    }
                }
            }

            // Taking from storage entry id removes the entry when count covers the stored
            // amount, and otherwise lowers it.
            if (fromStorage) {
                int storageCount = Integer.parseInt("" + storageCounts.elementAt(id));
                if (storageCount <= count) {
                    storageItems.removeElementAt(id);
                    storageCounts.removeElementAt(id);
                    storageGrades.removeElementAt(id);
                } else {
                    storageCounts.setElementAt(
                        "" + (storageCount - count), id);
                }
            }

            isTaskDone(1);  // 检查收集任务
            // collectItemIds runs only on this path; the early return for a full backpack skips
            // it.
            GameHost.instance.game.collectItemIds();
        } catch (Exception e) {
            return;
        }
    }

    // ===================== 取出物品（回仓库） =====================
    public final void moveToStorage(int idx) {
        // Moves a whole backpack entry to storage. Ids below 67 merge into a matching storage
        // stack, and everything else becomes a new storage entry that keeps its count and grade.
        // The four backpack Vectors then drop index idx together.
        UnitEntry item = (UnitEntry)inventoryItems.elementAt(idx);
        boolean found = false;

        if (item.id < 67) {
            for (int i = 0; i < storageItems.size(); i++) {
                UnitEntry storageItem = (UnitEntry)storageItems.elementAt(i);
                if (storageItem.id == item.id) {
                    storageCounts.setElementAt(
                        "" + (Integer.parseInt(storageCounts.elementAt(i).toString()) +
                        Integer.parseInt("" + inventoryCounts.elementAt(idx))), i);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            storageItems.addElement(item);
            storageCounts.addElement(
                "" + Integer.parseInt("" + inventoryCounts.elementAt(idx)));
            storageGrades.addElement(
                "" + Integer.parseInt("" + inventoryGrades.elementAt(idx)));
        }

        inventoryItems.removeElementAt(idx);
        inventoryCounts.removeElementAt(idx);
        inventoryGrades.removeElementAt(idx);
        inventoryStatus.removeElementAt(idx);
        GameHost.instance.game.collectItemIds();
    }

    // ===================== 物品仓库操作 =====================
    // 从仓库移除物品
    public final int removeFromStorage(int itemId, int count, boolean apply) {
        // Removes up to count from the first storage entry with this id and returns how many were
        // removed, or 0 when absent. Example: with 5 stored, asking for 3 returns 3 and leaves 2,
        // while asking for 8 returns 5 and removes the entry.
        int idx = -1;
        for (int i = 0; i < storageItems.size(); i++) {
            UnitEntry item = (UnitEntry)storageItems.elementAt(i);
            if (item.id == itemId) {
                idx = i;
                break;
            }
        }
        if (idx == -1) return 0;

        int storedCount = Integer.parseInt("" + storageCounts.elementAt(idx));
        if (storedCount > count) {
            storageCounts.setElementAt(
                "" + (storedCount - count), idx);
            return count;
        }
        storageItems.removeElementAt(idx);
        storageCounts.removeElementAt(idx);
        storageGrades.removeElementAt(idx);
        return storedCount;
    }

    // ===================== 消耗物品 =====================
    public final int consumeItem(int itemId, int count, boolean apply) {
        // Same removal rule for the backpack, returning the amount taken. With apply true, the
        // item's effect is applied first, once per call whatever count is.
        int idx = -1;
        for (int i = 0; i < inventoryItems.size(); i++) {
            UnitEntry item = (UnitEntry)inventoryItems.elementAt(i);
            if (item.id == itemId) {
                idx = i;
                break;
            }
        }
        if (idx == -1) return 0;

        if (apply) {
            // 使用物品效果
            switch (itemId) {
                // Potions 0 to 3 only queue healing in hpRegenPending or mpRegenPending; update
                // pays it out over many updates.
                case 0:
                    hpRegenPending += 100;
                    break;
                case 1:
                    hpRegenPending += 250;
                    if (hp > maxHp) hp = maxHp;
                    break;
                case 2:
                    mpRegenPending += 30;
                    break;
                case 3:
                    mpRegenPending += 70;
                    break;
                // Items 4, 5, 11 and 16 raise maxStamina by 50, 80, 100 and 150, capped at 300,
                // and refill stamina to the new cap.
                case 4:
                    maxStamina += 50;
                    if (maxStamina > 300) maxStamina = 300;
                    stamina = maxStamina;
                    break;
                case 5:
                    maxStamina += 80;
                    if (maxStamina > 300) maxStamina = 300;
                    stamina = maxStamina;
                    break;
                // Item 6 suspends every stamina cost for 400 updates.
                case 6:
                    freeStaminaTimer = 400; // 体力免消耗
                    break;
                case 7:
                    // The bonus is added both to attackBuff and to attackPower, and the timer
                    // restarts at 800. A second use before expiry stacks a second bonus, and the
                    // single expiry removes both: 20 becomes 26 and then 33 (buff 13), and returns
                    // to 20 after 800 updates.
                    attackBuff += attackPower * 30 / 100;  // 攻击+30%
                    attackBuffTimer = 800;
                    if (attackBuff > 0) {
                        attackPower += attackPower * 30 / 100;
                    }
                    break;
                case 8:
                    defenseBuff += defense * 20 / 100;    // 防御+20%
                    defenseBuffTimer = 800;
                    if (defenseBuff > 0) {
                        defense += defense * 20 / 100;
                    }
                    break;
                case 9:
                    critBonus += critChance * 5 / 100;    // 暴击+5%
                    critTimer = 800;
                    if (critBonus > 0) {
                        critChance += critChance * 5 / 100;
                    }
                    break;
                // Items 10, 12, 13, 14 and 15 each end one status (statusActive), at indexes 0, 3,
                // 1, 4 and 2.
                case 10:
                    if (statusActive[0] == 1) statusActive[0] = 0;
                    break;
                case 11:
                    maxStamina += 100;
                    if (maxStamina > 300) maxStamina = 300;
                    stamina = maxStamina;
                    break;
                case 12:
                    if (statusActive[3] == 1) statusActive[3] = 0;
                    break;
                case 13:
                    if (statusActive[1] == 1) statusActive[1] = 0;
                    break;
                case 14:
                    if (statusActive[4] == 1) statusActive[4] = 0;
                    break;
                case 15:
                    if (statusActive[2] == 1) statusActive[2] = 0;
                    break;
                case 16:
                    maxStamina += 150;
                    if (maxStamina > 300) maxStamina = 300;
                    stamina = maxStamina;
                    break;
                // Items 54 to 60 apply flat changes: full HP or MP, 20 HP or MP capped at the
                // maximum, or 30 attack or 5 defense with no timer.
                case 54:
                    hp = maxHp;
                    break;
                case 59:
                    attackPower += 30;
                    break;
                case 60:
                    defense += 5;
                    break;
                case 57:
                    hp += 20;
                    if (hp > maxHp) hp = maxHp;
                    break;
                case 55:
                    mp = maxMp;
                    break;
                case 58:
                    mp += 20;
                    if (mp > maxMp) mp = maxMp;
                    break;
                default:
                    break;
            }
        }

        int current = Integer.parseInt("" + inventoryCounts.elementAt(idx));
        if (current > count) {
            inventoryCounts.setElementAt(
                "" + (current - count), idx);
            return count;
        }
        // Using the last units removes the entry from all four parallel Vectors and refreshes the
        // inventory display; a partial use does not refresh it.
        inventoryItems.removeElementAt(idx);
        inventoryCounts.removeElementAt(idx);
        inventoryGrades.removeElementAt(idx);
        inventoryStatus.removeElementAt(idx);
        GameHost.instance.game.collectItemIds();
        return current;
    }

    // ===================== 任务条件检测 =====================
    public final boolean isTaskDone(int type) {
        // Checks whether the quest in the slot of this type is met by the current counters.
        // Returns false for an empty slot, an unknown id, or a type other than 0, 1 or 2. It only
        // reads state, except that type 1 fills pendingReward and some type-2 ids post a
        // skill-learned dialog each time they are checked while met.
        boolean result = false;

        switch (type) {
            case 0: {
                // Type-0 ids map to counter thresholds or to an exact mapId. Ids that test the
                // same counters, such as 5 and 15 (both 20 kills), are separate quests with equal
                // targets.
                switch (taskSlots[type][0]) {
                    case 1:
                        if (gunnerKills >= 5) result = true;
                        break;
                    case 2:
                        if (mapId == 30) result = true;
                        break;
                    case 3:
                        if (flyingKills >= 10) result = true;
                        break;
                    case 4:
                        if (monsterKills >= 1) result = true;
                        break;
                    case 5:
                        if (gunnerKills >= 20) result = true;
                        break;
                    case 6:
                        if (walkerKills >= 6) result = true;
                        break;
                    case 7:
                        if (jumperKills >= 10 && combatSceneKills >= 10) result = true;
                        break;
                    case 8:
                        if (playSceneKills >= 20) result = true;
                        break;
                    case 9:
                        if (shooterKills >= 1) result = true;
                        break;
                    case 10:
                        if (gemCount >= 20) result = true;
                        break;
                    case 11:
                        if (mapId == 54) result = true;
                        break;
                    case 12:
                        if (gemCount >= 15 && flyingKills >= 15) result = true;
                        break;
                    case 13:
                        if (ringCount >= 20) result = true;
                        break;
                    case 14:
                        if (flying2Kills >= 1) result = true;
                        break;
                    case 15:
                        if (gunnerKills >= 20) result = true;
                        break;
                    case 16:
                        if (mapId == 56) result = true;
                        break;
                    case 17:
                        if (jumperKills >= 30) result = true;
                        break;
                    case 18:
                        if (ringCount >= 10 && combatSceneKills >= 10) result = true;
                        break;
                    case 19:
                        if (shooterKills >= 1) result = true;
                        break;
                    case 20:
                        if (gemCount >= 20) result = true;
                        break;
                    case 21:
                        if (mapId == 55) result = true;
                        break;
                    case 22:
                        if (ringCount >= 25) result = true;
                        break;
                    case 23:
                        if (jumperKills >= 15 && flyingKills >= 15) result = true;
                        break;
                    case 24:
                        if (flying2Kills >= 1) result = true;
                        break;
                    case 25:
                        if (flyingKills >= 50) result = true;
                        break;
                    case 26:
                        if (combatSceneKills >= 30) result = true;
                        break;
                    case 27:
                        if (mapId == 56) result = true;
                        break;
                    case 28:
                        if (monsterKills >= 1) result = true;
                        break;
                    case 29:
                        if (tokenCount >= 1) result = true;
                        break;
                    case 30:
                        if (combatSceneKills >= 30) result = true;
                        break;
                    case 31:
                        if (mapId == 57) result = true;
                        break;
                    case 32:
                        if (flyingKills >= 30) result = true;
                        break;
                    case 33:
                        if (ringCount >= 15 && gemCount >= 10) result = true;
                        break;
                    case 34:
                        if (flying2Kills >= 1) result = true;
                        break;
                    case 35:
                        if (tokenCount >= 1) result = true;
                        break;
                    case 36:
                        if (bossKills >= 1) result = true;
                        break;
                    case 37:
                        if (flying2Kills >= 2) result = true;
                        break;
                    case 38:
                        if (bossKills >= 1) result = true;
                        break;
                    default:
                        break;
                }
                break;
            }

            case 1: { // 收集任务：背包与仓库数量合计
                // Type 1 adds the backpack and storage amounts of one item id. When the total is
                // met, it stores [required amount, item id, reward] in pendingReward. Example: id
                // 1 needs 10 of item 19, so 6 in the backpack plus 4 in storage meets it and sets
                // pendingReward to {10, 19, 100}.
                switch (taskSlots[type][0]) {
                    case 1:
                        if (getInventoryCount(19) + getStorageCount(19) >= 10) {
                            result = true;
                            pendingReward[0] = 10;
                            pendingReward[1] = 19;
                            pendingReward[2] = 100;
                        }
                        break;
                    case 2:
                        if (getInventoryCount(23) + getStorageCount(23) >= 1) {
                            result = true;
                            pendingReward[0] = 1;
                            pendingReward[1] = 23;
                            pendingReward[2] = 300;
                        }
                        break;
                    case 3:
                        if (getInventoryCount(29) + getStorageCount(29) >= 20) {
                            result = true;
                            pendingReward[0] = 20;
                            pendingReward[1] = 29;
                            pendingReward[2] = 500;
                        }
                        break;
                    case 4:
                        if (getInventoryCount(33) + getStorageCount(33) >= 40) {
                            result = true;
                            pendingReward[0] = 40;
                            pendingReward[1] = 33;
                            pendingReward[2] = 1000;
                        }
                        break;
                    case 5:
                        if (getInventoryCount(35) + getStorageCount(35) >= 1) {
                            result = true;
                            pendingReward[0] = 1;
                            pendingReward[1] = 35;
                            pendingReward[2] = 1200;
                        }
                        break;
                    case 6:
                        if (getInventoryCount(51) + getStorageCount(51) >= 3) {
                            result = true;
                            pendingReward[0] = 3;
                            pendingReward[1] = 51;
                            pendingReward[2] = 1800;
                        }
                        break;
                    case 7:
                        if (getInventoryCount(52) + getStorageCount(52) >= 2) {
                            result = true;
                            pendingReward[0] = 2;
                            pendingReward[1] = 52;
                            pendingReward[2] = 2100;
                        }
                        break;
                    case 8:
                        if (getInventoryCount(40) + getStorageCount(40) >= 50) {
                            result = true;
                            pendingReward[0] = 50;
                            pendingReward[1] = 40;
                            pendingReward[2] = 3000;
                        }
                        break;
                    case 9:
                        if (getInventoryCount(42) + getStorageCount(42) >= 5) {
                            result = true;
                            pendingReward[0] = 5;
                            pendingReward[1] = 42;
                            pendingReward[2] = 3500;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            case 2: {
                // Type-2 ids 5, 7 and 11 also set noticeTexts[36] and request dialog 36 whenever
                // they are checked while met, so repeated checks repeat the dialog.
                switch (taskSlots[type][0]) {
                    case 1:
                        if (gunnerKills >= 5) result = true;
                        break;
                    case 2:
                        if (flyingKills >= 10) result = true;
                        break;
                    case 3:
                        if (monsterKills >= 1) result = true;
                        break;
                    case 4:
                        if (flyingKills >= 30) result = true;
                        break;
                    case 5:
                        if (shooterKills >= 1) {
                            result = true;
                            // 学到新技能：龙剑斩
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.noticeTexts[36] = "已学会新技能:龙剑斩！";
                            GameHost.instance.game.tooltipIndex = 36;
                        }
                        break;
                    case 6:
                        // Ids 6 and 10 are met only with full HP while game.countdownRunning is false, which
                        // ties them to the countdown steps in updateQuest.
                        if (!GameHost.instance.game.countdownRunning && hp == maxHp) result = true;
                        break;
                    case 7:
                        if (gemCount >= 50) {
                            result = true;
                            // 学到新技能：火焰大地
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.noticeTexts[36] = "已学会新技能:火焰大地！";
                            GameHost.instance.game.tooltipIndex = 36;
                        }
                        break;
                    case 8:
                        if (ringCount >= 20) result = true;
                        break;
                    case 9:
                        if (flying2Kills >= 1) result = true;
                        break;
                    case 10:
                        if (!GameHost.instance.game.countdownRunning && hp == maxHp) result = true;
                        break;
                    case 11:
                        if (shooterKills >= 4) {
                            // 学到新技能：诀别斩
                            GameHost.instance.game.tooltipShown = true;
                            GameHost.instance.game.noticeTexts[36] = "已学会新技能:诀别斩！";
                            GameHost.instance.game.tooltipIndex = 36;
                            result = true;
                        }
                        break;
                    case 12:
                        if (flying2Kills >= 1) result = true;
                        break;
                    case 13:
                        if (flying2Kills >= 2) result = true;
                        break;
                    case 14:
                        if (tokenCount >= 1) result = true;
                        break;
                    case 15:
                        if (bossKills >= 1) result = true;
                        break;
                    default:
                        break;
                }
                break;
            }
        }

        return result;
    }

    // ===================== 任务进度更新 =====================
    public final void updateQuest(int type) {
        // Runs the countdown step for quests settled through game.startCountdown. For each listed type-0
        // id, the first call sets game.countdownRunning and calls startCountdown with the amount. While
        // any of game.countdownMinutes, countdownSeconds or countdownTicks is above 0, the call ends
        // there. On a later call with all three at 0, startCountdown is called again with the same
        // amount and the counters the quest used are zeroed.
        switch (type) {
            case 0: {
                switch (taskSlots[type][0]) {
                    case 8:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(10, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(10, 0, 0);
                        playSceneKills = 0;
                        return;

                    case 13:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(10, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(10, 0, 0);
                        ringCount = 0;
                        return;

                    case 18:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(10, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(10, 0, 0);
                        ringCount = 0;
                        combatSceneKills = 0;
                        return;

                    case 23:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(15, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(15, 0, 0);
                        jumperKills = 0;
                        flyingKills = 0;
                        return;

                    case 25:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(10, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(10, 0, 0);
                        flyingKills = 0;
                        return;

                    case 28:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(5, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(5, 0, 0);
                        monsterKills = 0;
                        return;

                    case 33:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(15, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) break;
                        GameHost.instance.game.startCountdown(15, 0, 0);
                        ringCount = 0;
                        gemCount = 0;
                        return;

                    // Any other type-0 id only clears game.countdownRunning.
                    default:
                        GameHost.instance.game.countdownRunning = false;
                        return;
                }
                break;
            }

            // Type 2 follows the same pattern for ids 4 and 7.
            case 2: {
                switch (taskSlots[type][0]) {
                    case 4:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(3, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) return;
                        GameHost.instance.game.startCountdown(3, 0, 0);
                        flyingKills = 0;
                        return;

                    // Ids 6 and 10 also restore HP to full with an extra startCountdown call when it is
                    // short. They reach the code that clears game.countdownRunning only once nothing is
                    // pending and HP is full.
                    case 6:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(1, 0, 0);
                        }
                        if (hp < maxHp) {
                            hp = maxHp;
                            GameHost.instance.game.startCountdown(1, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0 ||
                            hp != maxHp) return;
                        break;

                    case 7:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(5, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0) return;
                        GameHost.instance.game.startCountdown(5, 0, 0);
                        gemCount = 0;
                        return;

                    case 10:
                        if (!GameHost.instance.game.countdownRunning) {
                            GameHost.instance.game.countdownRunning = true;
                            GameHost.instance.game.startCountdown(3, 0, 0);
                        }
                        if (hp < maxHp) {
                            hp = maxHp;
                            GameHost.instance.game.startCountdown(3, 0, 0);
                        }
                        if (GameHost.instance.game.countdownMinutes > 0 ||
                            GameHost.instance.game.countdownSeconds > 0 ||
                            GameHost.instance.game.countdownTicks > 0 ||
                            hp != maxHp) return;
                        break;

                    default:
                        break;
                }
                // Reached by ids 6 and 10 once settled, and by every type-2 id not listed above.
                GameHost.instance.game.countdownRunning = false;
                break;
            }

            default:
                break;
        }
    }

    // ===================== 状态重置 =====================
    public final void resetStatus(int status) {
        // Does nothing when GameCanvas.isChecksum5Invalid() is true. Otherwise at most one status
        // stays active: all are cleared, and then status, if 0 or more, is set with a
        // 300-update timer. -1 clears everything, and any other index has to be below 5.
        if (GameCanvas.isChecksum5Invalid()) return;

        // 清除所有状态，再设置指定状态
        for (int i = 0; i < statusActive.length; i++) {
            statusActive[i] = 0;
            statusTimers[i] = 0;
        }
        if (status >= 0) {
            statusActive[status] = 1;
            statusTimers[status] = 300;
        }
    }

    // ===================== 状态图片显示 =====================
    private void drawStatusIcon(Graphics g, int x, int y) {
        // Draws only when GameHost.instance.returnScreen is 2.
        if (GameHost.instance.returnScreen != 2) return;

        // 加载状态图片
        if (stateImages == null) {
            // The five icons are loaded once, on the first draw; a load failure is ignored.
            try {
                stateImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    stateImages[i] = Image.createImage("/state/sta" + (i + 1) + ".png");
                }
            } catch (Exception e) {}
        }

        // 绘制激活的状态图标
        for (int i = 0; i < statusActive.length; i++) {
            // Only the lowest-numbered active status is shown, its top centre at (x, y); bobOffsets
            // lowers the icon for the bob.
            if (statusActive[i] == 1) {
                g.drawImage(stateImages[i], x, y + bobOffsets[bobIndex], Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
        // The bob advances on every call, even when nothing is drawn, and wraps after eight
        // entries.
        bobIndex++;
        if (bobIndex >= bobOffsets.length) bobIndex = 0;
    }

    // ===================== 释放资源 =====================
    public final void releaseBattleSprites() {
        // Frees the stance sprite and the slash glow. refreshSprite would then set currentSprite
        // to null if battleStance were still true.
        if (battleSprite != null) {
            battleSprite.releaseImages();
            battleSprite.dispose();
            battleSprite = null;
            slashGlowSprite.releaseImages();
            slashGlowSprite.dispose();
            slashGlowSprite = null;
        }
    }

    // ===================== 白屏闪烁 =====================
    public final void renderOverlay(Graphics g) {
        // Skips entirely, leaving needsClear set, while GameCanvas.isChecksum14Invalid() is true.
        if (GameCanvas.isChecksum14Invalid()) return;
        if (needsClear) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
            needsClear = false;
        }
    }

    // ===================== 渲染 =====================
    public final void render(Graphics g, int offsetX, int offsetY) {
        // 绘制主角
        if (currentSprite.getSequence() == 7 || currentSprite.getSequence() == 8) {
            // Sequences 7 and 8 take their own path: the hero is drawn first and the sword on top
            // of it. Outside stance, both levelScreen indicators are drawn and advanced, markerAbove 75
            // pixels above and markerBelow 20 below. The hero sprite sits 20 pixels below posY and
            // the status icon 80 pixels above it.
            currentSprite.setX(posX + offsetX);
            currentSprite.setY(posY + 20 + offsetY);
            currentSprite.paint(g);
            drawStatusIcon(g, posX + offsetX, posY + offsetY - 80);

            if (!battleStance) {
                // 显示剑
                if (direction == 3) {
                    // The sword is shifted 4 pixels toward the facing side.
                    swordSprite.setX(posX + offsetX + 4);
                } else {
                    swordSprite.setX(posX + offsetX - 4);
                }
                swordSprite.setY(posY + 8 + offsetY);
                swordSprite.paint(g);
            }

            if (!battleStance) {
                // render advances markerAbove and markerBelow itself, so calling render more than
                // once per update speeds up their animation.
                GameHost.instance.levelScreen.markerAbove.setSequence(5);
                GameHost.instance.levelScreen.markerAbove.setX(currentSprite.getX());
                GameHost.instance.levelScreen.markerAbove.setY(currentSprite.getY() - 75);
                GameHost.instance.levelScreen.markerAbove.paint(g);
                GameHost.instance.levelScreen.markerAbove.nextFrame();
                GameHost.instance.levelScreen.markerBelow.setSequence(6);
                GameHost.instance.levelScreen.markerBelow.setX(currentSprite.getX());
                GameHost.instance.levelScreen.markerBelow.setY(currentSprite.getY() + 20);
                GameHost.instance.levelScreen.markerBelow.paint(g);
                GameHost.instance.levelScreen.markerBelow.nextFrame();
            }
        } else {
            // 普通状态渲染
            if (!battleStance && state != 13 && state != 11 && state != 12 &&
                state != 2 && state != 3 && currentSprite.getSequence() != 1) {
                // 显示剑
                if (direction == 3) {
                    // Normal path: outside stance the sword is drawn behind the hero, except while
                    // walking (sequence 1), dashing, fallen, dead or knocked back. It sits 16
                    // pixels down on its sequence 0 and 4 pixels down otherwise, shifted 4 pixels
                    // toward the facing side.
                    swordSprite.setX(posX + offsetX + 4);
                } else {
                    swordSprite.setX(posX + offsetX - 4);
                }
                if (swordSprite.getSequence() == 0) {
                    swordSprite.setY(posY + 16 + offsetY);
                } else {
                    swordSprite.setY(posY + 4 + offsetY);
                }
                swordSprite.paint(g);
            }

            currentSprite.setX(posX + offsetX);
            currentSprite.setY(posY + 20 + offsetY);
            currentSprite.paint(g);
            drawStatusIcon(g, posX + offsetX, posY + offsetY - 80);

            // An indicator is shown only with game.mode at -1, outside skills, and when
            // returnScreen is 2: markerAbove for ceilingType 2, otherwise markerBelow for floorType 3.
            if (GameHost.instance.game.mode == -1 && state != 9 && GameHost.instance.returnScreen == 2) {
                if (ceilingType == 2) {
                    GameHost.instance.levelScreen.markerAbove.setSequence(5);
                    GameHost.instance.levelScreen.markerAbove.setX(currentSprite.getX());
                    GameHost.instance.levelScreen.markerAbove.setY(currentSprite.getY() - 75);
                    GameHost.instance.levelScreen.markerAbove.paint(g);
                    GameHost.instance.levelScreen.markerAbove.nextFrame();
                } else if (floorType == 3) {
                    GameHost.instance.levelScreen.markerBelow.setSequence(6);
                    GameHost.instance.levelScreen.markerBelow.setX(currentSprite.getX());
                    GameHost.instance.levelScreen.markerBelow.setY(currentSprite.getY() + 20);
                    GameHost.instance.levelScreen.markerBelow.paint(g);
                    GameHost.instance.levelScreen.markerBelow.nextFrame();
                }
            }
        }

        // 剑气效果
        if (battleStance && currentSprite.getSequence() == 9) {
            // Frame 5 of the stance's sequence 9 starts the aura sweep. From then on, update moves
            // the offsets and render only draws them.
            if (currentSprite.getFrame() == 5) {
                sweepActive = true;
            }
            if (sweepActive) {
                // Facing right, the aura x values are used as they are. Facing left, they are
                // mirrored across the 240-pixel screen as 240 - offset, so the sweep runs right to
                // left. The three heights are 30 pixels apart, starting at posY - 50.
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

        // 绘制火焰效果
        if (fireStage1 || fireStage2 || fireStage3 || fireStage4 || fireStage5 || fireStage6) {
            // The six fire sprites stand 50 pixels apart, from 100 behind the hero to 150 ahead on
            // the facing side, all at posY + 22. Each one is painted only while its stage flag is
            // on, so the flames appear one after another as the stages start.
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

            int fireY = posY + 22;
            fireBaseSprite.setY(fireY);
            fireSpriteB.setY(fireY);
            fireSpriteC.setY(fireY);
            fireSpriteD.setY(fireY);
            fireSpriteE.setY(fireY);
            fireSpriteF.setY(fireY);

            if (fireStage1) fireBaseSprite.paint(g);
            if (fireStage2) fireSpriteB.paint(g);
            if (fireStage3) fireSpriteC.paint(g);
            if (fireStage4) fireSpriteD.paint(g);
            if (fireStage5) fireSpriteE.paint(g);
            if (fireStage6) fireSpriteF.paint(g);

            // 绘制冰锥/地面效果
            if (state == 9 && skillSlots[selectedSkill] == 5 && iceSprite != null && groundEffectSprite != null) {
                // The ice shards advance inside render. Each row falls 12 pixels per call until it
                // reaches posY + 20, then shows the ground effect for eight calls, drawn twice
                // with transforms 0 and 2. Example: with posY 256, the row starting at y -40 falls
                // 27 times, passing 276 at 284, and is clamped to 276 on the next call.
                for (int i = 0; i < iceShards.length; i++) {
                    if (iceShards[i][2] == 0) {
                        // 冰锥下落阶段
                        iceSprite.drawAt(g, posX + iceShards[i][0], iceShards[i][1]);
                        if (iceShards[i][1] < posY + 20) {
                            iceShards[i][1] += 12;
                        } else {
                            iceShards[i][1] = posY + 20;
                            iceShards[i][2] = 1;
                            // Only the landing of row 0 rewinds the ground effect animation.
                            if (i == 0) {
                                groundEffectSprite.setFrame(0);
                            }
                        }
                    } else if (iceShards[i][2] < 9) {
                        // 地面效果阶段
                        groundEffectSprite.setTransform(0);
                        groundEffectSprite.drawAt(g, posX + iceShards[i][0], iceShards[i][1]);
                        groundEffectSprite.setTransform(2);
                        groundEffectSprite.drawAt(g, posX + iceShards[i][0], iceShards[i][1]);
                        iceShards[i][2]++;
                    }
                }
            }
        }

        // 刀光效果
        if (slashActive) {
            // While the slash glow plays, render sets moveX to 10 against the facing direction;
            // update clears it when the glow reaches its last frame.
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

    // ===================== 更新 =====================
    public final void update() {
        // 恢复生命
        if (hpRegenPending > 0) {
            // Queued healing pays out quickly while the queue is large and slowly near the end.
            // Above 100, the queue drops 10 and HP gains 30; above 5, both move by 5; the last 5
            // or less is paid in one go. A queue of 250 (item 1) gives 450 HP over 15 calls, 95
            // over the next 19 and 5 on the last, 550 in all, clamped at maxHp.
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
            if (hp > maxHp) hp = maxHp;
        }
        // 恢复法力
        if (mpRegenPending > 0) {
            // MP follows the same schedule. Item 2's 30 gives 5 per call for five calls and then
            // the final 5.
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
            if (mp > maxMp) mp = maxMp;
        }

        if (freeStaminaTimer > 0) freeStaminaTimer--;

        // buff到期后撤销加成
        if (critTimer > 0) {
            // Each buff removes exactly the bonus it recorded when its timer reaches 0, and the
            // bonus starts again from 0 for the next use. The caps applied just below can lower a
            // buffed value before that happens.
            if (--critTimer == 0) { critChance -= critBonus; critBonus = 0; }
        }
        if (attackBuffTimer > 0) {
            if (--attackBuffTimer == 0) { attackPower -= attackBuff; attackBuff = 0; }
        }
        if (defenseBuffTimer > 0) {
            if (--defenseBuffTimer == 0) { defense -= defenseBuff; defenseBuff = 0; }
        }

        // 上限限制
        if (money > 99999) money = 99999;
        if (attackPower > 5000) attackPower = 5000;
        if (defense > 2000) defense = 2000;
        if (critChance > 100) critChance = 100;

        // 中毒 - 每20帧减2HP
        if (statusActive[0] == 1) {
            // Poison costs 2 HP every 21 calls, since poisonTick has to exceed 20; HP is not
            // clamped here.
            if (++poisonTick > 20) {
                poisonTick = 0;
                hp -= 2;
            }
        }

        // 战斗姿态下按住方向键超过100毫秒则退出战斗姿态并移动
        if (holdStartTime > 0 && currentSprite.getSequence() != 6 && currentSprite.getSequence() != 7) {
            // A left or right key held for more than 100 ms in battle stance leaves the stance and
            // replays the key, so the branch outside stance starts walking that way. Dash
            // sequences 6 and 7 are not interrupted.
            if (GameCanvas.time() - holdStartTime > 100 && battleStance) {
                battleStance = false;
                refreshSprite();
                if (holdAction == 2) {
                    onKey(-3);
                } else if (holdAction == 3) {
                    onKey(-4);
                }
            }
        }

        // 当前状态逻辑
        if (!battleStance && currentSprite.getSequence() != 10) {
            // 非战斗姿态
            switch (state) {
                case 0: // 向上
                    moveY = -2;
                    moveX = 0;
                    break;
                case 1: // 向下
                    // With floorType 0, or while exhaustedFall is set, state 1 increases moveY by
                    // 2 per call up to 12 and redirects sequence 7 to 8; otherwise down moves at a
                    // constant 2.
                    if (floorType != 0 && !exhaustedFall) {
                        moveY = 2;
                        moveX = 0;
                        break;
                    }
                    if (moveY < 12) moveY += 2;
                    if (currentSprite.getSequence() == 7) {
                        setAction(8);
                    }
                    break;
                case 2: // 向左
                    // Walking accelerates by 1 per call up to 8, after first cancelling any motion
                    // in the other direction. Moving right at 5 and then turning left gives 0,
                    // then -1, -2 and so on.
                    if (moveX > 0) moveX = 0;
                    if (moveX > -8) moveX--;
                    moveY = 0;
                    setAction(1);
                    break;
                case 3: // 向右
                    if (moveX < 0) moveX = 0;
                    if (moveX < 8) moveX++;
                    moveY = 0;
                    setAction(1);
                    break;
                case 5: // 待机
                    moveX = 0;
                    moveY = 0;
                    // Idle first restores a stance lost to knockback. It then plays the resetPose
                    // sequence 6 to its end when that is requested, and otherwise shows sequence 0
                    // or loops from 7 to 8. Stamina recovers unless sequence 7 is showing.
                    if (restoreStance) {
                        battleStance = true;
                        restoreStance = false;
                        refreshSprite();
                    }
                    if (resetPose) {
                        if (battleStance) {
                            battleStance = false;
                            refreshSprite();
                        }
                        setAction(6);
                        if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                            setAction(0);
                            resetPose = false;
                        }
                    } else if (currentSprite.getSequence() != 7 && currentSprite.getSequence() != 8) {
                        setAction(0);
                        swordSprite.setSequence(0);
                    } else if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        setAction(8);
                    }
                    if (currentSprite.getSequence() != 7) {
                        recoverStamina();
                    }
                    break;
                default:
                    break;
            }
        } else if (battleStance) {
            // 战斗姿态
            switch (state) {
                // In stance, state 1 only drops the stance; the movement starts on the next call
                // through the branch outside stance.
                case 1: // 退出战斗姿态
                    battleStance = false;
                    refreshSprite();
                    break;
                case 2: // 左冲刺
                    // The dash sequence depends on facing: dashing against the facing uses
                    // sequence 6 and dashing with it uses 7. Both move 10 pixels per call and end
                    // in idle on the last frame.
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
                case 3: // 右冲刺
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
                case 5: // 待机
                    moveX = 0;
                    moveY = 0;
                    if (restoreStance) {
                        battleStance = true;
                        restoreStance = false;
                        refreshSprite();
                    }
                    // A finished combo hit (sequences 1 to 4) stamps comboTime. A finished idle
                    // animation more than 500 ms after that stamp clears the chain and resets the
                    // sword and aura sprites.
                    if (currentSprite.getSequence() > 0 && currentSprite.getSequence() < 5
                        && currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        comboTime = GameCanvas.time();
                    }
                    if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        if (GameCanvas.time() - comboTime > 500) {
                            comboStep = 0;
                            comboTime = 0;
                        }
                        setAction(0);
                        swordSprite.setSequence(0);
                        auraOffsetA = -100;
                        swordAuraSprite.setFrame(0);
                        auraSprite2.setFrame(0);
                        auraSprite3.setFrame(0);
                        if (currentSprite.getSequence() == 6 && currentSprite.getSequence() == 7) {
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

        // 状态计时器
        for (int i = 0; i < statusActive.length; i++) {
            // Status timers run only while their flag is on. Expiry posts the status name in a
            // message, and the end of status 2 also replays a key release so the state is reset.
            if (statusActive[i] == 1 && statusTimers[i] > 0) {
                statusTimers[i]--;
                if (statusTimers[i] == 0) {
                    statusActive[i] = 0;
                    GameHost.instance.game.showMessage = true;
                    GameHost.instance.game.messageText = statusNames[i] + "解除！";
                    if (i == 2) {
                        onKey(1000);    // 混乱状态解除后重置按键
                    }
                }
            }
        }

        // 动画帧前进
        if (state != 9 || currentSprite.getSequence() != 9 || currentSprite.getFrame() < currentSprite.getFrameCount() - 1) {
            // The hero's frame advances on every call, except while a skill holds sequence 9 on
            // its last frame. That keeps skills 2 and 4 frozen there while the aura travels.
            currentSprite.nextFrame();
        }

        // 后期体力上限衰减
        if (GameHost.instance.returnScreen == 2 && GameHost.instance.game.state > 24) {
            // Once game.state passes 24 with returnScreen 2, every 2001 calls cut maxStamina by 50 and
            // refill stamina to it, down to a floor of 50. Starting from 300, the floor is reached
            // after five cuts.
            if (++staminaDecayTimer > 2000 && maxStamina > 50) {
                staminaDecayTimer = 0;
                maxStamina -= 50;
                stamina = maxStamina;
                GameHost.instance.game.showMessage = true;
                GameHost.instance.game.messageText = "体力值下降为" + stamina;
            }
        }

        // 剑精灵帧同步
        if (currentSprite.getFrame() < swordSprite.getFrameCount()) {
            // The sword copies the hero's frame number whenever that index exists in the sword's
            // animation, keeping the two in step.
            swordSprite.setFrame(currentSprite.getFrame());
        }

        // 效果精灵帧前进
        if (hasPet && (battleStance || (currentSprite.getSequence() != 7 && currentSprite.getSequence() != 8))) {
            // game.petSprite advances with the hero only while hasPet is on, and not outside
            // stance during sequences 7 and 8.
            GameHost.instance.game.petSprite.nextFrame();
        }

        // 剑气移动
        if (battleStance && currentSprite.getSequence() == 9 && sweepActive) {
            // Each sweep frame moves all three auras 20 pixels. auraOffsetC starts 300 behind
            // auraOffsetA, and once it passes 290 the offsets return to their start values and the
            // skill decides what comes next.
            swordAuraSprite.nextFrame();
            auraSprite2.nextFrame();
            auraSprite3.nextFrame();
            auraOffsetA += 20;
            auraOffsetB += 20;
            auraOffsetC += 20;

            if (auraOffsetC > 290) {
                sweepActive = false;
                auraOffsetA = -100;
                auraOffsetB = -200;
                auraOffsetC = -400;

                // Skill 2 ends after one sweep. Skill 4 uses auraRepeats to replay sequence 9 from
                // frame 0 twice more before ending.
                if (skillSlots[selectedSkill] == 2) {
                    state = 5;
                } else if (skillSlots[selectedSkill] == 4) {
                    // 共释放三次剑气
                    if (auraRepeats < 2) {
                        setAction(9);
                        currentSprite.setFrame(0);
                        ++auraRepeats;
                    } else {
                        auraRepeats = 0;
                        state = 5;
                    }
                }
            }
        }

        // 刀光帧
        if (slashActive) {
            // The glow plays once: on its last frame it resets to frame 0, turns off and clears
            // moveX.
            if (slashGlowSprite.getFrame() < slashGlowSprite.getFrameCount() - 1) {
                slashGlowSprite.nextFrame();
            } else {
                slashGlowSprite.setFrame(0);
                slashActive = false;
                moveX = 0;
            }
        }

        // 火焰阶段动画
        if (!fireStage1 && !fireStage2 && !fireStage3 && !fireStage4 && !fireStage5 && !fireStage6) {
            // 释放所有火焰精灵
            if (fireBaseSprite != null) {
                // With no fire stage running, the fire sprites are released at once, so a null
                // fireBaseSprite means no fire is active.
                fireBaseSprite.releaseImages();
                fireBaseSprite.dispose();
                fireBaseSprite = null;
                fireSpriteB.releaseImages();
                fireSpriteB.dispose();
                fireSpriteB = null;
                fireSpriteC.releaseImages();
                fireSpriteC.dispose();
                fireSpriteC = null;
                fireSpriteD.releaseImages();
                fireSpriteD.dispose();
                fireSpriteD = null;
                fireSpriteE.releaseImages();
                fireSpriteE.dispose();
                fireSpriteE = null;
                fireSpriteF.releaseImages();
                fireSpriteF.dispose();
                fireSpriteF = null;
            }
        } else {
            // 火焰阶段级联
            if (fireStage1) {
                // Fire cascade: each stage starts the next one when its sprite is 8 frames from
                // the end, and stops and rewinds on its own last frame. Neighbouring flames
                // therefore overlap for about eight frames.
                fireBaseSprite.nextFrame();
                // The start test uses equality, so it triggers once per pass through the
                // animation.
                if (fireBaseSprite.getFrame() == fireBaseSprite.getFrameCount() - 8) {
                    fireStage2 = true;
                }
                if (fireBaseSprite.getFrame() >= fireBaseSprite.getFrameCount() - 1) {
                    fireStage1 = false;
                    fireBaseSprite.setFrame(0);
                }
            }

            if (fireStage2) {
                fireSpriteB.nextFrame();
                if (fireSpriteB.getFrame() == fireSpriteB.getFrameCount() - 8) {
                    fireStage3 = true;
                }
                if (fireSpriteB.getFrame() >= fireSpriteB.getFrameCount() - 1) {
                    fireStage2 = false;
                    fireSpriteB.setFrame(0);
                }
            }

            if (fireStage3) {
                fireSpriteC.nextFrame();
                if (fireSpriteC.getFrame() == fireSpriteC.getFrameCount() - 8) {
                    fireStage4 = true;
                }
                if (fireSpriteC.getFrame() >= fireSpriteC.getFrameCount() - 1) {
                    fireStage3 = false;
                    fireSpriteC.setFrame(0);
                }
            }

            if (fireStage4) {
                fireSpriteD.nextFrame();
                if (fireSpriteD.getFrame() == fireSpriteD.getFrameCount() - 8) {
                    fireStage5 = true;
                }
                if (fireSpriteD.getFrame() >= fireSpriteD.getFrameCount() - 1) {
                    fireStage4 = false;
                    fireSpriteD.setFrame(0);
                }
            }

            if (fireStage5) {
                fireSpriteE.nextFrame();
                if (fireSpriteE.getFrame() == fireSpriteE.getFrameCount() - 8) {
                    fireStage6 = true;
                }
                if (fireSpriteE.getFrame() >= fireSpriteE.getFrameCount() - 1) {
                    fireStage5 = false;
                    fireSpriteE.setFrame(0);
                }
            }

            // Stage 6 starts no further stage. Its end returns the hero to idle, which is how
            // skills 3 and 5 finish.
            if (fireStage6) {
                fireSpriteF.nextFrame();
                if (fireSpriteF.getFrame() >= fireSpriteF.getFrameCount() - 1) {
                    fireStage6 = false;
                    fireSpriteF.setFrame(0);
                    state = 5;
                }
            }
        }

        // 体力消耗（根据状态）
        if (GameHost.instance.returnScreen != 2) return;

        // Stamina costs apply only when returnScreen is 2, as checked above. Idle and state 7 pay 10 when
        // sequence 7 ends. A stance dash pays 30 once, four frames before its end, and clears the
        // double-tap timer. Walking outside stance drains 1 per call.
        switch (state) {
            case 5: // 待机
                if (currentSprite.getSequence() == 7) {
                    if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                        takeStaminaDamage(10);
                    }
                }
                break;

            case 6: // 体力耗尽
                // 不消耗
                break;

            case 7:
                if (currentSprite.getFrame() >= currentSprite.getFrameCount() - 1) {
                    takeStaminaDamage(10);
                }
                break;

            case 2: // 左移/左冲刺
            case 3: // 右移/右冲刺
                if (battleStance) {
                    // Testing for equality with frameCount - 4 charges exactly once per dash,
                    // provided the animation passes that frame.
                    if (currentSprite.getFrame() == currentSprite.getFrameCount() - 4) {
                        takeStaminaDamage(30);
                        dashTapTime = 0;
                    }
                } else {
                    drainStamina(0);
                }
                break;

            default:
                break;
        }
    }
}
