/*
 * Runs one sword enemy as a per-frame state machine: update takes the camera x and whether the
 * player's blade struck it, applies hit damage and turning, then runs the current state, which
 * walks, patrols, lunges, recoils or strikes the player through GameController.hud.player and
 * GameCanvas flags. The fields state, animation and timer are shared by update, turnAround and
 * onLastFrame, with timer counting frames inside the current state. Once health reaches zero,
 * animations 6 and 7 play until onLastFrame marks the object removed.
 */
package unnamed;

import java.util.Random;

import J2ME.GameObject;
import game.GameController;

public final class Enemy2 extends GameObject{

	/**
	 * 0 walk, 1 patrol at 1 px per frame, 2 strike, 3 patrol at 4 px per frame, 4 recoil, 5 dead,
	 * 6 halt then run.
	 */
	private int state;
	private boolean hit;
	private boolean active = true;
	private int hitCount;
	/**
	 * Set only in state 6; state 3 may strike only while it is true, and it blocks the forced
	 * recoil.
	 */
	private boolean readyToShoot;
	private Random random = new Random();

	/**
	 * Timer starts at 30, so the first update in state 0 raises it to 31, passes the > 30 test and
	 * enters state 1 at once.
	 */
	public Enemy2(){
		this.health=300;
		this.maxHealth=300;
		this.timer=30;
	}
	
