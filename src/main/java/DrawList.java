/*
 * Queues drawing commands for one frame in parallel arrays and caches the images those commands
 * use. Each add* method checks visibility with isInView against the TileMap camera, fills the
 * fields of slot drawIndex and calls enqueue, which records the slot in drawOrder and advances
 * drawIndex. A caller then renders a slot with drawItem, which dispatches on type to drawSprite,
 * drawText or a Graphics primitive. Single images load lazily from /images by name, while sprite
 * groups are built by slicing a cached image (buildGroup) or by decoding tile bytes from
 * /imgMap.dat (loadGroup). Image ids of 100 or more address group frames. Sprite and two-tone text
 * drawing leave the clip on the 128x128 camera window.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Collects drawing commands for the current frame and caches images.
 *
 * <p>Other engine modules enqueue work through the {@code add*} methods; each
 * queued entry is rendered by {@link #drawItem(Graphics, int)}.</p>
 */
public final class DrawList
{

    /** Base names of the images loaded from {@code /images}. */
    public static final String[] imageNames = {
        "blood",
        "bloodbottle",
        "dead_effect",
        "enemy_0",
        "enemy_1",
        "enemy_2",
        "enemy_3",
        "enemy_4",
        "hit_effect",
        "icon",
        "life1",
        "m2",
        "magic3",
        "magicbook",
        "magicbottle",
        "monternet",
        "role",
        "skill3",
        "Trap1",
        "Trap2"
    };

    /**
     * Parallel to imageNames: entry i holds the image for imageNames[i], and null means not loaded
     * yet. getImage fills entries; clearImage and resetCaches empty them.
     */
    private static Image[]            imageCache = new Image[imageNames.length];
    /**
     * Sized like imageCache and replaced together with it by resetCaches.
     */
    private static Image[]            spareImageCache  = new Image[imageNames.length];
    /**
     * Twenty sprite groups, each an array of frames. A null group means not loaded, which is what
     * isGroupEmpty tests. Frames are addressed by the encoded id group*100+frame.
     */
    private static Image[][]          groupImages = new Image[20][];

     // tile number key values
    public static final String[] mapKeys = { "0", "14", "15", "16", "20", "24", "25", "26", "27", "3", "40" };
    
    // draw list node data
    
    public static int drawIndex = 0;
    /**
     * Slot numbers in the order they were queued; drawCount entries are valid.
     */
    public static int[] drawOrder = new int[1000];
    /**
     * Next free position in drawOrder, advanced by one in each enqueue.
     */
    public static short drawCount;
    
    /**
     * The arrays below form one record per slot index. Each add* method writes only the fields its
     * type needs, so the other fields keep whatever an earlier use of the slot left there.
     */
    public static short[] srcX = new short[1000];
    public static short[] srcY = new short[1000];
    public static short[] srcWidth = new short[1000];
    public static short[] srcHeight = new short[1000];
    /**
     * Same coordinate space as TileMap.cameraX and cameraY, which isInView subtracts from these
     * values.
     */
    public static short[] posX = new short[1000];
    public static short[] posY = new short[1000];
    /**
     * For lines (type 3) these hold the end point, because drawItem passes them as x2 and y2 to
     * drawLine.
     */
    public static short[] width = new short[1000];
    public static short[] height = new short[1000];
    /**
     * For round rectangles these are the corner arc sizes. For arcs (type 2) drawItem passes them
     * as the start angle and arc angle.
     */
    public static short[] arcWidth = new short[1000];
    public static short[] arcHeight = new short[1000];
    /**
     * Recorded by every add* method; drawItem does not read it.
     */
    public static short[] depth = new short[1000];
    /**
     * Below 100 this indexes imageCache; from 100 up it is a group-encoded id resolved by
     * getGroupImage.
     */
    public static short[] imageIndex = new short[1000];
    /**
     * MIDP Graphics anchor bits, for example 20 = TOP|LEFT and 36 = BOTTOM|LEFT.
     */
    public static int[] anchor = new int[1000];
    /**
     * 0 means none, 1 horizontal mirror, 2 vertical mirror, 3 both (drawn as a 180 degree
     * rotation). drawSprite maps these values.
     */
    public static byte[] transform = new byte[1000];
    public static boolean[] filled = new boolean[1000];
    public static int[] color = new int[1000];
    public static String[] text = new String[1000];
    /**
     * Draw kind that drawItem dispatches on: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 5 image.
     */
    public static byte[] type = new byte[1000];



