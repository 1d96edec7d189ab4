/**
 * Animates a sprite from per-type byte tables and queues its drawing through DrawList. The
 * constructor loads the tables with loadLayers into static arrays indexed by type, and builds the
 * image group only if DrawList reports the imageSet's group empty. Each tick, advance first
 * applies queued changes from pendingValues, then moves x, y and frame along the cycle that state
 * picks. draw then emits one image per 5-byte record of the current frame. All sprites of one type
 * share the tables, and each newly constructed sprite of that type replaces them.
 */
final public class Sprite
{
  /**
   * In advance, 0 and 1 select a movement cycle and any other value leaves the sprite still; draw
   * skips the sprite only when this is 4.
   */
  public byte state = 0;
  public byte type;
  public byte imageSet;
  public byte frame;
  public byte animIndex;
  public byte depth;
  public short x;
  public short y;
  public short width;
  public short height;
  public short startX;
  public short startY;
  public boolean forward;
  public boolean visible;

  // Queued updates applied on the next advance; -1 means "leave unchanged"
  public short[] pendingValues = { -1, -1, -1, -1, -1, -1, -1, -1,
          -1, -1, -1, -1, -1, -1, -1, -1 };
  /**
   * applyPending copies slots 7 to 15 of pendingValues into these nine fields, in the order
   * declared here.
   */
  public short pendingSpeed;
  public short pendingFrameCount;
  public short pendingStateX;
  public short pendingStateY;
  public short pendingPaletteIndex;
  public short pendingDelay;
  public short pendingGroup;
  public short pendingExtra;
  public short pendingFlags;

  /**
   * Indexed by type 0 to 5; every constructor call for a type overwrites that type's entries.
   */
  public static byte[][][] cycleFrames = new byte[6][5][];
  public static byte[][][] stepOffsets = new byte[6][5][];
  public static byte[][][] bounds = new byte[6][][];
  public static byte[][][] frameData = new byte[6][][];

  public Sprite(short sx, short sy, byte type, byte setId, byte drawDepth, byte st, boolean facingForward)
  {
    // -1 here is the same "leave unchanged" marker that pendingValues uses.
    pendingSpeed = pendingFrameCount = pendingStateX = pendingStateY = pendingPaletteIndex = pendingDelay = pendingGroup = pendingExtra = pendingFlags = -1;
    forward = false;
    visible = false;
    byte[][][] data = loadLayers(type);
    x = sx;
    startX = sx;
    y = sy;
    startY = sy;
    this.type = type;
    imageSet = setId;
    depth = drawDepth;
    state = st;
    forward = facingForward;
    bounds[type] = data[3];
    cycleFrames[type] = data[1];
    stepOffsets[type] = data[2];
    // The group is built only while it is empty, so later sprites sharing the imageSet reuse it.
    // Its first argument is the single value in the last bounds row, 18 for type 2.
    if (DrawList.isGroupEmpty(imageSet)) {
      DrawList.buildGroup(bounds[type][(bounds[type].length - 1)][0], data[4], imageSet);
    }
    frameData[type] = data[0];
  }

  public void draw()
  {
    if (state != 4) {
      drawFrame(x, y, frame, forward, depth);
    }
  }

  public void advance()
  {
    // Queued changes go in before the step, so a queued state or animIndex already drives this
    // tick's movement.
    applyPending();
    switch (state) {
    case 0:
      if (forward)
        x += stepOffsets[type][0][animIndex];
      else {
        // Each stepOffsets row holds three blocks of the cycle's length: forward x steps, backward
        // x steps, then y steps. For type 2 cycle 1 that is 3 * 13 = 39 entries.
        x += stepOffsets[type][0][(animIndex + cycleFrames[type][0].length)];
      }
      // The y step comes from the third block whatever the facing.
      y += stepOffsets[type][0][(animIndex + cycleFrames[type][0].length * 2)];

      frame = cycleFrames[type][0][animIndex];
      // The index wraps to 1, not 0, so entry 0 plays only on the first pass. For type 2 cycle 0
      // {0,1,0}, animIndex 0, 1, 2 gives frames 0, 1, 0, then goes back to index 1.
      animIndex = ((byte)(animIndex + 1 >= cycleFrames[type][0].length ? 1 : animIndex + 1));
      break;
    case 1:
      if (forward)
        x += stepOffsets[type][1][animIndex];
      else {
        x += stepOffsets[type][1][(animIndex + cycleFrames[type][1].length)];
      }
      y += stepOffsets[type][1][(animIndex + cycleFrames[type][1].length * 2)];

      frame = cycleFrames[type][1][animIndex];
      animIndex = ((byte)(animIndex + 1 >= cycleFrames[type][1].length ? 1 : animIndex + 1));
    }
  }