	public final void update(int cameraX,boolean hit){
		if(!this.active) {// 待機状態の時は、ここで自らの処理を終了
			return;
		}else if(this.health<=0){
			if(this.health<=0){
				this.sprite.nextFrame();
			}
		return;
		}else{
			this.sprite.nextFrame();
		}
		
		//プレイヤーが斬っているか判定
		this.hit = hit;
		
		if(this.health > 0 && this.hit) {// 刀に攻撃を受けた時の処理
			this.hitCount++;
			
			// 連続kb回数が数回に達したら
			if(this.hitCount > 2){
				// A hit beyond the second forces recoil state 4 unless readyToShoot is set, in
				// which case the count keeps growing.
				if(!this.readyToShoot){
					//連続kb回数リセット
					this.hitCount = 0;
					//キャンセルムーブを行う
					this.state = 4;
					this.animation = 5;
					this.timer = 0;
				}
			}
		
			this.health -= GameController.hud.player.attackPower*GameCanvas.attackMode;
			
			// ダメージを与えられたら、敵の移動方向を反転させる。
			if(this.state != 5 && this.state != 3) {
				if (this.state != 3) {
					// ダメージを与えられたら、敵の移動方向を反転させる。
					if (GameController.hud.player.direction == 3) {
						if (this.facing != 2) {// まだ反転されてないとき
							this.turnAround();
							this.timer = 0;
						}
					} else if (this.facing != 3) {// まだ反転されてないとき
						this.turnAround();
						this.timer = 0;
					}
				}
			}
		}// end sowonded

		// facing 2 moves left, 3 moves right. State 5 has no case; only sprite
		// frames and onLastFrame run once health is gone.
		switch (this.state){
		
		case 0://walk
			this.animation=0;
			this.timer++;
		
			if (this.timer > 30) {
				this.timer = 0;
				this.state = 1;
				this.animation=1;
			} 
			break;
		
		case 1://attack
		case 3:
			
			// Entering state 3 through a wall or ledge turn leaves timer at 100, which is already
			// past 40, so the next frame falls back to walking.
			if(this.state==3 && this.timer<40){
				// 時間差攻撃待機中または連続攻撃待機中
				this.timer++;
				this.animation=3;
				
			}else if(this.state==1 && this.timer<105){
				
				this.timer++;
				this.animation=1;
				//攻撃モーション以外の処理
			}else{
				this.state=0;
				this.timer=0;
				this.readyToShoot=false;
				break;
			}
				
			//進行方向の反転
			if (this.x - cameraX >=-100 && this.x - cameraX <=228) {
				// 画面外で完全停止
				//プレイヤーの居場所を取得
				int playerX=GameController.hud.player.path.getX();
				//プレイヤーが現在と同じ面にいるかチェック
				if(GameController.hud.player.path.getLayer()==this.sprite.getLayer()){
				
					if(this.state==1){
					// Within 120 px of the player and moving toward them, the enemy switches to
					// state 6; this break leaves the outer switch and skips movement.
					if(this.sprite.getX()>playerX-120 && this.sprite.getX()<playerX+120 && ((this.sprite.getX()<playerX && this.facing==3) || (this.sprite.getX()>playerX && this.facing==2))){
						//画面内にプレイヤーがいる時に後ろ向きだったら攻撃に処理を飛ばす
						this.state=6;
						this.animation=4;
						this.timer=0;
						break;
					}
					}else{
						// In state 3 the range shrinks to 30 px and the strike also needs
						// readyToShoot.
						if(this.sprite.getX()>playerX-30 && this.sprite.getX()<playerX+30 && ((this.sprite.getX()<playerX && this.facing==3) || (this.sprite.getX()>playerX && this.facing==2)) && this.readyToShoot){
							//画面内にいて、タイミングをずらして後ろ向きだったら攻撃に処理を飛ばす
						
							this.state=2;
							this.animation=2;
							this.timer=0;
						
							break;
						}
					}
				}
				switch (this.facing) {
				case 2: // 左向き
					if (this.x > 20) {
						
						//攻撃中は移動量を変える
						if(this.state==1){
							this.x--;
						}else{
							this.x-=4;
						}
						// 脚が当たり判定の壁について反転
						if (GameController.stage.getCollision(this.x - 16, this.y)[0] != 0) {
							this.turnAround();
							this.timer=100;//timerに大きい数字を入れることで、攻撃モーション中に方向を変えても、デフォルトモーションに一旦戻させる
							break;
						}
						// 落ちないように反転
						if (GameController.stage.getCollision(this.x - 16, this.y)[2] == 0) {
							this.turnAround();
							this.timer=100;
						}
					} else { // 画面最端で反転
						this.turnAround();
					}
					break;
				case 3: // 右向き
					if (this.x < World.width - 20) {
						
						//攻撃中は移動量を変える
						if(this.state==1){
							this.x++;
						}else{
							this.x+=4;
						}
						// 脚が当たり判定の壁について反転
						if (GameController.stage.getCollision(this.x + 16, this.y)[1] == 1) {
							this.turnAround();
							this.timer=100;
							break;
						}
						// 落ちないように反転
						if (GameController.stage.getCollision(this.x + 16, this.y)[2] == 0) {
							this.turnAround();
							this.timer=100;
						}
					} else {
						// 画面最端で反転
						this.turnAround();
					}
					break;
				}
				
			}
			
			break;
			
		case 2://attack
			this.readyToShoot=false;//走り攻撃かどうかのフラグを初期化
			this.timer++;
			GameCanvas.shakeTimer=6;//武士撫で切りによる画面振動処理
			// Entering with timer 0, the first frame raises it to 1 and damages the player; the
			// second raises it to 2 and returns to state 1, so each strike hits once.
			if(this.timer>1) {
				GameCanvas.soundOn=false;
				this.turnAround();
				this.state=1;
				this.timer=0;
				this.animation=3;
				break;
			}else{
			GameCanvas.soundOn=true;
			
			//当たり判定の設定
			GameCanvas.dieFlag=true;
				//死亡理由を敵種別ごとに設定
				//左向き(鎌鼬)に当たったなら
				if((this.facing==2 && GameController.hud.player.direction==2)||(this.facing==3 && GameController.hud.player.direction==3)){
					GameCanvas.switchFlag=true;//主人公を入れ替える
				}

			GameController.hud.player.damage(50);
			}
			
			break;
			
		case 4://daiji
			// Recoil waits for a frame without a hit, then needs four grounded frames (timer > 3)
			// before choosing the next state.
			if(!this.hit) {
				if (GameController.stage.getCollision(this.x, this.y)[2] != 0) {//接地しているか
					this.timer++;
					if (this.timer > 3) {
						this.timer = 0;
						if (this.health <= 0) {
							// kb or die sequence
							this.state = 5;
							this.animation = 6;
							this.timer = 0;
						} else {
							// Math.abs of nextInt() % 100 lies in 0..99, so values below 30 pick
							// state 3, roughly 30 percent of cases.
							if(Math.abs(random.nextInt()%100)<30){//100分の30で居合い切り開始
								// switch attack sequence
								this.state = 3;
								this.animation = 3;
							}else{
								this.state=1;
								this.animation=1;
							}
						}
					}
				}
			}
			
			break;
			
		case 6://walk2->stop
			this.readyToShoot=true;//走り攻撃かどうかのフラグを設定

			this.timer++;
			// Timer 1 to 14 shows pose 4, 15 onward pose 2; after timer passes 50 it moves to
			// state 3 with readyToShoot still true.
			if(this.timer<15){  //停止
				this.animation=4;
			}else{	  //走り攻撃

				this.animation=2;
			}
			
			if(this.timer>50){//走り攻撃終了
				this.timer=0;
				this.state=3;
				this.animation=3;
			}
			break;
		}
			
		
		//ダメージ判定が1フレームでまたがった場合、HPはどこまで減少するか
		if(this.pendingDamage > 0) {
			// A backlog that would empty health zeroes both at once; otherwise at most 20 drains
			// per frame, so 35 pending drains as 20, 10, then 5.
			if(this.health > 0 && this.health - this.pendingDamage <= 0){
				this.pendingDamage = 0;
				this.health = 0;
			}
			if (this.pendingDamage < 10) {//10未満はまとめて適用
				this.health -= this.pendingDamage;
				this.pendingDamage = 0;
			}else if(this.pendingDamage > 20) {//20を超える場合は20ずつ適用
				this.pendingDamage -= 20;
				this.health -= 20;
			}else {//その他の場合
				this.pendingDamage-=10;
				this.health -= 10;
			}
		}
		
		// Skip when already on animation 6 or 7 so the death sequence isn't restarted every frame.
		if(this.health <= 0 && this.animation!=6 && this.animation!=7){
			//攻撃モーション中も含めて武士の死亡処理
			this.timer = 0;
			this.state = 5;
			this.animation = 6;
		}
	}
	
	// 進行方向を反転させる
	private void turnAround(){
		if(this.facing == 2) {
			this.facing = 3;
			for (int i = 0; i < this.sprite.count(); i++) {
				this.sprite.select(i);
				this.sprite.setTransform(2);
			}
		} else {
			this.facing = 2;
			for (int i = 0; i < this.sprite.count(); i++) {
				this.sprite.select(i);
				this.sprite.setTransform(0);
			}
		}
		this.readyToShoot=false;//走り攻撃かどうかのフラグを初期化
		// Callers that need another timer value, such as the wall turn setting 100, must assign it
		// after this call.
		this.timer = 0;
	}
	
	public final void onLastFrame() {
		switch(this.animation) {
		case 6:
			this.timer = 0;
			this.animation = 7;
			break;
		case 7:
			this.timer++;
			// Sets removed once more than 10 last-frame calls have happened on animation 7.
			if (this.timer > 10) {
				this.removed = 1;
				GameController.hud.player.killCount++;
			}
			
			
		}
	}
}
