package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import J2ME.GameObject;

/**
 * The level screen (GameHost code 8). The stage chosen by the hub (stageLevel) is a row of
 * /data/stage.txt: "id|width|enemy kinds|drop item ids". Its map is a floor across the whole
 * width with a wall at each end. The stage's enemy kinds come in turn, three alive at a time;
 * the hero's task (type 0 hunt or type 2 arena) is checked every frame and, once met, paid out
 * before the level returns to the hub. -7 opens the game's menu for help, settings and the main
 * menu.
 */
public final class GameState implements J2ME.Screen {

    /** Stage to load and its sub-step, set by the hub before code 8. */
    public static int stageLevel;
    public static int stageMode;
    /** The hero's attack is multiplied by this on each hit. */
    public static int damageScale = 1;
    /** Set by an enemy whose strike hit the hero this tick; the level consumes it. */
    public static boolean playerHit;
    /** The strike came from behind the hero. */
    public static boolean hitFromBehind;
    /** The strike was a heavy one that knocks the hero down. */
    public static boolean heavyHit;
    /** Frames the screen shakes. */
    public static int shakeTimer;

    /** Markers drawn over and under the hero. */
    public Sprite markerAbove;
    public Sprite markerBelow;

    /** The hero's y; his feet, and every enemy's, stand 20 px lower on the floor. */
    private static final int GROUND = 236;
    private static final int FEET = GROUND + 20;
    private static final int WALL = 20;
    private static final int ALIVE = 3;

    private PlayerState hero;
    private Vector enemies;
    private int[] kinds;
    private int[] drops;
    private int nextKind;
    private Random random;
    private boolean menuOpen;
    private int menuClosing;

    public GameState() {
        GameHost.instance.returnScreen = 2;
        hero = GameHost.instance.game.hero;
        hero.loadBattleSprites();
        markerAbove = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png");
        markerBelow = new Sprite(markerAbove);
        String[] rows = TextUtil.split(TextUtil.stripComments(TextUtil.readResource("/data/stage.txt")).trim(), "#");
        String[] stage = TextUtil.split(rows[0].trim(), "|");
        for (int i = 0; i < rows.length; i++) {
            String[] row = TextUtil.split(rows[i].trim(), "|");
            if (Integer.parseInt(row[0]) == stageLevel) {
                stage = row;
            }
        }
        GameCanvas.levelWidth = Integer.parseInt(stage[1]);
        kinds = numbers(stage[2]);
        drops = numbers(stage[3]);
        enemies = new Vector();
        random = new Random();
        hero.posX = 40;
        hero.posY = GROUND;
        hero.originX = 0;
        hero.originY = 0;
        hero.floorType = 1;
        hero.ceilingType = 0;
        hero.mapId = stageLevel;
        GameHost.instance.game.startWipe();
        GameHost.instance.sound.play(2);
    }

