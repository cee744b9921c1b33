/*
 * Runs one patrolling enemy as a tick-driven state machine, called once per frame with a flag
 * saying whether the hunter is hitting it. State 0 waits, 1 walks and watches for the hunter, 6
 * winds up an attack, 2 strikes, 4 is a knockback pause and 5 is death. timer counts ticks in the
 * current state, and animation selects the sprite sequence that GameObject.move applies. Hit
 * damage and the hunter's position come from GameController's hunter, and damage queued in
 * pendingDamage is drained a little on each tick.
 */
package unnamed;

import java.util.Random;

import J2ME.GameObject;

public final class Enemy extends GameObject {
	private int state;		   // 当前状态
	private boolean hit; // 是否受到攻击
	private Random random;
	private boolean attacking;  // 已经移动 就是开枪过后
	private boolean active = true;
	private int hitCount;
	public Enemy() {
		random = new Random();
		health = 300;
		maxHealth = 300;
      // Starting at 30 lets the first state-0 tick push timer past 30, so the enemy begins walking
      // at once.
      timer = 30;
	}
	public final void update(int cameraX, boolean hit) {
		// Health of exactly zero still runs the tick, so the final check can set state 5; below
		// zero, only the animation advances.
		if (!active || health < 0) { 
			if(health<=0){
				sprite.nextFrame();
			}
			return;
		 }
		sprite.nextFrame();
		this.hit = hit; 
		if (this.health > 0 && this.hit) {
			// hitCount counts the ticks spent being hit and is cleared only when knockback
			// triggers.
			this.hitCount++;
			// On the third hit tick the enemy is knocked back, unless it has already attacked.
			if(this.hitCount > 2 && attacking == false){
				this.hitCount = 0;
				this.state = 4;
				this.animation = 2;
				this.timer = 0;
			}

			// Each hit tick removes attackPower times attackMode.
			health -= GameController.instance.hud.hunter.attackPower*GameEngine.attackMode; // 受到攻击，体力减少
			if(this.state != 5){ // 死亡时不改变方向
				// Hunter facing 3 turns the enemy to facing 2; any other facing turns it to facing
				// 3.
				int hunterFacing = GameController.instance.hud.hunter.facing;
				if(hunterFacing == 3) {
					if(facing != 2) // 不是向左就转身
					   turnAround();
				}else if(facing != 3){ // 不是向右就转身
					turnAround();
				}
			} 
		}
		switch (state) {
		case 0: animation = 0;
			timer++;
			if (timer > 30) {
				timer = 0; 
				state = 1;
				animation = 0;			
			}
			break; 
		case 1:
		case 2:
			// Walking and striking each last up to 40 ticks, after which the enemy drops back to
			// idle.
			if (timer < 40) {
				timer++; 
					if (x - cameraX >= -100 &&  x - cameraX <= 228) // 表示出现在屏幕上
					{
						if(state == 1){
							// 狼头人靠近猎人时会拍地
							int hunterx = GameController.instance.hud.hunter.path.getX();
							int myx = sprite.getX();
                          int hunterY = GameController.instance.hud.hunter.path.getY();
                          int hunterRowY = sprite.getY() + 40;
                           int attackRangeX = 45;
                           // The hunter must be on the row where its y equals sprite y plus 40,
                           // within 45 px, and in front. Example: hunter x 100, enemy x 70 facing
                           // 3; 70 lies inside 55..145 and left of the hunter, so the enemy enters
                           // state 6.
                           if ((hunterY == hunterRowY)
                                   && ((myx > hunterx - attackRangeX)
                                   && (myx < hunterx + attackRangeX)) && ((myx < hunterx && facing == 3) || (myx > hunterx && facing == 2))) {
								state = 6;
								animation = 1;
								timer = 0;
							   // This break leaves the state switch, so the enemy does not move on
							   // the tick it starts an attack.
							   break;
							  } // 敌人的攻击范围
						}else {
                            // soundOn stays false through the strike and becomes true only on the
                            // tick a blow lands.
                            GameEngine.soundOn = false;
							// Only frame 3 of the strike can land: a 40 by 40 box in front of the
							// enemy is tested against a 60 by 80 box above the hunter's feet, and
							// a landing deals 10 damage.
							if (sprite.getFrame() == 3) { // 攻击命中猎人时
                               int hunterX = GameController.instance.hud.hunter.path.getX();
                               int hunterY = GameController.instance.hud.hunter.path.getY();
                               if (GameView.rectsOverlap(sprite.getX() - 20, sprite.getY() - 40, 40, 40, hunterX - 30, hunterY - 80, 60, 80)) {
                                   GameEngine.soundOn = true;
                                   if ((facing == 2 && GameController.instance.hud.hunter.facing == 2) || (facing == 3 && GameController.instance.hud.hunter.facing == 3)) {
                                       GameEngine.switchFlag = true;
                                   }
                                    GameController.instance.hud.hunter.takeDamage(10);
							    
								 int r = Math.abs((random.nextInt())%100);
								if(r < 20){
								   	r = Math.abs((random.nextInt())%100);
								}
							}
							}
							if(timer > 25){ // 表示不再攻击猎人,原地待命
								turnAround();
								GameEngine.soundOn = false;
                                state = 0;
								timer = 0;  
								animation = 0;
                                attacking = false;
							}
						}
						
						// 边界判断 防止越出 
						switch (facing) {
						case 2:
							if (x > 20) {  // 与边界距离
								if(state == 1){
									x-=4;
								}else{
								  x=x;	
								}
								if (GameController.instance.levelScreen.getTileFlags(x - 16, y)[0] != 0) { // 表示前方撞到墙体
								  turnAround();
								} else if (GameController.instance.levelScreen.getTileFlags(x - 16, y)[2] == 0) { // 无立足点
								  turnAround();
								}
							} else {
								turnAround();
							}
							break;
						case 3:
							if (x < GameView.stageWidth-20) {
								if(state == 1){
									x+=4;
								} else{
									x=x;
								}
								if (GameController.instance.levelScreen.getTileFlags(x + 16, y)[1] == 1) { // 表示前方撞到墙体
									turnAround();
								} else if (GameController.instance.levelScreen.getTileFlags(x + 16, y)[2] == 0) { // 无立足点
									turnAround();
								}
							} else {
								turnAround();
							}
							break;
						}
					}
			} else {
				state = 0;
				timer = 0;
				attacking = false;
			}
			break;
		case 4:
			if (!this.hit) {
				// Knockback holds while hits continue or the enemy has no footing; after that it
				// waits 4 ticks, then goes idle or dies.
				if (GameController.instance.levelScreen.getTileFlags(x, y)[2] != 0) { // 有立足点
					timer ++;
					if(timer > 3){  // 延时3
						if (health <= 0) {
							state = 5;
							animation = 0;
							timer = 0;
						} else {
							state = 0;
							animation = 0;
						}
					}
				}
			}
			break;
		case 5:
			break;
		case 6: 
			attacking = true;  // 表示开枪后 
			timer ++ ;
			animation = 1;
			if(timer > 15){ // 停止攻击
				timer = 0;
				state = 2;
				animation = 2;
			}
			break;
		}

		//体力
         if (pendingDamage > 0) {
             if (health > 0 && (health - pendingDamage) <= 0) {
				 pendingDamage = 0;
				 health = 0;
			 }
			if (pendingDamage < 10) {
				health -= pendingDamage;
				pendingDamage = 0;
			} else {
				if (pendingDamage > 20) {
					pendingDamage -= 20;
					health -= 20;
				} else { 
					pendingDamage -= 10;
					health -= 10; 
				}
			}
		}
		 // Whichever path lowered health, reaching zero forces state 5 with the timer reset.
		 if (health <= 0 && state != 5) {
			 timer = 0;
			state = 5;
			animation = 0;
		}
	}
	/**
	 * Flips direction and mirrors (2) or restores (0) every action. The sprite is left on its last
	 * action until setAction is called again.
	 */
	private void turnAround() {
		if (facing == 2) { 
			facing = 3;
			for(int i = 0; i<sprite.getActionCount(); i++){ 
				sprite.setAction(i);
				sprite.setTransform(2);
			}
		} else { 
			facing = 2;
			for(int i = 0; i<sprite.getActionCount(); i++){ 
				sprite.setAction(i);
				sprite.setTransform(0);
			}
		}
		// Resetting timer also restarts the 40-tick walk each time the enemy turns at an edge or a
		// wall.
		timer = 0;
	}
	public final void onLastFrame() {    }
}
