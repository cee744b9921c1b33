package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: a number of sequences (actions), each with its own frames and its own
 * transform (0 none, 2 mirror). The .sprite file holds one line per sequence, "frames width
 * height"; the png holds every frame side by side, sequence after sequence, in one row. The
 * position is the sprite's feet: frames are drawn centred above it.
 */
public final class Sprite {

    private Image image;
    /** Per sequence: frame count, frame width, frame height and the x of its first frame. */
    private int[][] sequences;
    private int[] transforms;

    private int sequence;
    private int frame;
    private boolean loop;
    private int x;
    private int y;

    public Sprite(String spritePath, String imagePath) {
        try {
            String[] lines = TextUtil.split(TextUtil.readResource(spritePath).trim(), "\n");
            sequences = new int[lines.length][4];
            int left = 0;
            for (int i = 0; i < lines.length; i++) {
                String[] values = TextUtil.split(lines[i].trim(), " ");
                for (int j = 0; j < 3; j++) {
                    sequences[i][j] = Integer.parseInt(values[j]);
                }
                sequences[i][3] = left;
                left += sequences[i][0] * sequences[i][1];
            }
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transforms = new int[sequences == null ? 0 : sequences.length];
    }

    /** A copy that shares the frames but keeps its own sequence, frame, transforms and position. */
    public Sprite(Sprite other) {
        image = other.image;
        sequences = other.sequences;
        transforms = new int[other.transforms.length];
        System.arraycopy(other.transforms, 0, transforms, 0, transforms.length);
        sequence = other.sequence;
        frame = other.frame;
        loop = other.loop;
        x = other.x;
        y = other.y;
    }

    /** Selects a sequence; the frame starts again only when the sequence changes. */
    public final void setSequence(int index) {
        if (index != sequence) {
            sequence = index;
            frame = 0;
        }
    }

    public final int getSequence() {
        return sequence;
    }

    public final int getSequenceCount() {
        return sequences.length;
    }

    /** Sets the transform of the current sequence. */
    public final void setTransform(int transform) {
        transforms[sequence] = transform;
    }

    public final void setFrame(int index) {
        frame = index;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return sequences[sequence][0];
    }

    public final void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** One tick: the next frame, holding the last one unless the sprite loops. */
    public final void nextFrame() {
        if (frame < getFrameCount() - 1) {
            frame++;
        } else if (loop) {
            frame = 0;
        }
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        drawAt(g, x, y);
    }

    public final void drawAt(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        int[] s = sequences[sequence];
        int f = frame < s[0] ? frame : s[0] - 1;
        int transform = transforms[sequence] == 2 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0;
        g.drawRegion(image, s[3] + f * s[1], 0, s[1], s[2], transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void releaseImages() {
        image = null;
    }

    public final void dispose() {
        sequences = new int[][] {{1, 0, 0, 0}};
        transforms = new int[1];
        sequence = 0;
        frame = 0;
    }
}
