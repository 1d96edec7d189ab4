/**
 * Drives one enemy actor. loadConfig reads an eight-value spawn record and fills per-type
 * animation tables, tick advances movement and animation once per game tick, and draw sends the
 * current frame and an optional health gauge to DrawList. Animation and frame-part tables are
 * static arrays indexed by typeId, so every actor of a type uses whatever the latest loadConfig of
 * that type wrote. Queued changes arrive in pendingValues, which tick applies and then clears.
 * drawFrame records probeX and probeY, and the hidden state's visibility test in tick reads them
 * on later ticks.
 */
public final class Actor extends Entity
{
    public static GameScreen2 engine;

    /**
     * Draw layer handed to drawFrame for every part of this actor.
     */
    public byte  layer = 13;
    public byte  frameId;
    public byte  spriteSet;
    /**
     * Ticks left to stay frozen. tick lowers it by one per call, and while it is above zero
     * needsRedraw is false, so the actor shows only on blink phases.
     */
    public byte pauseTicks = 0;
    public short lastX, lastY;
    /**
     * When set, the next draw adds the health gauge once and clears the flag; loadConfig also
     * clears it.
     */
    public boolean needsLayout;

    /**
     * Per-type tables indexed by typeId 0..4, used by mode 21: the frame ids, then three runs of
     * offsets (x when flipped, x when not, y), each run as long as the id array.
     */
    public static byte[][] frameIds = new byte[5][];
    public static byte[][] frameOffsets = new byte[5][];

    /**
     * Same layout as frameIds and frameOffsets, used by mode 10.
     */
    public static byte[][] altFrameIds = new byte[5][];
    public static byte[][] altFrameOffsets = new byte[5][];

    public static short[][][] shortTable = new short[5][][];

    /**
     * Indexed [typeId][frameId]: partFrames holds the two probe values and partData the five-byte
     * part groups that drawFrame draws.
     */
    public static byte[][][] partFrames = new byte[5][][];
    public static byte[][][] partData = new byte[5][][];

    /**
     * Rows for the attack mode, indexed by frameIndex: [0] frame ids, [1] x step when flipped, [2]
     * x step when not, [3] y step.
     */
    public byte[][] animData;
    public byte restoreMode;

    private static final byte TYPE_SKELETON = 0;
    private static final byte TYPE_MINOTAUR = 1;
    private static final byte TYPE_OGRE = 2;
    private static final byte TYPE_SMALL = 3;
    private static final byte TYPE_OLDMAN = 4;

    private static final byte ANIM_ATTACK = 27;
    private static final byte ANIM_DEATH = 7;
    private static final byte ANIM_HIDDEN = 28;

    /**
     * Controls leaving the hidden state: 2 restores at once, 1 restores only when the visibility
     * test fails, and any other value keeps the actor hidden.
     */
    public byte phase = 1;
    /**
     * One slot per field: 0 posX, 1 posY, 2 flipped, 3 hidden, 4 mode, 5 frameId, 6 frameIndex,
     * 7-15 the fields below. -1 means no change, so -1 itself can never be queued as a value.
     */
    public short[] pendingValues = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    // Slots 7-15 of pendingValues. GameScreen2.planEnemyAction keeps its chase point, the phase of
    // each axis and the chasing flag in 7-11; 12-15 are never queued.
    public short chaseX = -1,
            chaseY = -1,
            chasePhaseX = -1,
            chasePhaseY = -1,
            chasing = -1,
            slot12 = -1,
            slot13 = -1,
            slot14 = -1,
            slot15 = -1;

    public Actor(GameScreen2 screen)
    {
        // Only the first Actor constructed sets the shared engine; screens passed to later
        // constructors are ignored.
        if (engine == null)
            engine = screen;
    }

    /**
     * Height is fixed at 5 and y is measured from the camera top, so the gauge keeps its place on
     * screen while the map scrolls.
     */
    public static final void drawSegment(int offset, int width, int color)
    {
        DrawList.addRect((byte)1, TileMap.cameraX, TileMap.cameraY + offset,
                width, 5, true, 36, color, 60);
    }

    /**
     * Draws a stacked health gauge. One full row is added above the base row for each 128 above 128.
     * The base row shows health % 128 over the total. Example: maxHealth 300, health 200 gives
     * one upper row, a full base background because 100 lost > 300 % 128 = 44, and a 72-wide
     * foreground.
     */
    public static final void drawGauge(Entity entity)
    {
        // Upper rows stop at three, so any health above 384 draws the same three rows.
        if (entity.health > 384)
        {
            drawSegment(113, 128, 16776960);
            drawSegment(106, 128, 16776960);
            drawSegment(99, 128, 16776960);
        }
        else if (entity.health > 256)
        {
            drawSegment(113, 128, 16776960);
            drawSegment(106, 128, 16776960);
        }
        else if (entity.health > 128)
        {
            drawSegment(113, 128, 16776960);
        }
        if ((entity.maxHealth - entity.health) > entity.maxHealth % 128 && entity.maxHealth > 128)
        {
            drawSegment(120, 128, 16711680);
        }
        else
        {
            // With maxHealth 100 the base background is always 100 wide, because the maxHealth >
            // 128 test fails.
            drawSegment(120, entity.maxHealth % 128, 16711680);
        }
        // Foreground width is health % 128: health 200 gives 72, and health 256 gives 0 next to
        // one upper row.
        drawSegment(120, entity.health % 128, 16776960);
    }

