package J2ME;

import javax.microedition.lcdui.Graphics;

import unnamed.Sprite;

public abstract class GameObject extends Object {
	public int facing = 2; // 2 left 3 right
	public int x;
	public int y;
	public int health;
	public int maxHealth;
	public int attackPower;
	public int power;
	public int pendingDamage;
	public int animation;
	public int timer;
	public Sprite sprite;
	public int removed;
	// Health shown by the bar, and the frames since it last lagged behind health.
	public int shownHealth;
	public int barTimer;
	// The sprite is drawn this far above y (40 for enemies that hover a row above their feet).
	public int heightOffset;
	public int dragOffset; // BossEnemy writes it (burrow and rise); nothing reads it

        
	// 移动
 	public final void move(int cameraX, int cameraY) { 
		// A nonzero removed skips the whole step, including the last-frame check.
		if (removed != 0) {  //如果停止
			return;
		} 
		sprite.setSequence(animation); 
		sprite.setPosition(this.x-cameraX, this.y-cameraY-heightOffset);
        // The position change does not advance the frame, so onLastFrame fires on every call while
        // the sprite sits on its last frame.
        if (sprite.getFrame() == sprite.getFrameCount() - 1) { // 播放到最后一帧时
			onLastFrame();
		}
		
	}
	public abstract void onLastFrame(); 

	public abstract void update(int cameraX, boolean hit);

	public void paint(Graphics g) {
		if (removed == 0) {
			sprite.paint(g);
		}
	}

	public final void onDeath() {
		sprite.releaseImages();
		sprite.dispose();
	}
}
