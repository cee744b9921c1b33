package unnamed;

import J2ME.MyMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    public static int appState;
    public BattleScene battle;
    public String labels[];
    int pageIndex;
    public int cursorIndex;
    public int selectedItem;
    public int levelNumber;
    public int bonus;
    public int hits;
    public Image iconImages[];
    public int angle;
    int damage;
    int armor;
    private int particleCount;
    private int maxParticles;
    private int sceneScrollC;
    private int introX;
    private int cameraX;
    private int cameraY;
    private int cameraZoom;
    private int cameraShake;
    private Image menuImages[];
    private Image crosshairImage;
    private ScreenWipe audio;
    public int focusIndex;
    private boolean resumable;
    private int hpBarX;
    private int tutorialTimer;
    boolean tutorialDone;
    private int barY;
    private static String encodedStrings[];
	private static byte data[];
    private int dataOffset = 0;
    private int dataPos;
    private long seedA;
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image scratchImage;
    private byte headerByte;
    private final byte keyBuffer[] = new byte[256];
    private int bufferPos;
    private int bufferLen;
    private int readPos;
    private int shaH1;
    private int mixState;
    private int mixTemp;
    private int mixIndex;
    private long mixSeed;
    private int mixCount;
    private byte shaBuffer[];
    private int shaW[];
	private static int initCount;
    private static long expectedCheck5 = 1943667727;
    private static long expectedCheck7 = -1013564045;
    private static long expectedCheck19 = 3439392;
	

    public final void drawMenu(Graphics graphics)
    {
        if(menuImages == null)
            try
            {
                menuImages = new Image[3];
                menuImages[0] = Image.createImage("/menu/menu1.png");
                menuImages[1] = Image.createImage("/menu/menu2.png");
                menuImages[2] = Image.createImage("/menu/menu3.png");
                crosshairImage = Image.createImage("/menu/menuR.png");
            }
            catch(IOException _ex) { }
        // Each layer offset wraps by 480 once at or past -240, so a copy leaving on the left
        // re-enters on the right. The test runs before the step, so an offset can dip a few pixels
        // below -240 for one frame.
        if(particleCount <= -240)
            particleCount += 240 * 2;
        if(maxParticles <= -240)
            maxParticles += 240 * 2;
        if(sceneScrollC <= -240)
            sceneScrollC += 240 * 2;
        if(introX <= -240)
            introX += 240 * 2;
        if(cameraX <= -240)
            cameraX += 240 * 2;
        if(cameraY <= -240)
            cameraY += 240 * 2;
        if(cameraZoom <= -240)
            cameraZoom += 240 * 2;
        if(cameraShake <= -240)
            cameraShake += 240 * 2;
        particleCount--;
        maxParticles -= 3;
        sceneScrollC -= 5;
        introX--;
        cameraX -= 3;
        cameraY -= 5;
        cameraZoom -= 10;
        cameraShake -= 10;
        // Anchor 20 is TOP|LEFT; each layer is drawn twice at separate offsets, and pairs
        // scrolling at different speeds give the parallax.
        graphics.drawImage(menuImages[0], particleCount, 0, 20);
        graphics.drawImage(menuImages[0], introX, 0, 20);
        graphics.drawImage(menuImages[1], maxParticles, 40, 20);
        graphics.drawImage(menuImages[1], cameraX, 40, 20);
        graphics.drawImage(menuImages[2], sceneScrollC, 90, 20);
        graphics.drawImage(menuImages[2], cameraY, 90, 20);
        graphics.drawImage(crosshairImage, 0, 0, 20);
        graphics.drawImage(menuImages[1], cameraZoom, 180, 20);
        graphics.drawImage(menuImages[1], cameraShake, 240, 20);
    }

    public final void releaseMenuImages()
    {
        if(crosshairImage != null)
        {
            // Both references are cleared so the next drawMenu reloads all four images.
            crosshairImage = null;
            menuImages = null;
        }
    }

    public final void drawTransition(Graphics g)
    {
        // A negative focusIndex means no transition is running; it counts 0 to 34, advancing the
        // wipe 8 steps per frame.
        if(focusIndex < 0 || focusIndex >= 35)
            return;
        if(audio == null)
            audio = new ScreenWipe(0, 0, 176, 208);
        audio.setPosition(battle.animFrames.getX(), battle.animFrames.getY() - 40);
        for(int i = 0; i < 8; i++)
            audio.update();
        focusIndex++;
        audio.draw(g);
        if(focusIndex == 35)
        {
            // Reset to -1 so the transition does not replay, then hand control back to the battle
            // in state 9.
            focusIndex = -1;
            audio.reset();
            battle.state = 9;
        }

        battle.advance(10);
    }

    public final void startWipe()
    {
        resumable = true;
        tutorialTimer = 4;
        hpBarX = 0;
    }

    public final boolean drawWipe(Graphics g, int dir)
    {
		int cnt;
		int i;
       
		tutorialDone = false;
        if(dir == 0)
        {
		    if(resumable)
            {
                g.setColor(0);
                // Strips are 20 px high and lag 2 px per index. On the first frame after
                // startWipe, hpBarX is -2, so strip i gets -2 + 2i, capped at 20.
                hpBarX -= 2;
                for(cnt = 0; cnt < 12; cnt++)
                {
                    // The opening wipe ends once the last strip's lagging value reaches 0, that is
                    // when hpBarX is -20; the method then returns false.
                    if(cnt == 11 && tutorialTimer <= 0)
                    {
                        hpBarX = 10 * 2;
                        resumable = false;
                    }
                    tutorialTimer = hpBarX + cnt * 2;
                    if(tutorialTimer > 10 * 2)
                        tutorialTimer = 10 * 2;
                    g.fillRect(0, 208 - cnt * 20 + 20 - tutorialTimer, 176, 20 - tutorialTimer);
                }

            }
        } else
        {
            g.setColor(0);
            hpBarX -= 2;
            for(i = 0; i < 11; i++)
            {
                tutorialTimer = hpBarX + i * 2;
                if(tutorialTimer > 10 * 2)
                    tutorialTimer = 10 * 2;
                if(20 - tutorialTimer > 40)
                    tutorialDone = true;
                g.fillRect(0, i * 20 + 20 - tutorialTimer, 176, tutorialTimer);
            }


        }
        return resumable;
    }

    public final void drawStatusBar(Graphics g, int hp, int maxHp, int oldHp, int delta, int offsetX)
    {
		int tmp;

		g.drawImage(App.instance.messageText.background, offsetX, barY, 20);
		tmp = offsetX + 31 + 7;
		drawNumberRight(g, tmp + offsetX, barY - 8, maxHp);
		drawNumberLeft(g, (offsetX + 31) - 2 + offsetX, barY - 8, hp);
        g.drawImage(iconImages[10], offsetX + 31 + offsetX - 1, barY - 8, 20);
        if(oldHp != hp)
        {
            g.setColor(248, 17, 76);
            // The red trailing part is drawn first and the green part over it; widths scale to 55
            // px, so 30 of 60 HP gives 27 px. maxHp must not be 0.
            g.fillRect(offsetX + 4, barY + 4, (55 * (oldHp - delta)) / maxHp, 3);
        }
        g.setColor(156, 255, 0);
        g.fillRect(offsetX + 4, barY + 4, (55 * hp) / maxHp, 3);
    }

    // RC4 key schedule
    private void rc4Init(byte[] key)
    {
        int j = 0;
        for(int i = 0; i < 256; i++)
            keyBuffer[i] = (byte) i;

        for(int i = 0; i < 256; i++)
        {
            // The key repeats cyclically over the 256 rounds; an empty key divides by zero here.
            j = j + keyBuffer[i] + key[i % key.length] & 0xff;
            byte b = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = b;
        }

        // These hold the RC4 i and j indices, so successive rc4Crypt calls continue one keystream.
        bufferPos = 0;
        bufferLen = 0;
    }

	// Hash of a string, used by the integrity checks
    private static final int hashString(String str)
	{
        // Bytes are folded from last to first, multiplying by 0x93 before each XOR; the result
        // uses the platform's default encoding.
        byte[] data = str.getBytes();
		int result = 0x93;
		try 
		{
            int length = data.length;
            while (length > 0) {
                length--;
                result *= 0x93;
                result ^= data[length];
            }
			
			return result;
		} catch (Exception e) {
			return result;
		}
    }

    public static long time()
    {
        if(initCount >= 1)
            return System.currentTimeMillis();
        return 0L;
    }

    public static InputStream getResourceAsStream(Class c, String path)
    {
        if(initCount >= 1)
        {
            if(c != null)
                return c.getResourceAsStream(path);
            // Without a class the lookup goes through String, whose package would resolve a
            // relative path, so the path is made absolute.
            if(!path.startsWith("/"))
                path = "/" + path;
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }
	
	// Decodes strings used by the anti-piracy check
    private String decodeString(String str)
    {
        char chars[] = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);
        char key = '\0';
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] - 1 ^ key++);

        return new String(chars);
    }

    // RC4 stream cipher
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        int i = bufferPos;
        int j = bufferLen;
        for(int n = 0; n < len; n++)
        {
            i = i + 1 & 0xff;
            j = j + keyBuffer[i] & 0xff;
            byte b = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = b;
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ keyBuffer[keyBuffer[i] + keyBuffer[j] & 0xff]);
        }

        bufferPos = i;
        bufferLen = j;
    }

    private final void shaInit()
    {
        readPos = 1732584193;
        shaH1 = -271733879;
        mixState = -1732584194;
        mixTemp = 271733878;
        mixIndex = 0;
        mixSeed = 0L;
        mixCount = 0;
        // This overwrites the 0 set a few lines above; readPos through mixIndex hold the five
        // SHA-1 state words and mixSeed counts hashed bits.
        mixIndex = -1009589776;
        shaBuffer = new byte[64];
        shaW = new int[80];
    }

    private static void writeIntBE(byte[] dst, int off, int value)
    {
        dst[off] = (byte)(value >>> 24);
        dst[off + 1] = (byte)(value >>> 16);
        dst[off + 2] = (byte)(value >>> 8);
        dst[off + 3] = (byte)value;
    }

    // SHA-1 block transform over 64 bytes
    private void shaTransform(byte[] block, int offset)
    {
        int w[] = shaW;
        for(int i = 0; i < 16; i++)
        {
            w[i] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            offset += 4;
        }

        for(int i = 16; i < 80; i++)
        {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = t << 1 | t >>> 31;
        }

        int a = readPos;
        int b = shaH1;
        int c = mixState;
        int d = mixTemp;
        int e = mixIndex;
        int i;
        for(i = 0; i < 20; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 40; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 60; i++)
        {
            int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        for(; i < 80; i++)
        {
            int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        readPos += a;
        shaH1 += b;
        mixState += c;
        mixTemp += d;
        mixIndex += e;
        mixSeed += 512;
    }

    private final void shaFinish(byte[] dst, int off)
    {
        byte[] buf = shaBuffer;
        if(buf != null)
        {
            int pos = mixCount;
            // The bit count is taken before the 0x80 pad byte is added, since padding is not part
            // of the message length.
            long bits = mixSeed + (pos << 3);
            buf[pos++] = -128;
            // After the 0x80 byte the 8-byte length must fit in bytes 56..63. With 55 bytes
            // buffered it fits; with 56 or more an extra zero block is hashed first.
            if(pos > 56)
            {
                while(pos < 64)
                    buf[pos++] = 0;
                shaTransform(buf, 0);
                pos = 0;
            }
            while(pos < 56)
                buf[pos++] = 0;
            writeIntBE(buf, 56, (int) (bits >> 32));
            writeIntBE(buf, 60, (int) bits);
            shaTransform(buf, 0);
            // Dropping the buffers means a second call only rewrites the same digest, so shaInit
            // must run before hashing again.
            shaBuffer = null;
            shaW = null;
        }
        writeIntBE(dst, off, readPos);
        writeIntBE(dst, off + 4, shaH1);
        writeIntBE(dst, off + 8, mixState);
        writeIntBE(dst, off + 12, mixTemp);
        writeIntBE(dst, off + 16, mixIndex);
    }

    private final byte[] shaDigest()
    {
        byte[] digest = new byte[20];
        shaFinish(digest, 0);
        return digest;
    }

    private final void shaUpdate(byte[] data, int offset, int length)
    {
        // Top up a partly filled buffer first so the block boundaries match those of a single call
        // with all the data.
        if(mixCount > 0)
        {
            int fill = 64 - mixCount;
            if(length >= fill)
            {
                System.arraycopy(data, offset, shaBuffer, mixCount, fill);
                shaTransform(shaBuffer, 0);
                mixCount = 0;
                offset += fill;
                length -= fill;
            }
        }
        while(length >= 64)
        {
            shaTransform(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, shaBuffer, mixCount, length);
        mixCount += length;
    }

    public static Displayable getCurrentDisplayable()
    {
        return Display.getDisplay(midlet).getCurrent() != null && initCount >= 1 ? Display.getDisplay(midlet).getCurrent() : null;
    }

    private void incrementVerifyState()
    {
        initCount++;
    }

    private static int readIntBE(byte[] src, int off)
    {
        return (src[off] & 0xff) << 24 | (src[off + 1] & 0xff) << 16 | (src[off + 2] & 0xff) << 8 | src[off + 3] & 0xff;
    }

    // Decrypts the payload with RC4 and verifies its SHA-1 digest
    private byte[] decryptPayload(byte[] key, byte[] payload)
    {
        int length = payload.length;
        // The payload is 8 header bytes, then RC4 data whose last 20 bytes are a SHA-1 digest, and
        // a decrypted body needs 8 bytes for length and marker. So 36 bytes is the least input
        // that can pass. Byte 0 must equal headerByte, which the constructor sets to 2.
        if(length < 36 || payload[0] != headerByte)
            throw new IllegalArgumentException();
        shaInit();
        // The RC4 key is SHA-1 of header bytes 1..7 followed by the key, so changing any header
        // byte changes the whole keystream.
        shaUpdate(payload, 1, 7);
        shaUpdate(key, 0, key.length);
        byte[] digest = shaDigest();
        rc4Init(digest);
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(payload, 8, decrypted, 0, length - 8);
        shaInit();
        shaUpdate(payload, 0, 8);
        // The digest covers the plain header plus the decrypted bytes before the trailing 20. For
        // a 100-byte payload, decrypted is 92 bytes, the digest sits at decrypted[72..91] and the
        // body copied out is 64 bytes.
        shaUpdate(decrypted, 0, length - 28);
        digest = shaDigest();
        for(int i = 0; i < 20; i++)
            if(digest[i] != decrypted[i + (length - 28)])
                throw new IllegalArgumentException();

        int declaredLen = readIntBE(decrypted, 0);
        int marker = readIntBE(decrypted, 4);
        // The result size comes from the declared length, but length - 36 bytes are copied, so a
        // declared length smaller than that makes arraycopy throw.
        byte[] result = new byte[declaredLen];
        if(marker == -1)
            System.arraycopy(decrypted, 8, result, 0, length - 36);
        else
            throw new IllegalArgumentException();
        return result;
    }

    private byte[] loadPayload()
    {
        try
        {
			// Builds the key and decrypts the embedded payload
            byte[] key = new byte[16];
            // Each decoded string must give at least 8 bytes or arraycopy throws, which, like any
            // other failure here, returns null.
            System.arraycopy(decodeString("9ah6gea8").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("84a1224@").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    private void initResources()
    {
        try
        {
            data = loadPayload();
            int offset = 0;
            for(int i = 0; i < encodedStrings.length; i++)
            {
                // Each table entry becomes the decimal text of a 4-byte big-endian int. paint
                // later decodes entries 0 to 19 in place, one per frame.
                encodedStrings[i] = "" + ((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff);
                offset += 4;
            }

            // The image starts at byte 80, after the integer table. A null payload or bad image
            // data lands in the catch and ends the MIDlet.
            scratchImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if(scratchImage == null)
            {
                midlet.notifyDestroyed();
            }
        }
        catch(Exception e)
        {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics g, String s, int x, int y)
    {
        // A black copy offset one pixel in each direction gives the white text an outline.
        g.setColor(0);
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(s, x, y, 20);
    }

    public void shutdownMidlet()
            throws Exception
    {
        ((MyMIDlet)midlet).prepareAfterSplash();
        ((MyMIDlet)midlet).continueAfterSplash();
    }

    private void updateFrame()
    {
    }

    public GameCanvas(MIDlet midlet)
    {
        dataPos = 64;
        seedA = 2048L;
        headerByte = 2;
        // elapsedTime is static, so it is reset here before a new run loop counts frames.
        elapsedTime = 0L;
		GameCanvas.midlet = midlet;
        initResources();
		setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run()
    {
        long startTime;
        int sleep;
        // elapsedTime rises by 64 per shown frame only, so the loop ends after 32 shown frames at
        // exactly 2048. The checksum methods subtract that final value.
        while(elapsedTime < seedA)
        {
            if(isShown())
            {	
                startTime = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                sleep = (int)(System.currentTimeMillis() - startTime);
                // Frames are paced to 64 ms; a slow frame is not slept but still counts as 64 ms.
                if(sleep < dataPos)
                {
                    try
                    {
                        Thread.sleep(dataPos - sleep);
                    }
                    catch(Exception ex) { }
                    elapsedTime += dataPos;
                } else
                {
                    elapsedTime += dataPos;
                }
            }
		}
        // This unlocks time, getResourceAsStream and getCurrentDisplayable, which return 0 or null
        // until the loop ends.
        incrementVerifyState();
        try
        {
            shutdownMidlet();
        }
        catch(Exception _ex) { }
    }

    public void start2()
    {
        new Thread(this).start();
    }

    public void paint(Graphics graphics)
    {
        if(initCount >= 1)
        {

            return;
        }
        // Decoding one entry per paint spreads the work over the first 20 frames; once the run
        // loop finishes, paint returns early and decoding stops.
        if(dataOffset < 20)
        {
            encodedStrings[dataOffset] = decodeString(encodedStrings[dataOffset]);
            dataOffset++;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0xffffff);
        if(scratchImage != null)
            graphics.drawImage(scratchImage, getWidth() / 2, getHeight() / 2, 3);
    }

    public static boolean isChecksum19Invalid()
    {
        // Each check is valid only after its entry has been decoded in paint and run has finished,
        // since both feed the compared value.
        return expectedCheck19 != hashString(encodedStrings[19]) - elapsedTime;
    }

    public static boolean isChecksum5Invalid()
    {
        return expectedCheck5 != hashString(encodedStrings[5]) - elapsedTime;
    }

    public static boolean isChecksum7Invalid()
    {
        return expectedCheck7 != hashString(encodedStrings[7]) - elapsedTime;
    }
}