    /**
     * config layout: [0] x, [1] y, [2] type 0..4, [3] 0 means flipped, [4] damage dealt on touch,
     * [5] maxHealth, [6] initial action (also the mode restored after a death), [7] sprite set. At
     * least 8 entries are needed.
     */
    public void loadConfig(short[] config)
    {
        needsRedraw = true;
        posX = config[0];
        posY = config[1];
        typeId = (byte) config[2];
        // A config[3] of 0 sets flipped; any other value clears it.
        if (config[3] == 0)
            flipped = true;
        else
            flipped = false;
        baseDamage = config[4];
        maxHealth = config[5];
        this.action = (byte) config[6];
        // Kept so the hidden state can return to this mode after a death.
        this.restoreMode = this.action;
        spriteSet = (byte) config[7];

        getPartTable(typeId);

        // Overwrites the shared tables for this type; [0] holds the part data and [1] the probe
        // values per frame.
        Object[] parts = GameScreen2.instance.readFrameTable(typeId);
        partFrames[typeId] = (byte[][]) parts[1];
        partData[typeId] = (byte[][]) parts[0];

        Object[] data = GameScreen2.instance.readAdjustTable(typeId);
        byte[] first = (byte[]) data[0];
        byte[] second = (byte[]) data[1];

        // Each record is four bytes: one id and three offsets. Counts are held in bytes, so a
        // table can hold at most 127 records.
        byte firstCount = (byte) (first.length / 4);
        byte secondCount = (byte) (second.length / 4);

        frameIds[typeId] = new byte[firstCount];
        frameOffsets[typeId] = new byte[3 * firstCount];

        // Example with a first array of length 8: count 2, ids are first[0..1], flipped x offsets
        // first[2..3], unflipped x offsets first[4..5] and y offsets first[6..7].
        for (int idx = 0; idx < firstCount; idx++)
            frameIds[typeId][idx] = first[idx];
        for (int idx = 0; idx < firstCount * 3; idx++)
            frameOffsets[typeId][idx] = first[idx + firstCount];

        altFrameIds[typeId] = new byte[secondCount];
        altFrameOffsets[typeId] = new byte[3 * secondCount];

        for (int idx = 0; idx < secondCount; idx++)
            altFrameIds[typeId][idx] = second[idx];
        for (int idx = 0; idx < secondCount * 3; idx++)
            altFrameOffsets[typeId][idx] = second[idx + secondCount];

        // Sprite images are built once per sprite set; a later actor with the same spriteSet
        // reuses them.
        if (DrawList.isGroupEmpty(spriteSet))
            DrawList.buildGroup(typeId + 3, GameScreen2.instance.readClipTable(typeId), spriteSet);

        this.lastX = (short) posX;
        this.lastY = (short) posY;
        this.needsLayout = false;

        // Starts at full health, and damage starts equal to baseDamage.
        health = maxHealth;
        frameLimit = 6;
        damage = baseDamage;
    }

    /**
     * Restarts the animation only on a real change; setting the current mode again keeps
     * frameIndex running.
     */
    public void setMode(byte mode)
    {
        if (this.action != mode)
        {
            frameIndex = 0;
            this.action = mode;
        }
    }