    private static int[] numbers(String list) {
        String[] parts = TextUtil.split(list, ",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /** Flags at a world point: [0] wall to the left, [1] wall to the right, [2] floor. */
    public final int[] getTileInfo(int x, int y) {
        int[] flags = new int[3];
        if (x < WALL) {
            flags[0] = 1;
        }
        if (x >= GameCanvas.levelWidth - WALL) {
            flags[1] = 1;
        }
        if (y >= FEET && x >= 0 && x < GameCanvas.levelWidth) {
            flags[2] = 1;
        }
        return flags;
    }

    public final void onKey(int keyCode) {
        GameCanvas game = GameHost.instance.game;
        if (game.dialogShown) {
            game.handleDialogKey(keyCode);
            return;
        }
        // A message waits for -5 or 5; after the hero's death it leads back to the hub.
        if (game.tooltipShown) {
            if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                game.tooltipShown = false;
                if (hero.state == 12) {
                    GameHost.instance.showScreen(7);
                }
            }
            return;
        }
        if (menuOpen) {
            menuKey(keyCode);
            return;
        }
        switch (keyCode) {
            case -7:
                hero.onKey(1000);
                menuOpen = true;
                menuClosing = 0;
                return;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
                game.collectDrop(true);
                return;
            default:
                hero.onKey(keyCode);
                return;
        }
    }

    /** The game's menu: entries 7 settings and 8 help come back here, 10 asks for the main menu. */
    private void menuKey(int keyCode) {
        GameCanvas game = GameHost.instance.game;
        switch (keyCode) {
            case -7:
                if (game.confirmPending) {
                    game.confirmPending = false;
                    return;
                }
                if (game.popupSlide == 76) {
                    menuClosing = 1;
                }
                return;
            case -6:
                if (game.confirmPending) {
                    game.confirmPending = false;
                    game.popupSlide = 0;
                    game.popupPage = 0;
                    menuOpen = false;
                    GameHost.instance.sound.stop();
                    hero.init();
                    GameHost.instance.showScreen(3);
                }
                return;
            case -5:
            case Canvas.KEY_NUM5:
                if (game.popupSlide < 76 || game.popupRowShift != 0) {
                    return;
                }
                switch (game.popupRow + game.popupPage * game.popupPageSize) {
                    case 7:
                        game.popupSlide = 0;
                        menuOpen = false;
                        GameHost.instance.showScreen(6);
                        return;
                    case 8:
                        game.popupSlide = 0;
                        menuOpen = false;
                        GameHost.instance.showScreen(4);
                        return;
                    case 10:
                        game.confirmPending = true;
                        game.confirmType = 0;
                        return;
                    default:
                        menuClosing = 1;
                        return;
                }
            case -4:
            case Canvas.KEY_NUM6:
                game.nextPage();
                return;
            case -3:
            case Canvas.KEY_NUM4:
                game.previousPage();
                return;
            case -2:
            case Canvas.KEY_NUM8:
                game.scrollDown();
                return;
            case -1:
            case Canvas.KEY_NUM2:
                game.scrollUp();
                return;
            default:
                return;
        }
    }

    public final void update() {
        GameCanvas game = GameHost.instance.game;
        if (menuOpen || game.dialogShown) {
            return;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        hero.update();
        // The hero walks pixel by pixel up to the walls; the camera follows him past the
        // screen's middle.
        int steps = Math.abs(hero.moveX);
        while (steps > 0) {
            int x = hero.posX + hero.originX;
            if (hero.moveX > 0) {
                if (getTileInfo(x + 16, FEET)[1] == 1) {
                    break;
                }
                if (hero.posX < 120 || hero.originX >= GameCanvas.levelWidth - 240) {
                    hero.posX++;
                } else {
                    hero.originX++;
                }
            } else {
                if (getTileInfo(x - 16, FEET)[0] != 0) {
                    break;
                }
                if (hero.posX > 120 || hero.originX <= 0) {
                    hero.posX--;
                } else {
                    hero.originX--;
                }
            }
            steps--;
        }
        // The floor is flat: the hero stays on it.
        hero.posY = GROUND;
        hero.floorType = 1;
        // A skill key sets the game's mode to 0: the cut-in runs, then the skill (state 9).
        if (game.mode == 0 && game.transitionFrame < 0 && hero.state != 9) {
            game.transitionFrame = 0;
        }
        spawn();
        int heroX = hero.posX + hero.originX;
        for (int i = enemies.size() - 1; i >= 0; i--) {
            GameObject enemy = (GameObject) enemies.elementAt(i);
            if (enemy.removed != 0) {
                enemies.removeElementAt(i);
                if (drops.length > 0) {
                    game.spawnDrop(drops[Math.abs(random.nextInt()) % drops.length], enemy.x, FEET, 50, 0);
                }
                continue;
            }
            enemy.update(hero.originX, hits(enemy, heroX));
            // A Crawler has no end of its own: the level takes it off once its death action played.
            if (enemy instanceof Crawler && enemy.health <= 0 && enemy.sprite.getSequence() == 3
                    && enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                enemy.removed = 1;
                enemy.onDeath();
            }
            if (hero.state == 9 && hero.currentSprite.getFrame() == 3 && reaches(enemy, heroX, 150)) {
                enemy.pendingDamage += hero.attackPower;
            }
        }
        // An enemy's strike knocks the hero back, a heavy one knocks him down.
        if (playerHit) {
            playerHit = false;
            hitFromBehind = false;
            if (hero.state != 10 && hero.state != 11 && hero.state != 12 && hero.state != 13) {
                hero.state = heavyHit ? (byte) 11 : (byte) 13;
            }
            heavyHit = false;
        }
        if (hero.state == 11 && hero.hp > 0 && hero.currentSprite.getFrame() == hero.currentSprite.getFrameCount() - 1) {
            hero.state = 5;
        }
        settle(0);
        settle(2);
        hero.updateState();
    }

    /**
     * The hero's blow lands: frame 3 of a combo blow (stance sequences 1 to 4, which play out after
     * the key is let go) with the enemy in reach on his facing side.
     */
    private boolean hits(GameObject enemy, int heroX) {
        int blow = hero.currentSprite.getSequence();
        return hero.battleStance && blow >= 1 && blow <= 4 && hero.currentSprite.getFrame() == 3 && reaches(enemy, heroX, 60);
    }

    private boolean reaches(GameObject enemy, int heroX, int reach) {
        int left = hero.direction == 3 ? heroX : heroX - reach;
        return enemy.health > 0 && GameCanvas.rectsOverlap(left, FEET - 80, reach, 80, enemy.x - 20, enemy.y - 40, 40, 40);
    }

    /** Keeps ALIVE enemies on the stage, entering off screen on alternate sides. */
    private void spawn() {
        int alive = 0;
        for (int i = 0; i < enemies.size(); i++) {
            if (((GameObject) enemies.elementAt(i)).health > 0) {
                alive++;
            }
        }
        if (alive >= ALIVE) {
            return;
        }
        int kind = kinds[nextKind % kinds.length];
        GameObject enemy = create(kind);
        enemy.sprite = new Sprite("/spx/guai" + kind + ".sprite", "/spx/guai" + kind + ".png");
        enemy.sprite.setLoop(true);
        if (nextKind % 2 == 0) {
            enemy.x = Math.min(hero.originX + 280, GameCanvas.levelWidth - 40);
            enemy.facing = 2;
        } else {
            enemy.x = Math.max(hero.originX - 40, 40);
            enemy.facing = 3;
            for (int i = 0; i < enemy.sprite.getSequenceCount(); i++) {
                enemy.sprite.setSequence(i);
                enemy.sprite.setTransform(2);
            }
            enemy.sprite.setSequence(0);
        }
        enemy.y = kind == 7 ? FEET + 10 : FEET;
        enemies.addElement(enemy);
        nextKind++;
    }

    private static GameObject create(int kind) {
        Sprite shot = new Sprite("/spx/guaidan.sprite", "/spx/guaidan.png");
        shot.setLoop(true);
        switch (kind) {
            case 0:
                return new WalkerEnemy();
            case 1:
                return new Crawler();
            case 2:
                return new JumperEnemy();
            case 3:
                GunnerEnemy gunner = new GunnerEnemy();
                gunner.gun = shot;
                return gunner;
            case 4:
                return new Monster();
            case 5:
                FlyingEnemy flying = new FlyingEnemy();
                flying.projectile = shot;
                flying.bubbleSprite = new Sprite(shot);
                return flying;
            case 6:
                CombatScene combat = new CombatScene();
                combat.bullets = shot;
                combat.hitSprite = new Sprite(shot);
                return combat;
            case 7:
                PlayScene brute = new PlayScene();
                brute.effect = shot;
                return brute;
            case 8:
                FlyingEnemy2 flyer = new FlyingEnemy2();
                flyer.bullets = shot;
                return flyer;
            case 9:
                ShooterEnemy shooter = new ShooterEnemy();
                shooter.bullets = shot;
                return shooter;
            default:
                BossEnemy boss = new BossEnemy();
                boss.bullets = shot;
                return boss;
        }
    }

    /** A met task is completed and paid out (hunt points, money, experience, items); the hub follows. */
    private void settle(int type) {
        if (hero.taskSlots[type][0] <= 0 || hero.hp <= 0) {
            return;
        }
        hero.updateQuest(type);
        if (!hero.isTaskDone(type)) {
            return;
        }
        hero.completeTask(type);
        hero.huntPoints += hero.rewardStats[0];
        hero.money += hero.rewardStats[1];
        hero.experience += hero.rewardStats[2];
        for (int i = 0; i < hero.dropIds.length; i++) {
            if (hero.dropIds[i] >= 0) {
                hero.addToInventory(hero.dropIds[i], hero.dropCounts[i], false);
            }
        }
        GameHost.instance.game.countdownRunning = false;
        GameHost.instance.showScreen(7);
    }

    public final void paint(Graphics g) {
        GameCanvas game = GameHost.instance.game;
        if (game.drawWipe(g, 0)) {
            return;
        }
        int shake = shakeTimer % 2 == 1 ? 3 : 0;
        g.translate(shake, 0);
        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 240, 320);
        g.setColor(110, 80, 60);
        g.fillRect(0, FEET - hero.originY, 240, 320 - FEET);
        g.setColor(40, 30, 30);
        g.fillRect(-hero.originX, 0, WALL, FEET);
        g.fillRect(GameCanvas.levelWidth - WALL - hero.originX, 0, WALL, FEET);
        for (int i = 0; i < enemies.size(); i++) {
            GameObject enemy = (GameObject) enemies.elementAt(i);
            enemy.move(hero.originX, hero.originY);
            enemy.paint(g);
            if (enemy instanceof BossEnemy) {
                ((BossEnemy) enemy).paintShots(g);
            }
        }
        game.drawDrops(g);
        hero.render(g, 0, 0);
        game.drawTransition(g);
        g.translate(-shake, 0);
        game.drawCountdown(g);
        game.drawTooltip(g);
        game.drawBattleHud(g, 0, 0);
        game.drawMessage(g);
        if (game.dialogShown) {
            game.drawDialog(g);
        }
        if (menuOpen) {
            game.drawPanel(g);
            if (game.adjustPanel(menuClosing) && menuClosing == 1) {
                game.popupImages = null;
                menuOpen = false;
            }
        }
        game.drawWipe(g, 1);
        // The hero's white flash last: its check (isChecksum14Invalid) stops the rest of the frame.
        hero.renderOverlay(g);
    }
}
