/*
 * Holds the current tile map and camera. loadScene picks a map, sets its starting camera, reads
 * the map from a packed resource and loads its tile images; render then draws background bands,
 * the visible tiles and the per-map hook calls. Tiles are stored column by column, one byte each:
 * the low six bits choose the image and flags, and the top two bits are a transform value handed
 * to DrawList. Camera position and view size are static, so other classes read them directly. The
 * move tests check flag bits of the tile under a pixel, while updateCamera follows a target within
 * the map bounds.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
    public static int viewWidth;

    public static int viewHeight;

    public static byte tileWidth;

    public static byte tileHeight;

    /**
     * [0] is the column count (map width in tiles) and [1] the row count; both are read unsigned
     * from the resource.
     */
    public int[] mapSize = new int[2];

    /**
     * Flags per tile kind, indexed by the low six bits of a tile byte; bits 10, 11, 12 and 15
     * drive the move tests.
     */
    public short[] tileFlags;

    public String[] tileNames;

    public static int cameraX;

    public static int cameraY;

    public byte scrollState;

    /**
     * Column-major: cell (col, row) sits at col * mapSize[1] + row, and -1 marks an empty cell.
     * Null after releaseTiles.
     */
    public byte[] tileData;

    public byte mapIndex;

    public byte[][] regionBounds = new byte[][] {
            {
                    0,
                    0,
                    3,
                    8
            },
            {
                    4,
                    0,
                    3,
                    8
            }
    };
    public int scrollTicks = 0;

    /**
     * While this is null, render skips the tiles and canFallThrough and canWalkThrough allow
     * movement.
     */
    public void releaseTiles() {
        this.tileData = null;
        System.gc();
    }
    
    public TileMap(int width, int height)
    {
        // View size is static, so each new TileMap replaces it for every reader.
        viewWidth = width;
        viewHeight = height;
        setCamera(0, 0);
    }
    
    public static void setCamera(int x, int y)
    {
        cameraX = x;
        cameraY = y;
    }

    public void loadScene(int index) {
        this.mapIndex = (byte) index;
        // The old tiles are dropped before the new map is read, so both are never held at once.
        releaseTiles();

        this.scrollState = 0;
        switch (this.mapIndex) {
            case 0:
                // Each map sets its own starting camera, then reads its record and loads the
                // images named in its tile list into group 1.
                cameraX = 0;
                cameraY = 128;
                loadMap(0);
                DrawList.loadGroup(this.tileNames, 1);
                break;
            case 1:
                cameraX = 0;
                cameraY = 200;

                loadMap(1);
                DrawList.loadGroup(this.tileNames, 1);
                break;
            case 2:
                cameraX = 0;
                cameraY = 80;
                loadMap(2);
                DrawList.loadGroup(this.tileNames, 1);
                break;
            case 3:
                cameraX = 0;
                cameraY = 228;
                loadMap(3);
                DrawList.loadGroup(this.tileNames, 1);
                break;
            case 4:
                cameraX = 0;
                cameraY = 32;
                loadMap(4);
                DrawList.loadGroup(this.tileNames, 1);
                break;
        }
    }

    public void drawBackground(Graphics graphics) {
        // Fourteen bands: row 0 holds each band's height and row 1 its y offset below the camera
        // top; every band is 128 wide.
        int[][] bands = {
                {
                        52, 13, 11, 4, 12, 36, 3, 33, 19, 1,
                        1, 3, -8, 1
                },
                {
                        0, 52, 65, 76, 80, 92, 87, 5, 10, 31,
                        13, 15, 29, 22
                }
        };
        int[][] colors = {
                {
                        2111308, 1451331, 3604542, 4591181, 5179694, 470839, 8721961, 79993, 84094, 84094,
                        157597, 157597, 157597, 157597
                },
                {
                        4988991, 4396599, 4074240, 5061134, 5190409, 1378103, 8749078, 7930190, 8257887,
                        8257887, 10289796, 10289796, 10289796, 10289796
                }
        };
        // Maps 0-2 use the first palette and maps 3 and 4 the second, so mapIndex must be 0..4
        // here.
        int[][] mapBands = {
                colors[0],
                colors[0],
                colors[0],
                colors[1],
                colors[1]
        };

        for (int i = 0; i < 14; i++) {
            graphics.setColor(mapBands[this.mapIndex][i]);
            graphics.fillRect(cameraX, cameraY + bands[1][i], 128, bands[0][i]);
        }
    }

    public void drawTiles() {
        // Cell index of the camera's top-left tile. Example: camera (40, 20), 16-pixel tiles, 10
        // rows gives column 2, row 1, index 21.
        int first = cameraX / tileWidth * this.mapSize[1] + cameraY / tileHeight;

        // Two extra tiles on each axis cover tiles shown only partly at both edges.
        int cols = viewWidth / tileWidth + 2;
        int rows = viewHeight / tileHeight + 2;

        for (int col = 0; col < cols; col++) {
            int colStart = first + col * this.mapSize[1];

            for (int index = colStart; index < colStart + rows; index++) {
                // Indices outside the array and empty cells are skipped.
                if ((index < this.tileData.length) && (index >= 0) && (this.tileData[index] != -1)) {
                    int tileImage = tileIndex(this.tileData[index]);

                    // Example: mapSize[1] 10, 16-pixel tiles, index 23 gives column 2, row 3,
                    // drawn at (32, 48).
                    int x = index / this.mapSize[1] * tileWidth;
                    int y = index % this.mapSize[1] * tileHeight;

                    int type = 0;
                    // The tile type is the byte's top two bits, 0..3, passed on as the transform
                    // byte.
                    switch (tileType(this.tileData[index])) {
                        case 0:
                            type = 0;
                            break;
                        case 1:
                            type = 1;
                            break;
                        case 2:
                            type = 2;
                            break;
                        case 3:
                            type = 3;
                            break;
                        default:
                    }
                    // Tile images use ids 100 + index and go to layer 1.
                    DrawList.addClippedImage(100 + tileImage, x, y, 0, 0, tileWidth, tileHeight, 20, (byte) type, 1);
                }
            }
        }
    }

    public void render(Graphics graphics) {
        // The call order sets the stacking: background first, then tiles, then the per-map hooks.
        drawBackground(graphics);
        if (this.tileData != null) {
            drawTiles();
        }
        renderOverlay();
    }

    public void renderOverlay() {
        // Map 3 calls all five hooks in the order enter, start, tick, draw, clear; maps 1 and 2
        // call only enter and start; maps 0 and 4 call none.
        switch (this.mapIndex) {
            case 3:
                onEnter();
                onStart();

                onTick();
                onDraw();

                onClear();
                break;
            case 2:
                onEnter();
                onStart();
                break;
            case 1:
                onEnter();
                onStart();
                break;
        }
    }

    public void onTick() {
    }

    public void onDraw() {
    }

    public void onEnter() {
    }

    public void onClear() {
    }

    public void onStart() {
    }

    /**
     * Moves the camera 8 pixels per call, and jumps when the target gets within a hard margin.
     * Example with viewWidth 128 and facingLeft false: offset > 108 jumps, > 43 steps right, < 23
     * steps left. The camera is frozen while shaking.
     */
    public void updateCamera(int targetX, int targetY, boolean facingLeft) {
        if (GameScreen2.shakeTimer > 0) {
            return;
        }
        int edge = 85;
        int margin = 20;
        if (facingLeft) {
            // Facing left: an offset under 20 jumps so the target sits 20 in, under 85 steps left,
            // over 105 steps right, and 85..105 holds still.
            if (targetX - cameraX < 20)
                cameraX = targetX - 20;
            else if (targetX - cameraX < edge)
                cameraX -= 8;
            else if (targetX - cameraX > edge + 20)
                cameraX += 8;
        } else {
            if (targetX - cameraX > viewWidth - 20)
                cameraX = targetX - viewWidth + 20;
            else if (targetX - cameraX > viewWidth - edge)
                cameraX += 8;
            else if (targetX - cameraX < viewWidth - edge - 20) {
                cameraX -= 8;
            }
        }
        // Clamps to the map. min runs last, so a map narrower than the view leaves cameraX
        // negative.
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, this.mapSize[0] * tileWidth - viewWidth);

        // Vertically, with viewHeight 160: an offset over 150 jumps so the target sits 150 down,
        // and over 140 steps down 8; then under 40 jumps to 40 and under 130 steps up 8, so
        // 130..140 holds still.
        if (targetY - cameraY > viewHeight - 10)
            cameraY = targetY - viewHeight + 10;
        else if (targetY - cameraY > viewHeight - margin)
            cameraY += 8;
        if (targetY - cameraY < 40)
            cameraY = targetY - 40;
        else if (targetY - cameraY < viewHeight - margin - 10) {
            cameraY -= 8;
        }
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, this.mapSize[1] * tileHeight - viewHeight);
    }

    /**
     * Off-map or empty cells let the player move up, and so does a tile with flag bit 10 set.
     */
    public boolean canMoveUp(int x, int y) {
        // A non-empty tile inside the array blocks upward movement unless its flag bit 10 is set.
        if ((tileAt(x, y) != -1) && !DrawList.testBit(this.tileFlags[tileIndex(tileAt(x, y))], (byte) 10))
            return false;
        return true;
    }

    public final boolean canFallThrough(int x, int y) {
        if (this.tileData == null) {
            return true;
        }
        // Same rule as canMoveUp, but with flag bit 11.
        if ((tileAt(x, y) != -1) && !DrawList.testBit(this.tileFlags[tileIndex(tileAt(x, y))], (byte) 11))
            return false;
        return true;
    }

    public boolean canWalkThrough(int x, int y) {
        if (this.tileData == null) {
            return true;
        }
        // The bit depends on height within a 24-pixel band: y % 24 above 12 tests bit 12,
        // otherwise bit 15. Example: y 30 gives 6, so bit 15.
        if ((tileAt(x, y) != -1) && !DrawList.testBit(this.tileFlags[tileIndex(tileAt(x, y))], y % 24 > 12 ? (byte) 12 : (byte) 15))
            return false;
        return true;
    }

    public byte tileAt(int x, int y) {
        // Integer division truncates toward zero, so with 16-pixel tiles x from -15 to -1 maps to
        // column 0. Only the total length is checked, and indices outside the array read as -1,
        // the same as an empty cell.
        int index = x / tileWidth * this.mapSize[1] + y / tileHeight;
        if ((index < 0) || (index >= this.tileData.length)) {
            return -1;
        }
        return this.tileData[index];
    }

    public static int tileType(int tile) {
        // The mask drops the sign bits left by the arithmetic shift. Example: byte 0x85 (-123)
        // gives 2.
        return tile >> 6 & 0x3;
    }

    public static int tileIndex(int tile) {
        // Keeps the low six bits, 0..63: byte 0x85 gives 5.
        return tile & 0x3F;
    }

    public static int toUnsigned(byte value) {
        // Example: -1 gives 255, while 5 stays 5.
        int result = value;
        if (value < 0) {
            result = 256 + value;
        }
        return result;
    }

    public void loadMap(int mapIdx) {
        this.tileData = null;

        this.tileFlags = null;

        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/map.dat"));

        // Byte offset of each map's record in /map.dat; an unknown index reads map 0's record.
        int offset = 0;
        switch (mapIdx) {
            case 0:
                offset = 0;
                break;
            case 1:
                offset = 1544;
                break;
            case 2:
                offset = 3088;
                break;
            case 3:
                offset = 4307;
                break;
            case 4:
                offset = 7259;
                break;
            default:
                break;
        }
        try {
            stream.skipBytes(offset);
            // The record holds the column and row counts as unsigned bytes, tile width and height
            // as signed bytes, the tile bytes column by column, a short name count, then for each
            // name a length byte, its bytes and a short of flags.
            this.mapSize[0] = toUnsigned(stream.readByte());
            this.mapSize[1] = toUnsigned(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();

            this.tileData = new byte[this.mapSize[0] * this.mapSize[1]];
            stream.readFully(this.tileData);

            short count = stream.readShort();

            this.tileNames = new String[count];
            this.tileFlags = new short[count];
            for (int i = 0; i < count; i++) {
                // The name length is a signed byte, so a name can be at most 127 bytes.
                byte[] nameBytes = new byte[stream.readByte()];
                stream.readFully(nameBytes);
                this.tileNames[i] = new String(nameBytes);

                this.tileFlags[i] = stream.readShort();
            }
            stream.close();
        } catch (IOException ex) {
            // A read failure is only printed, which can leave tileData partly filled and tileNames
            // with null entries.
            ex.printStackTrace();
        }
    }
}
