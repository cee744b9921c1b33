/*
 * A point effect that stays hidden while offset falls by 28 per paint toward its y. It then
 * settles, draws one pixel on each paint, and drifts with damped velocity until life runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Particle extends Effect {

	private int offset = 320;
	private boolean settled;
	private int posX;
	private int posY;
	private int velX;
	private int velY;
	private final int color;
	private int life;

	Particle(int posX, int posY, int velX, int velY, int color, int life, int offset) {
		this.offset = offset;
		this.posX = posX;
		this.posY = posY;
		this.velX = velX;
		this.velY = velY;
		this.color = color;
		this.life = life;
	}

	final void update() {
		if (this.settled) {
			--this.life;
			if (this.life <= 0) {
				this.remove();
				return;
			}

			// positions and velocities are fixed-point with 8 fractional bits
			this.posX += this.velX * 6;
			this.posY += this.velY * 6;
			// Each tick removes 25/256 of the velocity (256 becomes 231); because of the integer
			// shift, a positive value of 10 or less never decays.
			this.velX -= this.velX * 25 >> 8;
			this.velY -= this.velY * 25 >> 8;
		}

	}

	final void paint(Graphics graphics) {
		graphics.setColor(this.color);
		if (this.offset > this.posY >> 8 && !this.settled) {
			this.offset -= 28;
		} else {
			this.settled = true;
			graphics.drawLine(this.posX >> 8, this.posY >> 8, this.posX >> 8, this.posY >> 8);
		}

	}
}