  private void drawFrame(int offsetX, int offsetY, int frameIndex, boolean mirrored, int depth)
  {
    // bounds has one row per frame plus a final one-value row used by buildGroup; type 2 has 5
    // frames and 6 rows.
    width = (short)bounds[type][frameIndex][0];
    height = (short)bounds[type][frameIndex][1];
    // Each record is five bytes: image number within the set, x offset, y offset, x offset used
    // when mirrored, flip flag. With imageSet 2, record {0,12,-27,13,0} draws image 200 at (x+12,
    // y-27), or at x+13 when mirrored.
    for (int i = 0; i < frameData[type][frameIndex].length; i+=5) {
      // When mirrored, the flip byte is inverted: 0 becomes 1 and any nonzero value becomes 0.
      DrawList.addClippedImage(100 * imageSet + frameData[type][frameIndex][i],
              offsetX + frameData[type][frameIndex][i + (mirrored ? 3 : 1)],
              offsetY + frameData[type][frameIndex][(i + 2)],
              0, 0,
              DrawList.getGroupImage(100 * imageSet + frameData[type][frameIndex][i]).getWidth(),
              DrawList.getGroupImage(100 * imageSet + frameData[type][frameIndex][i]).getHeight(),
              36,
              mirrored ?
                      (frameData[type][frameIndex][(i + 4)] == 0 ? (byte) 1 : (byte) 0) :
                      (frameData[type][frameIndex][(i + 4)] == 0 ? (byte) 0 : (byte) 1),
              depth);
    }
  }