    // Applies queued values; -1 leaves a value unchanged.
    public void applyOverrides()
    {
        this.posX = this.pendingValues[0] == -1 ? this.posX : this.pendingValues[0];
        this.posY = this.pendingValues[1] == -1 ? this.posY : this.pendingValues[1];

        this.flipped = this.pendingValues[2] == -1 ? this.flipped : this.pendingValues[2] != 0;
        this.hidden = this.pendingValues[3] == -1 ? this.hidden : this.pendingValues[3] != 0;

        // A queued mode is taken only when it differs and the animation is at frame 0 or 1, the
        // loop start. Otherwise it is lost when the queue is cleared below.
        if (this.pendingValues[4] != -1 && this.action != this.pendingValues[4] && this.frameIndex <= 1)
            this.setMode((byte) this.pendingValues[4]);

        // Slots 5 and 6 are applied after setMode, so a queued frameIndex wins over setMode's
        // reset to 0.
        this.frameId = (byte) (this.pendingValues[5] == -1 ? this.frameId : this.pendingValues[5]);
        this.frameIndex = (byte) (this.pendingValues[6] == -1 ? this.frameIndex : this.pendingValues[6]);

        this.chaseX = this.pendingValues[7] == -1 ? this.chaseX : this.pendingValues[7];

        this.chaseY = this.pendingValues[8] == -1 ? this.chaseY : this.pendingValues[8];

        this.chasePhaseX = this.pendingValues[9] == -1 ? this.chasePhaseX : this.pendingValues[9];

        this.chasePhaseY = this.pendingValues[10] == -1 ? this.chasePhaseY : this.pendingValues[10];

        this.chasing = this.pendingValues[11] == -1 ? this.chasing : this.pendingValues[11];

        this.slot12 = this.pendingValues[12] == -1 ? this.slot12 : this.pendingValues[12];

        this.slot13 = this.pendingValues[13] == -1 ? this.slot13 : this.pendingValues[13];

        this.slot14 = this.pendingValues[14] == -1 ? this.slot14 : this.pendingValues[14];

        this.slot15 = this.pendingValues[15] == -1 ? this.slot15 : this.pendingValues[15];

        // A fresh all -1 array, so each queued value lasts exactly one tick.
        this.pendingValues = new short[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    }

    public void tick()
    {
        // While paused the actor neither moves nor takes queued changes. A player spellState of 2
        // overrides the pause.
        if (this.pauseTicks > 0 && GameScreen2.player.spellState != 2)
        {
            this.pauseTicks--;
            this.needsRedraw = false;
        } else
        {
            needsRedraw = true;
            // Dead and hidden actors ignore the queue, so queued moves cannot shift or reveal
            // them.
            if (this.action != ANIM_DEATH && this.action != ANIM_HIDDEN)
                applyOverrides();
            // Any other mode switches to death once health reaches zero, whatever was queued this
            // tick.
            if (health <= 0 && action != ANIM_DEATH) {
                frameIndex = 0;
                action = ANIM_DEATH;
            }

            switch (action) {
                // Death lasts one tick: spawn the effect, refill its health, then wait hidden in
                // ANIM_HIDDEN.
                case ANIM_DEATH:
                    GameScreen2.addEffect(posX, posY, 3, 0);
                    health = maxHealth;
                    setMode(ANIM_HIDDEN);
                    break;

                case ANIM_ATTACK:
                    // Works like mode 21 but with this actor's own rows: move by this frame's
                    // step, show its frame, then advance.
                    if (flipped)
                        this.posX += this.animData[1][this.frameIndex];
                    else
                        this.posX += this.animData[2][this.frameIndex];
                    this.posY += this.animData[3][this.frameIndex];

                    this.frameId = this.animData[0][this.frameIndex];
                    // Wraps to 1, not 0: frame 0 plays once as an intro, then frames 1..n-1 loop.
                    // With 4 frames the order is 0,1,2,3,1,2,3.
                    this.frameIndex = (byte) (this.frameIndex + 1 >= this.animData[0].length ? 1 : this.frameIndex + 1);
                    break;

                case ANIM_HIDDEN: {
                    // Restores when phase is 2, or when phase is 1 and DrawList.intersects reports
                    // no overlap between the actor's position and probe values and the rectangle
                    // built from the camera and view size.
                    boolean restore = (!DrawList.intersects(posX, posY, probeX, probeY, TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight, TileMap.viewWidth, TileMap.viewHeight) && phase == 1) || phase == 2;
                    if (restore) setMode(restoreMode);
                    break;
                }

                // With n ids for the type, the flipped x offset sits at frameIndex, the unflipped
                // one at frameIndex + n and the y offset at frameIndex + 2n. Example: n 3,
                // frameIndex 1 reads slots 1, 4 and 7.
                case 21:
                    if (flipped)
                        this.posX += this.frameOffsets[this.typeId][this.frameIndex];
                    else
                        this.posX += this.frameOffsets[this.typeId][this.frameIndex + this.frameIds[this.typeId].length];
                    this.posY += this.frameOffsets[this.typeId][this.frameIndex + this.frameIds[this.typeId].length * 2];

                    this.frameId = this.frameIds[this.typeId][this.frameIndex];
                    this.frameIndex = (byte) (this.frameIndex + 1 >= this.frameIds[this.typeId].length ? 1 : this.frameIndex + 1);
                    break;

                case 10:
                    if (flipped)
                        this.posX += this.altFrameOffsets[this.typeId][this.frameIndex];
                    else
                        this.posX += this.altFrameOffsets[this.typeId][this.frameIndex + this.altFrameIds[this.typeId].length];
                    this.posY += this.altFrameOffsets[this.typeId][this.frameIndex + this.altFrameIds[this.typeId].length * 2];

                    this.frameId = this.altFrameIds[this.typeId][this.frameIndex];
                    this.frameIndex = (byte) (this.frameIndex + 1 >= this.altFrameIds[this.typeId].length ? 1 : this.frameIndex + 1);
                    break;

                // Mode 9 holds frame 0 without moving.
                case 9:
                    frameId = 0;
                    break;

                default:
                    break;
            }
        }
    }

    public void draw()
    {
        // The gauge is drawn at most once per request, because the flag is cleared right after.
        if (this.needsLayout)
        {
            drawGauge(this);
            this.needsLayout = false;
        }
        switch (this.action)
        {
            // Dead and hidden actors draw no frame, though the gauge above may still appear.
            case ANIM_DEATH:
            case ANIM_HIDDEN:
                return;

            default:
                // needsRedraw is false during pause ticks, so a paused actor shows only while
                // blinkPhase is set.
                if ((GameScreen2.blinkPhase) || (this.needsRedraw))
                    drawFrame(this.posX, this.posY, this.frameId, this.flipped, this.layer);
                break;
        }
    }

    /**
     * frameIndex here is a frame id. It also sets probeX/probeY, which ANIM_HIDDEN reads for its
     * visibility test.
     */
    private void drawFrame(int x, int y, int frameIndex, boolean flipped, int layer)
    {
        // Probe values are stored before drawing so that the hidden-state test in tick can read
        // them later.
        probeX = partFrames[this.typeId][frameIndex][0];
        probeY = partFrames[this.typeId][frameIndex][1];
        for (int i = 0; i < partData[this.typeId][frameIndex].length; i += 5)
        {
            // Each part is five bytes: [0] image within the sprite set (image id 100 * spriteSet
            // plus it), [1] x offset unflipped, [2] y offset, [3] x offset flipped, [4] mirror
            // flag. The mirror byte drawn is the flag XOR flipped, so a flipped actor draws a
            // flag-0 part mirrored. Each image is drawn whole from (0, 0).
            DrawList.addClippedImage(100 * this.spriteSet + partData[this.typeId][frameIndex][i],
                    x + partData[this.typeId][frameIndex][(flipped ? 3 : 1) + i],
                    y + this.partData[this.typeId][frameIndex][i + 2],
                    0, 0,
                    DrawList.getGroupImage(100 * this.spriteSet + this.partData[this.typeId][frameIndex][i]).getWidth(),
                    DrawList.getGroupImage(100 * this.spriteSet + this.partData[this.typeId][frameIndex][i]).getHeight(),
                    36, flipped ? this.partData[this.typeId][frameIndex][i + 4] == 0 ? (byte) 1 : (byte) 0 : this.partData[this.typeId][frameIndex][i + 4] == 0 ? (byte) 0 : (byte) 1, layer);
        }
    }



    /**
     * Builds a fresh five-slot array: only slots 1 and 2 are set for a known type, and an unknown
     * type leaves all five null.
     */
    public byte[][][] getPartTable(byte typeId) {
        byte[][][] data = new byte[5][][];
        switch (typeId) {
            case TYPE_SKELETON:
                data[1] = new byte[][] { { 0, 1, 2, 1, 0 }, { 3, 3, 4, 5, 6, 3 } };
                data[2] = new byte[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, -1 },
                        { 0, 0, 8, 1, 0, -9, 0, 0, -18, -1, 2, 17, 0, 0, -1, 0, 0, 1 } };
                break;
            case TYPE_MINOTAUR:
                data[1] = new byte[][] { { 0, 1, 2, 0 }, new byte[0] };
                data[2] = new byte[][] { { 0, -1, -1, 2, 0, 1, -5, 4, 0, -10, -7, 17 }, new byte[0] };
                break;
            case TYPE_OGRE:
                data[1] = new byte[][] { { 0, 1, 2, 1, 0 }, { 2, 2, 4, 4, 2, 2, 4, 4, 2, 2, 4, 3, 3, 3, 3, 3, 3, 4, 2 } };
                data[2] = new byte[][] { { 0, 1, 1, -1, 1, 0, 2, -3, 3, -2, 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -5, 0, 5, 0, -5, 0, 5, 0, -5,
                                -7, 0, 0, 0, 0, 0, 7, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
                break;
            case TYPE_SMALL:
                data[1] = new byte[][] { { 3, 4, 3 }, { 0, 1, 2 } };
                data[2] = new byte[][] { { 0, 0, 0, 0, -2, 2, 0, 0, 0 }, { 0, 1, -2, 0, 2, 3, 0, 0, 0 } };
                break;
            case TYPE_OLDMAN:
                data[1] = new byte[][] { { 0, 3, 4 }, { 0, 1, 2 } };
                data[2] = new byte[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
                break;
            default:
                break;
        }
        return data;
    }
}
