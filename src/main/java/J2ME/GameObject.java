package J2ME;

import unnamed.Path;

public abstract class GameObject extends Object {
	public int speed = 2; // 2 left 3 right
	public int x;
	public int y;
	public int health;
	public int maxHealth;
	public int attackPower;
	public int power;
	public int pendingDamage;
	public int pathIndex;
	public int timer;
	public Path path;
	public int frozen;

        
	// 移动
 	public final void move(int x, int y) { 
		// A nonzero frozen skips the whole step, including the arrival check.
		if (frozen != 0) {  //如果停止
			return;
		} 
		path.setAction(pathIndex); 
		path.setPosition(this.x-x, this.y-y);
        // The position change does not advance the frame, so onArrive fires on every call while
        // the path sits on its last frame.
        if (path.getFrame() == path.getFrameCount() - 1) { // 播放到最后一帧时
			onArrive();
		}
		
	}
	public abstract void onArrive(); 
}
