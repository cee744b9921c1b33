/*
 * Spawns and draws bursts of coloured particles from a single origin point. Every sixth tick call
 * updates all live particles once. If the queue has room and the burst limit allows, it also adds
 * a 10 by 10 grid of particles at the origin in one random colour. Positions and speeds are
 * fixed-point with 8 fractional bits, and directions come from a 36-step integer sine table scaled
 * by 256.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem
{
  private static final int[] colors = {16711680, 65280, 16776960, 16711935, 65535 };
  private int clipX = 0;
  private int clipY = 0;
  private int clipWidth = 240;
  private int clipHeight = 320;
  private int originX;
  private int originY;
  private final Random random = new Random();
  private final LinkedQueue particles = new LinkedQueue();
  /**
   * -1 means there is no limit on bursts. spawned counts bursts, not particles, and reset sets it
   * back to 0.
   */
  private int maxSpawn = -1;
  private int spawned = 0;
  private int tickCount;

  public ParticleSystem(int sx, int sy, int sw, int sh)
  {
    this.spawned = 0;
    this.maxSpawn = -1;
  }

  public final void setOrigin(int x, int y) {
    this.originX = x;
    this.originY = y;
  }

  public final void render(Graphics g) {
    g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    drawParticles(g);
  }

  public final void advance() {
    Particle curr = (Particle)this.particles.first();
    while (curr != null) {
      // next is read before update, so the walk does not rely on curr's link after the call.
      Particle next = (Particle)LinkedQueue.nextOf(curr);
      curr.update();
      curr = next;
    }
  }

  public final synchronized void tick() {
    this.tickCount += 1;
    if (this.tickCount >= 6) {
      this.tickCount = 0;

      Particle p = (Particle)this.particles.first();

      while (p != null)
      {
        Particle next = (Particle)LinkedQueue.nextOf(p);
        p.update();
        p = next;
      }

      // Capacity is checked once, before the whole burst of 100 particles is added.
      if ((this.particles.hasCapacity()) && ((this.maxSpawn == -1) || (this.spawned < this.maxSpawn)))
      {
        this.spawned += 1;
        int spawnColor = colors[randomInt(colors.length)];
        int spawnX = this.originX << 8;
        int spawnY = this.originY << 8;

        for (int i = 0; i < 10; i++) {
          for (int j = 0; j < 10; j++) {
            int angle = i * 3 + randomInt(3);
            int spreadAngle = j * 3 + randomInt(3);
            int variation = 2 * sine(spreadAngle + 9);
            // The shifts <<8>>16 divide the product by 256, giving a speed in units of 1/256
            // pixel. For example, with angle 0 and spread 0, variation is 2 * 256 = 512, vx is 256
            // * 512 / 256 = 512 (2 pixels per step), and vy is 0.
            int vx = sine(angle + 9) * variation << 8 >> 16;
            int vy = sine(angle) * variation << 8 >> 16;
            int life = 20 + randomInt(20);
            Particle created = new Particle(spawnX, spawnY, vx, vy, spawnColor, life, this.clipY + this.clipHeight);

            this.particles.add(created);
          }
        }
      }
    }
  }

  public final synchronized void reset() {
    Particle p = (Particle)this.particles.first();
    while (p != null) {
      Particle next = (Particle)LinkedQueue.nextOf(p);
      p.remove();
      p = next;
    }
    this.spawned = 0;
    this.tickCount = 0;
  }

  private synchronized void drawParticles(Graphics g) {
    Particle current = (Particle)this.particles.first();

    while (current != null) {
      Particle next = (Particle)LinkedQueue.nextOf(current);
      current.paint(g);
      current = next;
    }
  }

  private int randomInt(int max) {
    // Clearing the sign bit makes the value non-negative, so the result lies between 0 and max -
    // 1.
    int value = this.random.nextInt() << 1 >>> 1;
    return value % max;
  }

  private static int sine(int angle) {
    // Angles step by 10 degrees, 36 per turn, and adding 9 turns sine into cosine. Example:
    // sine(27) = -sineTable[9] = -256.
    int a = angle % 36;
    if (a <= 9) return sineTable[a];
    if (a <= 18) return sineTable[(18 - a)];
    if (a <= 27) return -sineTable[(a - 18)];
    return -sineTable[(36 - a)];
  }

  private static final int[] sineTable = {
    0, 44, 88, 128, 165, 196, 
    222, 241, 252, 256 };
}