  public void applyPending()
  {
    // Because -1 marks an empty slot, a value of -1 cannot be queued for any slot.
    x = (pendingValues[0] == -1 ? x : pendingValues[0]);
    y = (pendingValues[1] == -1 ? y : pendingValues[1]);
    // Any nonzero queued value means true.
    this.forward = (pendingValues[2] == -1 ? this.forward : pendingValues[2] != 0);
    this.visible = (pendingValues[3] == -1 ? this.visible : pendingValues[3] != 0);
    // The state switches only when animIndex is 0 or 1, which is the start of a cycle because the
    // wrap goes back to 1. Otherwise the request is lost when the array is cleared below. The test
    // uses animIndex from before slot 6 is applied.
    if ((pendingValues[4] != -1) && (state != pendingValues[4]) &&
            (animIndex <= 1)) {
      state = ((byte)pendingValues[4]);
    }
    frame = ((byte)(pendingValues[5] == -1 ? frame : pendingValues[5]));
    animIndex = ((byte)(pendingValues[6] == -1 ? animIndex : pendingValues[6]));
    pendingSpeed = (pendingValues[7] == -1 ? pendingSpeed : pendingValues[7]);
    pendingFrameCount = (pendingValues[8] == -1 ? pendingFrameCount : pendingValues[8]);
    pendingStateX = (pendingValues[9] == -1 ? pendingStateX : pendingValues[9]);
    pendingStateY = (pendingValues[10] == -1 ? pendingStateY : pendingValues[10]);
    pendingPaletteIndex = (pendingValues[11] == -1 ? pendingPaletteIndex : pendingValues[11]);
    pendingDelay = (pendingValues[12] == -1 ? pendingDelay : pendingValues[12]);
    pendingGroup = (pendingValues[13] == -1 ? pendingGroup : pendingValues[13]);
    pendingExtra = (pendingValues[14] == -1 ? pendingExtra : pendingValues[14]);
    pendingFlags = (pendingValues[15] == -1 ? pendingFlags : pendingValues[15]);
    // A fresh all -1 array means each queued value is applied once.
    pendingValues = new short[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  }

  public byte[][][] loadLayers(byte type)
  {
    // The five tables are: per-frame draw records, cycles of frame numbers, step offsets,
    // per-frame width and height with one trailing row, and the rows passed to buildGroup.
    byte[][][] tmp = new byte[5][][];
    switch (type) {
    case 2:
      tmp[0] = new byte[][] { { 1, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0, 12, -27, 13, 0 },
              { 2, 0, 0, 0, 0, 0, 12, -27, 13, 0, 0, 12, -59, 13, 0 },
              { 2, 0, 0, 0, 0, 0, 12, -27, 13, 0, 0, 12, -59, 13, 0, 0, 12, -91, 13, 0 } };
      // Type 2 has two cycles; the second, 13 long, rises to frame 4 and falls back to frame 1.
      tmp[1] = new byte[][] { { 0, 1, 0 }, { 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1 } };
      tmp[2] = new byte[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
              { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 31, 0, 32, 0,
              32, 0, -32, 0, -32, 0, -31, 0 } };
      tmp[3] = new byte[][] { { 28, 28 }, { 28, 28 }, { 28, 59 }, { 28, 91 }, { 28, 123 }, { 18 } };
      tmp[4] = new byte[][] { { 0, 0, 3, 32 }, { 3, 0, 28, 28 }, { 31, 0, 28, 28 } };
      break;
    case 3:
      tmp[0] = new byte[][] { { 0, 0, 0, 23, 0, 1, 12, 0, 11, 0, 2, 24, 0, 0, 0 },
              { 1, 0, 0, 11, 0, 2, 12, 0, 0, 0 }, { 2, 0, 0, 0, 0 } };
      tmp[1] = new byte[][] { { 2, 2 }, { 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
      tmp[2] = new byte[][] { { 0, 0, 0, 0, 0, 0 },
              { 0, 0, -12, 0, 12, 0, -12, 0, 12, 0, -12, 0, -18, -18, -18, -18, -18, -18, -18, -18, -18, -18,
              -18, -18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 0,
              0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
      // Type 3 has three frames, so it has three bounds rows plus the trailing row.
      tmp[3] = new byte[][] { { 35, 3 }, { 23, 3 }, { 11, 3 }, { 19 } };
      tmp[4] = new byte[][] { { 0, 0, 12, 3 }, { 12, 0, 12, 3 }, { 24, 0, 11, 3 } };
      break;
    case 4:
      tmp[0] = new byte[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 1, 4, -12, 4, 0 },
              { 0, 0, 0, 0, 0, 2, 4, -12, 4, 0, 3, 4, -14, 4, 0 },
              { 0, 0, 0, 0, 0, 2, 4, -12, 4, 0, 4, 4, -15, 5, 0 } };
      // Types 4, 5 and 0 each give one cycle, the one state 0 uses.
      tmp[1] = new byte[][] { { 0, 1, 2, 3, 0 } };
      tmp[2] = new byte[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
      tmp[3] = new byte[][] { { 12, 14 }, { 12, 14 }, { 12, 18 }, { 12, 19 }, { 14 } };
      tmp[4] = new byte[][] { { 0, 0, 12, 14 }, { 12, 0, 4, 2 }, { 12, 2, 4, 2 }, { 12, 5, 4, 4 }, { 12, 10, 3, 4 } };
      break;
    case 5:
      tmp[0] = new byte[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 1, 0, -6, 0, 0 } };
      tmp[1] = new byte[][] { { 0, 1, 0 } };
      tmp[2] = new byte[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
      tmp[3] = new byte[][] { { 9, 17 }, { 9, 17 }, { 1 } };
      tmp[4] = new byte[][] { { 0, 0, 9, 17 }, { 0, 17, 9, 3 } };
      break;
    // A type not listed here, such as 1, leaves all five tables null.
    case 0:
      tmp[0] = new byte[][] { { 0, 0, 0, 0, 0 } };
      tmp[1] = new byte[][] { { 0, 0 } };
      tmp[2] = new byte[][] { { 0, 0, 0, 0, 0, 0 } };
      tmp[3] = new byte[][] { { 21, 21 }, { 13 } };
      tmp[4] = new byte[][] { { 0, 0, 21, 21 } };
    }

    return tmp;
  }
}
