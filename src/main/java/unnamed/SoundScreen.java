/*
 * Shows the sound choice screen and records the player's answer. Each paint call draws the
 * background, an animated sprite and two icons, the second shifting by a small repeating offset. A
 * key of -7 or -6 saves the choice and moves on to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class SoundScreen
    implements Screen
{
    private Sprite sprite;
    private Image[] soundIcons;
    private int frameIndex;
    private int[] wobbleTable;

    public SoundScreen()
    {
        // Each offset is held for two frames, giving a 12-frame cycle that moves between 0 and 3
        // pixels.
        wobbleTable = new int[]
            {0,
            0, 1, 1, 2, 2, 3, 3, 2, 2,
            1, 1};
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
        loadImages();
    }

    @Override
    public final void paint(Graphics g) {
        GameCanvas world = GameHost.instance.game;

        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 240, 320);

        // nextFrame advances the sprite once per paint, so the animation speed follows the paint
        // rate.
        sprite.drawAt(g, 116, 0);
        sprite.nextFrame();

        world.drawFramedBox(g, -4, -214, 248, 74, 0, 320, false);
        g.drawImage(soundIcons[0], 120, 135, Graphics.HCENTER | Graphics.VCENTER);
        // Only the second icon is shifted; the first stays centred at x 120.
        g.drawImage(soundIcons[1], 120 + wobbleTable[frameIndex], 160, Graphics.HCENTER | Graphics.VCENTER);

        world.setStatusText(0, 1, -1, "");
        world.drawMessage(g);

        frameIndex++;
        // Wraps the offset index after the last table entry.
        if (frameIndex >= wobbleTable.length)
            frameIndex = 0;
    }

    public final void onKey(int key) {
        switch (key) {
        // -7 turns sound off and sets the level to 0. -6 turns it on. Both save the sound choice
        // and go to screen 2.
        case -7:
            GameHost.instance.musicOn = false;
            // Settings are loaded before volume is zeroed, so the zero is applied after
            // loading.
            GameHost.instance.sound = Settings.load();
            Settings.volume = 0;
            GameHost.instance.saveMusicSetting();
            GameHost.instance.showScreen(2);
            return;
        case -6:
            GameHost.instance.musicOn = true;
            // Here the setting is saved before Settings.load runs, the reverse of the order used
            // for -7.
            GameHost.instance.saveMusicSetting();
            GameHost.instance.sound = Settings.load();
            GameHost.instance.showScreen(2);
            return;
        }
    }

    @Override
    public final void update()
    {
    }

    private void loadImages()
    {
        // Load errors are ignored; any images and the sprite not yet created stay null.
        try
        {
            soundIcons = new Image[2];
            soundIcons[0] = Image.createImage("/sound0.png");
            soundIcons[1] = Image.createImage("/sound1.png");

            sprite = new Sprite("/menu/zhucaidantiao.sprite", "/menu/zhucaidantiao.png");
        }
        catch (Exception ex) {
        }
    }
}