    /** Returns the cached image at {@code index}, loading it from resources if needed. */
    public static Image getImage(int index) {
        // Loads lazily. If loadImage fails it returns null and null is cached, so the next call
        // tries loading again.
        Image image = imageCache[index];
        if (image == null) {
            imageCache[index] = loadImage(imageNames[index]);
            image = imageCache[index];
        }
        return image;
    }

    /** True if the sprite group at {@code groupId} has not been loaded. */
    public static boolean isGroupEmpty(byte groupId) {
        // Only a null group counts as empty; a loaded group whose frames are null still reports
        // false.
        if (groupImages[groupId] == null) {
            return true;
        }
        return false;
    }

    /** Resolves a group-encoded image id (group {@code id / 100}, frame {@code id % 100}). */
    public static Image getGroupImage(int id) {
        // Example: id 312 gives group 3, frame 12. The group must already be loaded, since an
        // unloaded group is null here.
        int group = id / 100;
        int frame = id % 100;
        return groupImages[group][frame];
    }

    /** Builds a map tile image from {@code /imgMap.dat} for the given tile slot. */
    public static Image createMapImage(byte offset) {
        // Image.createImage decodes the bytes as a complete image file, so each slice must be a
        // whole encoded image.
        byte[] imageData = readImageData( offset);
        Image image = Image.createImage( imageData, 0, imageData.length);
        return image;
    }

    /** Extracts one tile's raw bytes from {@code /imgMap.dat} by offset/length. */
    public static byte[] readImageData(byte offset) {
        // Opens a fresh stream on every call, so skipBytes below counts from the start of the
        // resource.
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream( "/imgMap.dat"));
        int offsetToFind = 0;
        int lengthToFind = 0;
        byte[] buffer = null;
        try 
        {
            // Each case gives where one tile's bytes start and how many there are. The slices are
            // back to back: case 1 starts at 275 = 0 + 275, and case 2 starts at 528 = 275 + 253.
            // Any other offset keeps length 0, giving an empty buffer.
            switch (offset) {
                case 0: {
                    offsetToFind = 0;
                    lengthToFind = 275;
                    break;
                }
                case 1: {
                    offsetToFind = 275;
                    lengthToFind = 253;
                    break;
                }
                case 2: {
                    offsetToFind = 528;
                    lengthToFind = 297;
                    break;
                }
                case 3: {
                    offsetToFind = 825;
                    lengthToFind = 275;
                    break;
                }
                case 4: {
                    offsetToFind = 1100;
                    lengthToFind = 299;
                    break;
                }
                case 5: {
                    offsetToFind = 1399;
                    lengthToFind = 294;
                    break;
                }
                case 6: {
                    offsetToFind = 1693;
                    lengthToFind = 273;
                    break;
                }
                case 7: {
                    offsetToFind = 1966;
                    lengthToFind = 182;
                    break;
                }
                case 8: {
                    offsetToFind = 2148;
                    lengthToFind = 223;
                    break;
                }
                case 9: {
                    offsetToFind = 2371;
                    lengthToFind = 264;
                    break;
                }
                case 10: {
                    offsetToFind = 2635;
                    lengthToFind = 254;
                    break;
                }
                default: {
                    break;
                }
            }
            // The buffer is allocated before reading. If any later step throws, the catch below
            // swallows it and that buffer is returned as it stands.
            buffer = new byte[lengthToFind];
            stream.skipBytes(offsetToFind);
            stream.readFully( buffer, 0, lengthToFind);
            stream.close();
        }
        catch (Exception ex) {}
        return buffer;
    }

    /** Loads a sprite group of named images and stores them as group {@code id}. */
    public static Image[] loadGroup(String[] names, int id) {
        // The slot number passed to createMapImage is the position of the name in mapKeys.
        // Example: names {"15","3"} give frame 0 from slot 2 and frame 1 from slot 9. Names not
        // found in mapKeys leave their frame null. The method returns null, so frames are read
        // through getGroupImage.
        groupImages[id] = null;
        groupImages[id] = new Image[names.length];
        for (int i = 0; i < names.length; i++) 
        {
            // Linear search that stops at the first matching key.
            for (int j = 0; j < mapKeys.length; j++) 
            {
                if (names[i].equals( mapKeys[j])) 
                {
                    groupImages[id][i] = createMapImage((byte) j);
                    break;
                }
            }
        }
        return null;
    }
    
    /** Loads a resource image from the {@code /images} directory by base name. */
    public static Image loadImage(String name)
    {
        // On any failure the stack trace is printed and null is returned; getImage then caches
        // that null.
        Image img = null;
        try
        {
            // Example: name "role" resolves to /images/role.png.
            img = Image.createImage(new StringBuffer("/images/").append(name).append(".png").toString());
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }

        return img;
    }
    
    /** Slices {@code img} into the per-frame regions described by {@code regions}. */
    public static final void buildGroup(int img, byte[][] regions, int id) {
        // Each regions[i] is {x, y, w, h} stored as bytes, so values range from -128 to 127. For
        // every frame a transparent w by h image is created (ARGB 0), the source image is drawn
        // shifted by (-x, -y) so the region's corner lands at 0,0, and the result is copied into
        // an immutable Image.
        groupImages[id] = new Image[regions.length];
        for (int i = 0; i < regions.length; ++i) {
            groupImages[id][i] = DirectUtils.createImage(regions[i][2], regions[i][3], 0);
            groupImages[id][i].getGraphics().drawImage( getImage(img), -regions[i][0], -regions[i][1], 0x10 | 0x4);
            groupImages[id][i] = Image.createImage(groupImages[id][i]);
        }
        // The source stays cached through the loop and is released only afterwards, so a later
        // getImage(img) loads it from resources again.
        clearImage(img);
    }

    /** Releases the cached image at {@code index}. */
    public static void clearImage(int index) {
        imageCache[index] = null;
    }

    /** Releases the image group at {@code index}. */
    public static void clearGroup(int index) {
        groupImages[index] = null;
    }
    
    /** Drops all cached and spare images. */
    public static void resetCaches() {
        // Fresh arrays drop every cached single image. Sprite groups in groupImages are left
        // untouched.
        imageCache        = new Image[imageNames.length];
        spareImageCache = new Image[imageNames.length];
    }
    
    /** Enqueues a text draw command with the draw type {@code flag}. */
    public static void addText(byte flag, String text, int x, int y, int direction, int color, int depth) {
        // Unlike the other add* methods there is no visibility test, so the text is always queued.
        // drawItem renders it as text only when flag is 4.
        DrawList.text[drawIndex  ] = text;
        DrawList.type[drawIndex  ] = flag;
        DrawList.posX[drawIndex  ] = (short) x;
        DrawList.posY[drawIndex  ] = (short) y;
        DrawList.anchor[drawIndex  ] = direction;
        DrawList.color[drawIndex  ] = color;
        DrawList.depth[drawIndex  ] = (short) depth;
        enqueue();
    }
    
    /** Enqueues a round rectangle or arc shape ({@code mode} selects the shape type, {@code isFilled} fill vs. outline). */
    public static void addShape(byte mode, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean isFilled, int direction, int color, int depth) {
        // isInView accepts only anchors 20 and 36, so a shape with any other anchor is never
        // queued. drawItem treats mode 0 as a round rectangle and 2 as an arc.
        if (isInView( x, y, width, height, direction) )
        {
            DrawList.type[  drawIndex] = mode;
            DrawList.posX[  drawIndex] = (short) x;
            DrawList.posY[  drawIndex] = (short) y;
            DrawList.width[  drawIndex] = (short) width;
            DrawList.height[  drawIndex] = (short) height;
            DrawList.arcWidth[  drawIndex] = (short) arcWidth;
            DrawList.arcHeight[ drawIndex] = (short) arcHeight;
            DrawList.filled[  drawIndex] = isFilled;
            DrawList.anchor[   drawIndex] = direction;
            DrawList.color[   drawIndex] = color;
            DrawList.depth[   drawIndex] = (short) depth;
            enqueue();
        }
    }
    
    /** Enqueues a rectangle or line ({@code mode} selects the shape type, {@code isFilled} fill vs. outline). */
    public static void addRect(byte mode, int x, int y, int width, int height, boolean isFilled, int direction, int color, int depth) {
        // drawItem treats mode 1 as a rectangle and 3 as a line. For a line the visibility test
        // uses the end point as if it were a size.
        if (isInView( x, y, width, height, direction))
        {
            type[drawIndex] = mode;
            posX[drawIndex] = (short) x;
            posY[drawIndex] = (short) y;
            DrawList.width[ drawIndex] = (short) width;
            DrawList.height[ drawIndex] = (short) height;
            anchor[ drawIndex] = direction;
            DrawList.color[ drawIndex] = color;
            DrawList.filled[ drawIndex] = isFilled;
            DrawList.depth[ drawIndex] = (short) depth;
            enqueue();
        }
    }

    /** Enqueues a full-image draw of {@code index} at ({@code posX}, {@code posY}) with {@code transform}. */
    public static void addImage(int index, int posX, int posY, int direction, byte transform, int depth) {
        // getImage loads the image on first use, so it is in the cache by the time the slot
        // records its full width and height.
        if (isInView( posX, posY, getImage(index).getWidth(), getImage(index).getHeight(), direction))
        {
            DrawList.imageIndex[  drawIndex] = (short) index;
            DrawList.posX[  drawIndex] = (short) posX;
            DrawList.posY[  drawIndex] = (short) posY;
            DrawList.srcX[  drawIndex] = 0;
            DrawList.srcY[  drawIndex] = 0;
            DrawList.srcWidth[  drawIndex] = (short) getImage(index).getWidth();
            DrawList.srcHeight[ drawIndex] = (short) getImage(index).getHeight();
            DrawList.anchor[   drawIndex] = direction;
            DrawList.transform[  drawIndex] = transform;
            DrawList.depth[   drawIndex] = (short) depth;
            // Type 5 routes the slot to drawSprite in drawItem.
            DrawList.type[  drawIndex] = 5;
            enqueue();
        }
    }
    
    /** Enqueues an image draw of the given source clip at the given position with {@code transform}. */
    public static void addClippedImage(int index, int posX, int posY, int srcX, int srcY, int srcWidth, int srcHeight, int direction, byte transform, int depth) {
        // Visibility is judged on the size of the source clip, not the whole image.
        if (isInView( posX, posY, srcWidth, srcHeight, direction))
        {
            DrawList.imageIndex[  drawIndex] = (short) index;
            DrawList.posX[  drawIndex] = (short) posX;
            DrawList.posY[  drawIndex] = (short) posY;
            DrawList.srcX[  drawIndex] = (short) srcX;
            DrawList.srcY[  drawIndex] = (short) srcY;
            DrawList.srcWidth[  drawIndex] = (short) srcWidth;
            DrawList.srcHeight[ drawIndex] = (short) srcHeight;
            DrawList.anchor[   drawIndex] = direction;
            DrawList.transform[  drawIndex] = transform;
            DrawList.depth[   drawIndex] = (short) depth;
            DrawList.type[  drawIndex] = 5;
            enqueue();
        }
    }
    
    /** Enqueues a draw of a region stored in {@code imgData} ([x,y,w,h]) with {@code transform}. */
    public static void addImageRegion(int index, int posX, int posY, short[] imgData, int direction, byte transform, int depth) {
        // imgData is laid out as {x, y, w, h} of the source region in the image.
        if (isInView( posX, posY, imgData[2], imgData[3], direction))
        {
            DrawList.imageIndex[  drawIndex] = (short) index;
            DrawList.posX[  drawIndex] = (short) posX;
            DrawList.posY[  drawIndex] = (short) posY;
            DrawList.srcX[  drawIndex] = imgData[0];
            DrawList.srcY[  drawIndex] = imgData[1];
            DrawList.srcWidth[  drawIndex] = imgData[2];
            DrawList.srcHeight[ drawIndex] = imgData[3];
            DrawList.anchor[   drawIndex] = direction;
            DrawList.transform[  drawIndex] = transform;
            DrawList.depth[   drawIndex] = (short) depth;
            DrawList.type[  drawIndex] = 5;
            enqueue();
        }
    }
    
    /** Draws one frame of an (optionally grouped) sprite right away with mirror and anchor handling. */
    public static void drawSprite(Graphics g, int index, int posX, int posY, int srcX, int srcY, int srcWidth, int srcHeight, int direction, int transform) {
        // Ids from 100 up are group frames; lower ids are single cached images.
        Image img = (index >= 100) ? 
                getGroupImage(index):
                getImage(index);
        // -1 marks a plain Graphics draw. Other values are Nokia DirectGraphics manipulations:
        // 8192 FLIP_HORIZONTAL, 16384 FLIP_VERTICAL, 180 ROTATE_180.
        int manipulation = -1;
        switch (transform) {
            case 0: {
                manipulation = -1;
                break;
            }
            case 1: {
                manipulation = 8192;
                // The whole image is flipped, so the source rectangle is mirrored to stay on the
                // same pixels. Example: image width 64, srcX 16 and srcWidth 16 give srcX = 64 -
                // 32 = 32.
                srcX = img.getWidth() - (srcX + srcWidth );
                break;
            }
            case 2: {
                manipulation = 16384;
                srcY = img.getHeight() - (srcY + srcHeight );
                break;
            }
            case 3: {
                manipulation = 180;
                srcX = img.getWidth() - (srcX + srcWidth );
                srcY = img.getHeight() - (srcY + srcHeight );
                break;
            }
        }
        DirectGraphics dg  = DirectUtils.getDirectGraphics(g);
        // Each anchor case clips to the destination rectangle and draws the full image shifted by
        // (-srcX, -srcY), so only the chosen region shows. Example for anchor 3 (centred): with
        // srcWidth 20 the clip starts at posX - 10. Anchors not listed draw nothing.
        if (manipulation == -1) {
            switch (direction) {
                case 20: {
                    g.setClip( posX, posY, srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX, posY - srcY, 16 | 4);
                    break;
                }
                case 3: {
                    g.setClip( posX - (srcWidth >>> 1), posY - (srcHeight >>> 1), srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY - (srcHeight >>> 1), 16 | 4);
                    break;
                }
                case 33: {
                    g.setClip( posX - (srcWidth >>> 1), posY - srcHeight, srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY - srcHeight, 16 | 4);
                    break;
                }
                case 17: {
                    g.setClip( posX - (srcWidth >>> 1), posY, srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY, 16 | 4);
                    break;
                }
                case 36: {
                    g.setClip( posX, posY - srcHeight, srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX, posY - srcY - srcHeight, 16 | 4);
                    break;
                }
                case 24: {
                    g.setClip( posX - srcWidth, posY, srcWidth, srcHeight);
                    g.drawImage(img, posX - srcX - srcWidth, posY - srcY, 16 | 4);
                    break;
                }
            }
        }
        else {
            // The flipped path has the same anchor layouts except 24 (TOP|RIGHT), so such a sprite
            // with a transform is not drawn.
            switch (direction) {
                case 20: {
                    g.setClip( posX, posY, srcWidth, srcHeight);
                    dg.drawImage(img, posX - srcX, posY - srcY, 16 | 4, manipulation);
                    break;
                }
                case 3: {
                    g.setClip( posX - (srcWidth >>> 1), posY - (srcHeight >>> 1), srcWidth, srcHeight);
                    dg.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY - (srcHeight >>> 1), 16 | 4, manipulation);
                    break;
                }
                case 33: {
                    g.setClip( posX - (srcWidth >>> 1), posY - srcHeight, srcWidth, srcHeight);
                    dg.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY - srcHeight, 16 | 4, manipulation);
                    break;
                }
                case 17: {
                    g.setClip( posX - (srcWidth >>> 1), posY, srcWidth, srcHeight);
                    dg.drawImage(img, posX - srcX - (srcWidth >>> 1), posY - srcY, 16 | 4, manipulation);
                    break;
                }
                case 36: {
                    g.setClip( posX, posY - srcHeight, srcWidth, srcHeight);
                    dg.drawImage(img, posX - srcX, posY - srcY - srcHeight, 16 | 4, manipulation);
                    break;
                }
            }
        }
        // Puts the clip back on the 128x128 camera window that later draws expect.
        g.setClip( TileMap.cameraX, TileMap.cameraY, 128, 128);
    }
    
    /** Returns {@code true} if the given primitive, drawn with {@code direction} anchor, falls within the 128px view. */
    public static final boolean isInView(int x, int y, int w, int h, int direction) {
        // Only anchors 20 and 36 can pass; any other anchor returns false.
        int px=0,py=0;
        switch (direction) {
            case 20: {
                px=TileMap.cameraX;py=TileMap.cameraY;
                // Top-left case: visible when any part overlaps the window. Example: camera x 0, x
                // = -10 and w = 16 give -10 > -16, so it counts as visible.
                if (x - px > -w && x - px < 128 && y - py > -h && y - py < 128) {
                    return true;
                }
                break;
            }
            case 36: {
                px=TileMap.cameraX;py=TileMap.cameraY;
                // Bottom-left case: y is the bottom edge. Example: h = 32 and y - cameraY = 150
                // give 150 < 160, so it counts as visible.
                if (x - px > -w && x - px < 128 && y - py > 0 && y - py < h + 128) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
    
    /** Returns {@code true} if two rectangles given by bottom-left corner and size overlap. */
    public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        // Turns each bottom y into a top y. The <= comparisons count rectangles that only touch
        // edges as overlapping.
        ay -= ah;
        by -= bh;
        if (ax <= bx + bw && bx <= ax + aw && ay <= by + bh && by <= ay + ah) 
            return true;
        return false;
    }
    
    /** Draws text through {@code g}; a non-white {@code color} draws it in two orange tones split by clipping. */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // 16777215 is 0xFFFFFF (white), which is drawn in the given colour. Any other value is
        // ignored in favour of the fixed two-tone style.
        if ( color == 16777215 ) {
            g.setColor( color);
            g.drawString(text, x, y, anchor);
        }
        else {
            // First pass: a 20 pixel band starting at y in the lighter tone.
            g.setClip( TileMap.cameraX, y, 128, 20);
            g.setColor(255, 180, 21 );
            g.drawString(text, x, y, anchor);
            // Second pass: clip from y + 8 repaints the lower part in a darker tone, giving a
            // two-band gradient.
            g.setClip( TileMap.cameraX, y + 8, 128, 20);
            g.setColor(217, 128, 0);
            g.drawString(text, x, y, anchor);
            g.setClip( TileMap.cameraX, TileMap.cameraY, 128, 128);
        }
    }
    
    /** Pushes the current draw object slot onto the render queue. */
    private static void enqueue() {
        // Only prints a warning; the slot is still written below.
        if (drawCount  + 1 >= 1000) {
            System.out.println(new StringBuffer().append( "too much draw object : ").append(drawCount  + 1).
            		append( ">=").append( 1000).toString());

        }
        // drawIndex wraps to 0 after slot 999, so slots are reused in a ring.
        DrawList.drawOrder[drawCount ++] = drawIndex;
        ++drawIndex;
        if ( drawIndex == 1000) {
            drawIndex = 0;
        }
    }
    
    /** Renders the draw object at slot {@code index} by dispatching on its type. */
    public static void drawItem(Graphics g, int index) {
        // A type outside 0 to 5 draws nothing.
        switch (type[index]) {
            case 5: {
                drawSprite(g,  imageIndex[index],  posX[index],  posY[index],  srcX[index],  srcY[index],  srcWidth[index],  srcHeight[index],  anchor[index],  transform[index]);
                break;
            }
            case 4: {
                drawText(g,  text[index],  posX[index],  posY[index],  anchor[index],  color[index]);
                break;
            }
            case 3: {
                g.setColor( color[index]);
                // drawLine(x1, y1, x2, y2): the width and height fields carry the end point.
                g.drawLine( posX[index],  posY[index],  width[index],  height[index]);
                break;
            }
            case 1: {
                int y = posY[index];
                // Any anchor other than TOP|LEFT is treated as bottom-anchored. Example: posY 100
                // and height 20 give a top of 80.
                if (anchor[index] != (0x10 | 4)) {
                    y -= height[index];
                }
                g.setColor( color[index]);
                if ( filled[index ]) {
                    g.fillRect( posX[index ],  y,  width[index ],  height[index ]);
                    break;
                }
                g.drawRect( posX[index ],  y,  width[index ],  height[index ]);
                break;
            }
            case 0: {
                int y = posY[index];
                if (anchor[index] != (0x10 | 4)) {
                    y -= height[index];
                }
                g.setColor( color[index]);
                if ( filled[index ]) {
                    g.fillRoundRect( posX[index ],  y,  width[index ],  height[index ],  arcWidth[index ],  arcHeight[index]);
                    break;
                }
                g.drawRoundRect( posX[index ],  y,  width[index ],  height[index ],  arcWidth[index ],  arcHeight[index]);
                break;
            }
            case 2: {
                int y = posY[index];
                // 20 is the same TOP|LEFT value as 0x10|4 in the cases above.
                if (anchor[index] != 20) {
                    y -= height[index];
                }
                g.setColor( color[index]);
                if ( filled[index ]) {
                    g.fillArc( posX[index ],  y,  width[index ],  height[index ],  arcWidth[index ],  arcHeight[index ]);
                    break;
                }
                g.drawArc( posX[index ],  y,  width[index ],  height[index ],  arcWidth[index ],  arcHeight[index ]);
                break;
            }
        }
    }
    
    /** Returns {@code true} if bit {@code index} of {@code status} is set. */
    public static boolean testBit(short status, byte index) {
        // The shift binds tighter than &. Example: status 5 (binary 101) with index 2 gives 5 >> 2
        // = 1, so true; index 1 gives 2 & 1 = 0, so false.
        return (status >> index & 1) == 1;
    }
}
