/*
 * Runs the player character as a per-tick state machine. onKey turns key codes into requested
 * states and spell combo timers. update then commits the requested state, moves the body against
 * the camera's tile queries, animates it, spends mana and refreshes the hit boxes. The numeric
 * action holds the state being played, while setState only records previousState and sets
 * pendingState, which update copies into action on its next call. render draws the frame chosen by
 * update at moveX/moveY, and its casting flag is what lets the next update call drawEffects.
 * setStage must run before the rest, because it loads the frame tables that setFrame and drawParts
 * index.
 */
import java.util.Vector;

public final class Player extends Entity {


	/**
	 * Shared by every instance and read through the static state fields; each constructor call
	 * replaces it.
	 */
	public static GameScreen2 game;
	public static boolean onGround = false;
	public static boolean debugMode = false;
	public Vector queue = new Vector();
	/**
	 * previousState is the state left at the last real change, and pendingState is the one update
	 * switches to; both are static, so they belong to the class rather than to one player.
	 */
	public static byte previousState;
	public static byte pendingState;
	public boolean started = false;
	public short velXC = 4;
	/**
	 * Frame counter for the spell shapes in drawEffects, kept apart from frameIndex so a spell can
	 * animate while the body plays another state; it goes back to 0 whenever an effect ends.
	 */
	public byte frameIndex2;
	/**
	 * Draw position for render: update clears it each tick, adds the per-frame offset, then adds
	 * the body position.
	 */
	public int moveX;
	public int moveY;
	public byte fallTimer;
	/**
	 * Ticks left during which takeDamage ignores hits; update counts it down to 0.
	 */
	public byte cooldown;
	public byte levelSpin = 1;  // level of the spell effect(size)
	public byte levelRing = 1;
	public byte levelShot = 1;
	public byte levelBurst = 1;
	public short effectX = 0;
	public short effectY = 0;
	/**
	 * Combo timer for the '7' and '9' keys: 1..5 belongs to '7', 11..15 to '9', and 20 and 21 are
	 * set by a second press; update counts it up and fires a spell at 5, 15, 20 or 21.
	 */
	public byte actionTimer = 0;
	public byte rightInset = 4;
	public byte leftInset = 4;
	/**
	 * Upward step on the first jump tick; each tick takes 2 off, so a jump rises 14 + 12 + ... + 2
	 * = 56 before it turns into a fall.
	 */
	public byte jumpRiseMax = 14;
	public byte jumpRise = jumpRiseMax;
	public byte jumpSpeedX = 9;
	public byte jumpStepX = 0;
	public byte fallSpeed = 10;
	/**
	 * Active spell: 0 none, 1 and 2 started by the '7' combo, 3 and 4 by the '9' combo; it also
	 * indexes the cost tables, so it must stay within 0..4.
	 */
	public static byte spellState = 0;
	public byte burstLife = 0;
	public boolean idleAnimating = false;
	public byte frame;
	public boolean animating = false;
	public boolean casting;
	public boolean effectActive = false;
	public boolean crouching = false;
	public byte[] animFrames = null;
	public byte[] rightAnim = null;
	public byte[] leftAnim = null;
	public byte[] deltaY = null;
	public int tick = 0;
	/**
	 * Rows of x, y, width, height built by updateHitBoxes; row 1 is the whole body and row 0 is
	 * filled only while casting.
	 */
	public short[][] collisionBox = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	/**
	 * Spell hit areas as x, y, width, height; update clears rows 1 to 3 each tick, and drawEffects
	 * refills the rows the current spell uses.
	 */
	public short[][] effectBox = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	/**
	 * Per-frame width and height, loaded by setStage and copied into probeX and probeY by
	 * setFrame.
	 */
	public byte[][] frameSizes;
	/**
	 * Per-frame part lists of five bytes per part, loaded by setStage and read by drawParts.
	 */
	public byte[][] frameParts;
	/**
	 * Screen offsets (x, y) of the 30 shockwave particles; particleSpeed holds each particle's
	 * step.
	 */
	public static short[][] particleFrame;
	public boolean hit = false;
	public static byte[] particleSpeed;
	public static int particleBoost = 7;
	public static boolean dead = false;

	public Player(GameScreen2 g) {
		game = g;

	}

	/**
	 * Loads the shared image group and frame tables, then puts the player idle at the stage's
	 * start point. action and pendingState are set directly to 9, so previousState keeps its old
	 * value and no reset hooks run.
	 */
	public void setStage(int s) {

		DrawList.buildGroup(16, game.readClipTable((byte) 5), 2);
		Object[] res = game.readFrameTable((byte) 5);
		frameParts = (byte[][]) res[0];
		frameSizes = (byte[][]) res[1];
		DrawList.getImage(8);
		DrawList.getImage(2);
		DrawList.getImage(0);
		action = 9;
		pendingState = 9;
		frameIndex = 0;
		damage = 1;

		fallTimer = 0;
		velXC = 4;
		// Reseeds all 30 particle positions and speeds.
		initParticles();
		maxHealth = 200;
		maxMana = 200;

		// Only stage 0 resets the bottle counts and spell levels. Every stage refills health and
		// mana after the switch.
		switch (s) {
			case 0:
				health = maxHealth;
				mana = maxMana;
				GameScreen.healthPotions = 0;
				GameScreen.manaPotions = 0;
				levelSpin = 1;
				levelRing = 1;
				levelShot = 1;
				levelBurst = 1;
				posX = 100;
				posY = 374;
				break;
			case 1:
				posX = 100;
				posY = 384;
				break;
			case 2:
				posX = 100;
				posY = 264;
				break;
			case 3:
				posX = 0;
				posY = 436;
				break;
			case 4:
				posX = 100;
				posY = 250;
				break;
		}
		health = maxHealth;
		mana = maxMana;
	}

	/**
	 * Called by moveAndCollide when both foot probes land. A fall ends in one crouch tick, because
	 * the crouch state goes back to idle at once unless crouching is set; states 6 and 20 end in
	 * idle directly.
	 */
	private void checkTransitions() {

		if (action == 15) {
			setState((byte) 4);
		}
		if (action == 6 || action == 20) {
			setState((byte) 9);
		}
	}



	/**
	 * Rebuilds collisionBox from the body position and the size set by the last setFrame call.
	 * States not listed keep whatever boxes the previous tick left.
	 */
	public void updateHitBoxes() {
		switch (action) {
			case 0:
			case 1:
			case 5:
			case 9:
			case 13:
			case 15:
			case 19:
			case 20:
			case 27:
				// Solid body box – probeX×probeY from posX/posY
				collisionBox[1][0] = (short)(posX);
				collisionBox[1][1] = (short)(posY);
				collisionBox[1][2] = (short)(probeX);
				collisionBox[1][3] = (short)(probeY);
				collisionBox[0][0] = 0;  collisionBox[0][1] = 0;
				collisionBox[0][2] = 0;  collisionBox[0][3] = 0;
				break;

			// Row 0 keeps its old values here; only the body row is cleared.
			case 4:
			case 7:
			case 17:
				// no body box
				collisionBox[1][0] = 0;  collisionBox[1][1] = 0;
				collisionBox[1][2] = 0;  collisionBox[1][3] = 0;
				break;

			case 10:
				if (spellState == 2) {
					// whole body goes into box 0
					collisionBox[0][0] = (short)(posX);
					collisionBox[0][1] = (short)(posY);
					collisionBox[0][2] = (short)(probeX);
					collisionBox[0][3] = (short)(probeY);
					collisionBox[1][0] = 0;  collisionBox[1][1] = 0;
					collisionBox[1][2] = 0;  collisionBox[1][3] = 0;
				} else {
					// split body halves
					collisionBox[0][0] = (short)(posX + (flipped ? 0 : probeX / 2));
					collisionBox[0][1] = (short)(posY);
					collisionBox[0][2] = (short)(probeX / 2);
					collisionBox[0][3] = (short)(probeY);
					collisionBox[1][0] = (short)(posX + (flipped ? probeX / 2 : 0));
					collisionBox[1][1] = (short)(posY);
					collisionBox[1][2] = (short)(probeX / 2);
					collisionBox[1][3] = (short)(probeY);
				}
				break;

			default:
				break;
		}
	}


	/**
	 * Moves by dx and dy against the tiles. Vertical moves test two foot points, and horizontal
	 * moves test the leading edge. setFrame runs first because probeX and probeY must match the
	 * frame about to be drawn. posY is the bottom of the body, so the head sits at posY - probeY.
	 */
	public void moveAndCollide(int dx, int dy) {
		setFrame(frame);
		// The two foot probes sit inset from each side, and flipped swaps which inset goes with
		// which side. Both open means a fall, both solid means a landing, and exactly one solid
		// switches to state 25.
		if (dy > 0) {
			if (game.camera.canFallThrough(posX + (flipped ? rightInset : leftInset), posY + dy) &&
					game.camera.canFallThrough(posX + (probeX - (flipped ? leftInset : rightInset)), posY + dy)) {
				posY += dy;
				if (action != 15 && action != 25 && action != 19) {
					setState((byte) 15);
				}
			}
			else if (!game.camera.canFallThrough(posX + (flipped ? rightInset : leftInset), posY + dy) &&
					!game.camera.canFallThrough(posX + (probeX - (flipped ? leftInset : rightInset)), posY + dy)) {

				// A landing snaps posY down to the top of the tile row; with a tile height of 24,
				// posY + dy = 389 becomes 384. On stages above 2, a tile of index 2 puts the body
				// 10 lower.
				if (game.stage > 2 && game.camera.tileIndex(game.camera.tileAt(posX, posY + dy)) == 2) {
					posY=(short)((posY + dy)/game.camera.tileHeight * game.camera.tileHeight+10);
				} else {
					posY = (short) ((posY + dy) / game.camera.tileHeight * game.camera.tileHeight);
				}
				checkTransitions();
			}
			else if (!game.camera.canFallThrough(posX + (flipped ? rightInset : leftInset), posY + dy)) {
				// Only the left probe is solid: set flipped, snap x to that tile plus 13 and y to
				// its row plus 17, then play state 25. The state-25 check keeps a running sequence
				// from restarting every tick.
				if (action != 25) {
					flipped = true;
					posX = (short) (((posX + (flipped ? rightInset : leftInset)) / game.camera.tileWidth) * game.camera.tileWidth+13);
					posY = (short) ((posY + dy) / game.camera.tileHeight * game.camera.tileHeight + 17);
					setState((byte) 25);
				}
			}
			else if (!game.camera.canFallThrough(posX + (probeX - (flipped ? leftInset : rightInset)), posY + dy)) {

				// Mirror case: only the right probe is solid, so flipped is cleared.
				if (action != 25) {
					flipped = false;
					posX = (short) (((posX + (flipped ? rightInset : leftInset)) / game.camera.tileWidth) * game.camera.tileWidth+13);
					posY = (short) ((posY + dy) / game.camera.tileHeight * game.camera.tileHeight + 17);
					setState((byte) 25);
				}

			}
		}
		else if (dy < 0) {
			// Upward movement happens only when canMoveUp allows the point above the
			// centre of the head.
			if (game.camera.canMoveUp(posX + probeX / 2, posY + dy - probeY)) {
				posY += dy;
			}
		}

		// Horizontal moves are skipped while state 25 is requested. The leading edge is posX + dx
		// when flipped, or posX + dx + probeX otherwise, tested near the feet and at head height.
		// A block snaps x against the tile and clears onGround, which becomes true only after a
		// free step.
		if (dx != 0) {
			if (pendingState != 25) {
				if (!game.camera.canWalkThrough(posX + dx + (flipped ? 0 : probeX), posY-5)) {
					onGround=false;
					if(flipped){
						posX = (short) (((posX+dx+ (flipped ? 0 : probeX) + dx) / game.camera.tileWidth) * game.camera.tileWidth + game.camera.tileWidth);
					}
					else {
						posX = (short) (((posX+dx+ (flipped ? 0 : probeX) + dx) / game.camera.tileWidth) * game.camera.tileWidth - probeX);
					}
				}
				else if (!game.camera.canWalkThrough(posX + dx + (flipped ? 0 : probeX), posY-probeY)) {
					onGround=false;
					if(flipped){
						posX = (short) (((posX+dx+ (flipped ? 0 : probeX) + dx) / game.camera.tileWidth) * game.camera.tileWidth + game.camera.tileWidth);
					}
					else {
						posX = (short) (((posX+dx+ (flipped ? 0 : probeX) + dx) / game.camera.tileWidth) * game.camera.tileWidth - probeX);
					}
				} else {
					posX += dx;
					onGround=true;
				}
			}
		}
		// Only while GameScreen.state is 7 is x kept between 0 and mapSize[0] * 24 - 8; for
		// example, 40 columns give a limit of 952.
		if (GameScreen.state==7) {
			/* clamp entity to world bounds */
			posX = (short)Math.max(0, posX);
			posX = (short)Math.min(posX, game.camera.mapSize[0] * 24 - 8);
		}
	}

	/**
	 * Draws the body frame that update chose; nothing is drawn in state 7. Setting casting here is
	 * what makes the next update call drawEffects, so a spell's shapes start one tick after the
	 * cast state is first drawn.
	 */
	public void render() {

		switch (action) {
			case 7:
				return; /* invisible */
			case 10:
				if (spellState != 0) {
					casting = true;
				}
				break;
		}
		// A false needsRedraw skips exactly one draw and re-arms the flag for the next call.
		if (needsRedraw) {

			drawParts(moveX, moveY, frame, flipped, 18);
		} else {
			needsRedraw = true;
		}
		// Shockwave particles are drawn only while state 13 is playing.
		if (animating) {

			if (action == 13) {
				drawParticles(0);
			}

		}
	}

	/**
	 * Queues the shapes for the current spell and writes its hit areas into effectBox. Spells 1
	 * and 2 run for nine ticks counted by frameIndex2 and then clear spellState and casting. Spell
	 * 3 loops until spellState is changed elsewhere. Spell 4 only launches the projectile that the
	 * block after the switch moves.
	 */
	public void drawEffects() {
		byte[] attackDeltaX = null;
		switch (spellState) {
			case 1:

				// Spin at level 2 starts tall and shrinks: its height is 15 + 48 = 63, then 39,
				// 27, 21 and 18, then 15 for the rest; other levels stay at 15.
				if(levelSpin== 2){
					attackDeltaX = new byte[]{ 48,24,12,6,3,0,0,0,0};
				}else {
					attackDeltaX = new byte[]{0,0,0,0,0,0,0,0,0};
				}

				int deltaX = 0;
				if (!flipped) {
					deltaX = 15;
				}else{
					deltaX = -15;
				}
				int deltaY = 0;
				// effectX starts at 0, so the first tick places the ball one body width ahead of
				// the player. The next eight ticks move it 15 each in the facing direction, 120 in
				// total.
				effectX += frameIndex2 == 0 ? posX + (flipped ? -(probeX) : probeX) : deltaX;
				effectY += frameIndex2 == 0 ? posY - probeY / 2 : deltaY;

				effectBox[1][0]=effectX;
				effectBox[1][1]=(short)(effectY+(15+attackDeltaX[frameIndex2])/2);
				effectBox[1][2]=26;
				effectBox[1][3]=(short)(15+attackDeltaX[frameIndex2]);

				// Three nested shapes, each 2 further in and 4 smaller, are drawn from the same
				// box.
				DrawList.addShape((byte) 2, effectBox[1][0], effectBox[1][1], (short)effectBox[1][2], (short)effectBox[1][3], 0, 360, true, 36, 24824, 4);
				DrawList.addShape((byte) 2, effectBox[1][0]+2, effectBox[1][1] - 2, (short)(effectBox[1][2]-4), (short)(effectBox[1][3]-4), 0, 360, true, 36, 3719416, 4);
				DrawList.addShape((byte) 2, effectBox[1][0]+4, effectBox[1][1] - 4, (short)(effectBox[1][2]-8), (short)(effectBox[1][3]-8), 0, 360, true, 36, 13170943, 4);

				frameIndex2++;
				if (frameIndex2 == attackDeltaX.length) {
					effectX = 0;
					effectY = 0;


					frameIndex2 = 0;
					casting = false;
					spellState = 0;
				}

				break;
			case 2:
				byte[] shapeWidthsX = null;
				byte shapeHeightsY = 26;

				// Ring size is 26 plus the table entry. At level 2 it grows to 50 and then swings
				// between 38 and 62; other levels peak at 42 and shrink back to 26.
				if(levelRing == 2) {
					shapeWidthsX = new byte[]{0, 6, 12, 18, 24,12,36,12,36};
				}else {
					shapeWidthsX = new byte[]{0, 4, 8, 12, 16,12,8,4,0};
				}

				int deltaX1 = 0;
				int deltaY2 = 0;
				effectX += frameIndex2 == 0 ? posX + probeX / 2 : deltaX1;
				effectY += frameIndex2 == 0 ? posY - probeY / 2 : deltaY2;

				effectBox[1][2]=(short)(shapeHeightsY+shapeWidthsX[frameIndex2]);
				effectBox[1][3]=(short)(shapeHeightsY+shapeWidthsX[frameIndex2]);
				// The box is centred on the body's middle column, so x moves left by half the
				// size.
				effectBox[1][0]=(short)(effectX - effectBox[1][2] / 2);
				effectBox[1][1]=(short)(effectY + effectBox[1][3] / 2);

				DrawList.addShape((byte) 2, effectBox[1][0], effectBox[1][1], (short)effectBox[1][2], (short)effectBox[1][2], 0, 360, true, 36, 15738920, 4);
				DrawList.addShape((byte) 2, effectBox[1][0]+2, effectBox[1][1] - 2, (short)(effectBox[1][2]-4), (short)(effectBox[1][2]-4), 0, 360, true, 36, 16294032, 4);
				DrawList.addShape((byte) 2, effectBox[1][0]+4, effectBox[1][1] - 4, (short)(effectBox[1][2]-8), (short)(effectBox[1][2]-8), 0, 360, true, 36, 16771561, 4);

				effectBox[2][0] = effectBox[0][0];
				effectBox[2][1] = effectBox[0][1] ;
				effectBox[2][2] = effectBox[0][2];
				effectBox[2][3] = effectBox[0][3];
				frameIndex2++;
				if (frameIndex2 == shapeWidthsX.length) {
					effectX = 0;
					effectY = 0;

					frameIndex2 = 0;
					casting = false;
					spellState = 0;
				}
				break;

			case 3:
				byte[][] attackCoordsX = null;

				// Shot orbs are drawn only while the combo timer is 0. Each tick takes one of
				// three rows of three (x, y) offsets and fills effectBox rows 1 to 3.
				if (actionTimer == 0) {
					attackCoordsX = new byte[][]{{0, -16, 14, 8, -14, 8}, {10, -12, 5, 15, -16, -3}, {16, -3, -5, 15, -10, -12}};

					int sParam = 7;
					int yOffset = -14;
					for (int i = 0; i < 5; i += 2) {
						effectBox[i / 2 + 1][0] = (short) (posX + (flipped ? 4 : sParam) + attackCoordsX[frameIndex2][i]);
						effectBox[i / 2 + 1][1] = (short) (posY + yOffset + attackCoordsX[frameIndex2][i + 1]);
						// Orb size grows by 4 per level: 8 at level 1 and 12 at level 2.
						effectBox[i / 2 + 1][2] = (short) (8 + (levelShot - 1) * 4);
						effectBox[i / 2 + 1][3] = (short) (8 + (levelShot - 1) * 4);
						DrawList.addShape((byte) 2, effectBox[i / 2 + 1][0], effectBox[i / 2 + 1][1], (short)( effectBox[i / 2 + 1][2]), (short)( effectBox[i / 2 + 1][3]), 0, 360, true, 36, 16294032, 4);
						DrawList.addShape((byte) 2, effectBox[i / 2 + 1][0] + 2, effectBox[i / 2 + 1][1] - 2, (short)( effectBox[i / 2 + 1][2]-4), (short)( effectBox[i / 2 + 1][3]-4), 0, 360, true, 36, 16771561, 4);

					}

					frameIndex2++;
					// Shot never clears spellState itself; it cycles the three rows until update
					// or a key turns it off.
					if (frameIndex2 == 3) {
						effectX = 0;
						effectY = 0;

						frameIndex2 = 0;
					}
				}
				break;
			case 4:
				effectActive = true;
				// burstLife is a byte. levelBurst 4 gives 120, but 5 gives 150, which wraps to
				// -106, so the projectile ends on its first tick.
				burstLife = (byte) (30 * levelBurst);
				spellState = 0;
				effectX = 0;
				effectY = 0;
				frameIndex2 = 0;
				break;
		}


		// The burst projectile is placed ahead of the player on its first tick. After that it
		// drops 20 per tick, and on a tile it cannot fall through it is snapped to the top of that
		// tile row.
		if (effectActive) {
			// Only the length of this table is used. frameIndex2 runs 1, 2, 1, 2 after the first
			// tick, so the launch placement at index 0 happens once.
			byte[] attackFrames = {0, 1, 0};


			int offsetX = 0;
			int offsetY = 20;
			// The launch point is 38 to the left, or 10 past the right edge when not flipped, and
			// 80 above the feet.
			effectX += frameIndex2 == 0 ? posX + (flipped ? -(38) : probeX+ 10) : offsetX;
			effectY += frameIndex2 == 0 ? posY - 80 : offsetY;
			// While the point 20 to the right is open, the shake timer is set back to 4 on every
			// tick.
			if (game.camera.canFallThrough(effectX + 20, effectY)) {
				GameScreen2.shakeTimer = 4;
			} else {
				effectY=(short)(effectY/game.camera.tileHeight*game.camera.tileHeight);
			}

			short[][] effectRects = {{0, 0, 23, 14}, {0, 14, 23, 14}};
			int borderColor = 16478755;
			int fillColor = 16696083;
			DrawList.addShape((byte) 2, effectX, effectY, (short)22, (short)22, 0, 360, true, 36, fillColor, 4);
			DrawList.addShape((byte) 2, effectX, effectY, (short)22, (short)22, 0, 360, false, 36, borderColor, 4);
			DrawList.addImageRegion(12, effectX, effectY -13, GameScreen2.blinkPhase ? effectRects[0] : effectRects[1], 36, (byte)(flipped ? 1 : 0), 4);
			effectBox[1][0] = (short) effectX;
			effectBox[1][1] = (short) effectY;
			effectBox[1][2] = 23;
			effectBox[1][3] = 27;
			frameIndex2++;
			burstLife--;
			if (frameIndex2 == attackFrames.length) {
				frameIndex2 = 1;
			}
			// The projectile also ends once it drops below y 450, whatever life it has left.
			if (burstLife <= 0 || effectY > 450) {
				effectX = 0;
				effectY = 0;

				casting = false;
				effectActive = false;
				frameIndex2 = 0;
			}
		}
	}

	/**
	 * Runs one game tick in a fixed order: spell upkeep and bottles, the state-25 finish,
	 * key-release changes, and the combo timer. The requested state then becomes action, and its
	 * animation and movement run. drawEffects, particles and hit boxes follow, so they see this
	 * tick's position and frame.
	 */
	public void update() {
		byte[] sequence = null;

		if (spellState == 3) {
			// The shot spell drains one mana per tick and stops at zero.
			if (mana > 0) {
				mana--;
			} else {

				spellState = 0;
			}
		}

		// Below 10, health and mana each use up one bottle and refill to full. With no
		// mana bottle left, any spell is cancelled.
		if (health < 10 && GameScreen.healthPotions > 0) {
			health = maxHealth;
			GameScreen.healthPotions--;
		}

		if (mana < 10 && GameScreen.manaPotions > 0) {
			mana = maxMana;
			GameScreen.manaPotions--;
		} else if (mana < 10 && GameScreen.manaPotions == 0) {
			spellState = 0;
		}
		// Effect hit areas last one tick: rows 1 to 3 are cleared here and refilled only if
		// drawEffects runs. Row 0 is not touched.
		effectBox[1][0] = 0;
		effectBox[1][1] = 0;
		effectBox[1][2] = 0;
		effectBox[1][3] = 0;
		effectBox[2][0] = 0;
		effectBox[2][1] = 0;
		effectBox[2][2] = 0;
		effectBox[2][3] = 0;
		effectBox[3][0] = 0;
		effectBox[3][1] = 0;
		effectBox[3][2] = 0;
		effectBox[3][3] = 0;



		// State 25 ends at its third frame when the ground below is solid, and x is snapped onto
		// the 24 grid. When flipped, 100 goes up to 120; otherwise 100 drops by (100 + 15) % 24 =
		// 19 to 81.
		if(action==25 && frameIndex==2 && !game.camera.canFallThrough(posX + (flipped ? probeX : 0), posY + 13)){
			setState((byte) 9);
			posX+=flipped ? 24-posX%24 :  -(posX+15)%24;
		}
		// Releasing all keys ends walks. A jump with no sideways step turns into a paid cast,
		// and overwriting previousState with 15 makes that cast end in a fall. Other jumps become
		// falls.
		if (GameScreen.state == 7  && ! GameScreen.keyHeld) {
			if (action == 0 || action == 1) {

				setState((byte) 9);
			}

			if (action == 5 && jumpStepX == 0) {
				setState((byte) 10);
				// costs[spellState] is the base cost and costs[spellState + 4] the matching level.
				// For example, ring (2) at levelRing 2 costs 3 * 2 = 6 from mana. States 0 and 3
				// have base 0, so they cost nothing here. spellState must stay within 0..4 to
				// index this table.
				byte costs[] = new byte[] { 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
				mana -= costs[spellState] * costs[spellState + 4];

				previousState = 15;

			} else if (action == 5 || action == 15) {
				setState((byte) 15);
				jumpStepX = 0;
			}

			// Releasing the keys also clears crouching, which makes state 4 go back to idle on its
			// next tick.
			if (action == 4) {
				crouching = false;
			}


		}

		// The counter increments only from 1..8 and 10..18, so the second-press values 20 and 21
		// stay put until their checks below read them. A single '7' press reaches 5 after four
		// ticks and casts spin; a second press while still at 1..4 jumps to 20 and casts ring.
		if(((actionTimer >= 1 && actionTimer < 9) ||  (actionTimer >= 10 && actionTimer < 19))) {
			actionTimer++;
		}
		if (actionTimer == 20) {

			actionTimer = 0;
			// Ring needs the player idle, more than 10 mana and no projectile in flight. A running
			// shot is replaced, and its counters are cleared first.
			if (action == 9	&& mana > 10 && !effectActive && (spellState == 0 || spellState == 3)) {

				if (spellState == 3) {

					effectX = 0;
					effectY = 0;
					frameIndex2 = 0;
				}
				spellState = 2;
				setState((byte) 10);

				byte costs[] = new byte[]{ 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
				mana -= costs[spellState] * costs[spellState + 4];

			}
		}

		if (actionTimer == 21) {

			// Burst is armed even outside idle, but only idle pays for it and enters the cast
			// state. The timer is cleared only when this branch is taken.
			if (mana > 0 && !effectActive && (spellState == 0 || spellState == 3)) {

				if (spellState == 3) {

					effectX = 0;
					effectY = 0;
					frameIndex2 = 0;
				}
				spellState = 4;
				actionTimer = 0;
				if (action == 9 ) {
					setState((byte) 10);
					byte costs[] = new byte[] { 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
					mana -= costs[spellState] * costs[spellState + 4];
				}


			}
		}

		if (actionTimer == 5) {

			actionTimer = 0;
			if (action == 9	&& mana > 10 && !effectActive && (spellState == 0 || spellState == 3)) {

				if (spellState == 3) {

					effectX = 0;
					effectY = 0;
					frameIndex2 = 0;
				}

				spellState = 1;
				setState((byte) 10);

				byte costs[] = new byte[]{ 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
				mana -= costs[spellState] * costs[spellState + 4];
			}
		}

		// A single '9' press reaches 15 after four ticks and toggles the shot: it stops a running
		// shot, or starts one from idle with more than 10 mana.
		if (actionTimer == 15) {

			actionTimer = 0;
			if (spellState == 3 ) {

				spellState = 0;
				effectX = 0;
				effectY = 0;
				frameIndex2 = 0;
			} else if (action == 9	&& mana > 10 && !effectActive && spellState == 0) {

				spellState = 3;
				setState((byte) 10);

				byte costs[] = new byte[] { 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
				mana -= costs[spellState] * costs[spellState + 4];
			}


		}


		// The state requested by setState, from onKey or earlier in this tick, takes effect here.
		if (pendingState != action) {

			frameIndex = 0;
			action = pendingState;
		}
		moveY = 0;
		moveX = 0;

		if (cooldown > 0) {
			cooldown--;
		}

		// Falling below the map also kills the player. With mapSize[1] = 20 the limit is y 500.
		if (action != 7 && (health <= 0 || posY >game.camera.mapSize[1] * 24+20)) {
			dead = true;
			health = 0;
			setState((byte) 7);
		}

		switch (action) {
			case 0: { /* walk left */

				sequence = new byte[] { 3, 4, 5, 6, 7, 8 };
				frame = sequence[frameIndex];
				// Walking also pushes 5 down, so stepping off an edge finds both foot probes open
				// and starts a fall.
				moveAndCollide(-8,  5);
				byte[] walkLeftDx =   { 0, 2, 2, -1, 1, 1 };
				byte[] walkLeftDy =  {0, 2, 3, 1, 2, 3};
				// moveX and moveY end as the draw position: the per-frame bob, shifted up by 3,
				// plus the body position.
				moveX += walkLeftDx[frameIndex];
				moveY += walkLeftDy[frameIndex] - 3;

				if (++frameIndex == sequence.length) {
					frameIndex = 0;
				}


				moveX += posX;
				moveY += posY;
				break;
			}
			case 1: { /* walk right */
				sequence = new byte[] { 3, 4, 5, 6, 7, 8 };
				frame = sequence[frameIndex];
				moveAndCollide(8,  5);
				byte[] walkRightDx =   { 0, -1, 1, -2, -2, 2 };
				byte[] walkRightDy = {0, 2, 3, 1, 2, 3};

				moveX += walkRightDx[frameIndex];
				moveY += walkRightDy[frameIndex] - 3;
				moveX += posX;
				moveY += posY;
				if (++frameIndex == sequence.length) {
					frameIndex = 0;
				}
				break;
			}
			case 4: { /* crouch */

				frame = 9;
				setFrame(frame);

				moveX += posX;
				moveY += posY;

				if (!crouching) {
					setState((byte) 9);
				}
				break;
			}
			case 5: { /* jump */
				sequence = new byte[] { 9, 10 };
				frame = sequence[frameIndex];
				moveX += posX;
				moveY += posY;
				// frameIndex is pinned at 1, so the jump shows frame 9 on its first tick and frame
				// 10 after that. The draw position is taken before the move, so the drawn body
				// trails the real one by a tick.
				frameIndex=1;

					moveAndCollide(jumpStepX, -jumpRise);
					jumpRise -= 2;


				if (jumpRise <= 0) {
					setState((byte) 15);
				}
				break;
			}
			case 7: /* dead: respawn */
				health = maxHealth;
				dead = false;
				// Before the reset to 0,0, being past these x limits on stages 2 and 4 switches
				// the game to state 15.
				if (game.stage == 2   && posX > 1992 || game.stage == 4  && posX > 2280 ){  GameScreen.setState((byte) 15);}
				posX = 0;
				posY = 0;
				game.camera.cameraX = 0;
				setState((byte) 9);
				break;
			case 9: { /* idle */

				sequence = new byte[] { 0, 1, 1, 2, 2, 1, 1, 2, 2 };
				frame = sequence[frameIndex];

				byte[] idleOffsets = { 0, -1, -1, -1, -1, -1, -1, -1, -1 };
				// The 5-pixel push keeps testing the ground, so an idle player over a gap starts
				// falling.
				moveAndCollide(0, 5);

				moveX += posX+(flipped ? idleOffsets[frameIndex] : 0);
				moveY += posY;
				// nextInt may be negative, so the remainder lies in -19..19. About one tick in
				// forty starts the idle animation, which then runs to its end.
				if (GameScreen2.random.nextInt() % 20 == 2) {
					idleAnimating = true;
				}

				if (idleAnimating) {
					frameIndex++;
				}
				if (frameIndex == sequence.length) {
					frameIndex = 0;

					idleAnimating = false;
				}
				break;
			}
			case 10: {/* cast */

				byte[] castPrg = null;
				byte[] castDx = null;
				byte[] castDy = null;

				// With spell 1, 2 or 4 and at least 10 mana, the cast holds the alternating frames
				// 21 and 22 for nine ticks; otherwise it plays the six-frame gesture.
				if(spellState!=0 && spellState!=3  && mana>=10 ) {
					castPrg = new byte[] {21,22,21,22,21,22,21,22,21};
					castDx = new byte[] {0,0,0,0,0,0,0,0,0};
					castDy = new byte[] {0,0,0,0,0,0,0,0,0};
				}else {
					castPrg = new byte[] {13, 13, 14, 15, 16, 0};
					castDx = new byte[] { -5, -5, 2, 3, 3, 0 };
					castDy = new byte[] { -7, -7, -22, -21,-17,0 };
				}

				frame = castPrg[frameIndex];
				setFrame(frame);
				if (flipped) {
					moveX = castDy[frameIndex];
				} else {
					moveX = castDx[frameIndex];
				}
				moveX += posX;
				moveY += posY ;
				frameIndex = frameIndex < castPrg.length ? frameIndex + 1 : frameIndex;
				if (frameIndex == castPrg.length) {
					frameIndex = 0;
					// Assigning pendingState directly skips setState, so previousState and the
					// jump and fall resets are left untouched.
					pendingState = previousState;
				}
				break;
			}
			case 13: {

				animating = true;
				byte[] animationPrg = null;
				byte[] shockwaveOffsetX = null;
				byte[] shockwaveOffsetY = null;
				// The shockwave holds frames 21 and 22 for 64 ticks with no offset.
				// updateParticles stops resetting particles once the frame index reaches 56, so
				// they are not respawned during the last eight ticks.
				animationPrg = new byte[] {
						21,22,21,22,21,22,21,22,21,22,21,22,21,22,21,22,
						21,22,21,22,21,22,21,22,21,22,21,22,21,22,21,22,
						21,22,21,22,21,22,21,22,21,22,21,22,21,22,21,22,
						21,22,21,22,21,22,21,22,21,22,21,22,21,22,21,22};
				shockwaveOffsetX =  new byte[]{
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
				shockwaveOffsetY =  new byte[]{
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
						0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

				frame = animationPrg[frameIndex];
				setFrame(frame);
				if (flipped) {
					moveX = shockwaveOffsetY[frameIndex];
				} else {
					moveX = shockwaveOffsetX[frameIndex];
				}
				moveX += posX;
				moveY += posY;

				frameIndex = frameIndex < animationPrg.length ? frameIndex + 1 : frameIndex;
				if (frameIndex == animationPrg.length) {
					frameIndex = 0;
					pendingState = previousState;
					animating = false;
				}
				break;
			}
			case 15: {
				/* fall */
				frame = 11;
				// Fall speed rises by one per tick, from 11 up to a cap of 20, with a drift of 1
				// toward the facing side; setState puts it back to 10 when the fall ends.
				fallSpeed = fallSpeed < 20 ? ++fallSpeed : fallSpeed;
				moveAndCollide(flipped ? -1 : 1, fallSpeed);
				moveX += posX;
				moveY += posY;
				break;
			}
			case 17: { /* hit */
				// Shows frame 12 for three ticks, then returns to the state that was interrupted.
				sequence = new byte[] { 12, 12, 12 };
				frame = sequence[frameIndex];
				setFrame(frame);
				moveX += posX;
				moveY += posY;
				if (++frameIndex == sequence.length) {
					setState(previousState);
				}
				break;
			}
			case 19: {
				frame = 17;
				moveX += posX;
				moveY += posY;
				break;
			}

			case 20: {

				// Moves the body itself by the summed offsets, 16 right or 19 left when flipped
				// and 40 up, then goes idle.
				sequence = new byte[] { 17, 18, 19, 20, 0 };
				frame = sequence[frameIndex];
				byte[] deltaX = { 0, 3, -5, 13, 5 };
				byte[] flippedDeltaX = { 0, -4, -3, -9, -3 };
				byte[] deltaY = { 0, -17, -7, -16, 0 };
				if (flipped) {
					moveX = flippedDeltaX[frameIndex];
				} else {
					moveX = deltaX[frameIndex];
				}
				moveY = deltaY[frameIndex];

				posX += moveX;
				posY += moveY;

				moveX = posX;
				moveY = posY;
				if (++frameIndex == sequence.length) {
					setState((byte) 9);
				}
				break;
			}

			case 25: {

				// Three frames move the body 24 down and 2 or 7 sideways, then hand over to state
				// 19, which holds frame 17 until a key changes it.
				sequence = new byte[] { 19, 18, 17};

					frame = sequence[frameIndex];

					byte[] deltaX = { 0, 5, -3};
					byte[] flippedDeltaX = { 0, 3, 4};
					byte[] deltaY = { 0, 7,17 };

					if (flipped) {
						moveX = flippedDeltaX[frameIndex];
					} else {
						moveX = deltaX[frameIndex];
					}
					moveY = deltaY[frameIndex];

				    posY += moveY;
					posX += moveX;

					moveX = posX;
					moveY = posY;

					if (++frameIndex == sequence.length) {
						setState((byte) 19);
					}

				break;
			}
			case 27: {

				// animFrames, rightAnim, leftAnim and the deltaY field start null here and must be
				// set before state 27 is entered, each at least as long as animFrames.
				frame = animFrames[frameIndex];
				setFrame(frame);
				if (flipped) {
					moveX = leftAnim[frameIndex];
				} else {
					moveX = rightAnim[frameIndex];
				}
				moveY = deltaY[frameIndex];
				moveAndCollide(moveX, 0);

				moveX = posX;
				moveY += posY;
				frameIndex = frameIndex < animFrames.length ? frameIndex + 1 : frameIndex;
				if (frameIndex == animFrames.length) {
					setState(previousState);
				}
				break;
			}
		}

		// Effects run only while casting and with more than 10 mana, so a spell's counters freeze
		// rather than reset when mana falls to 10 or below.
		if (casting && mana > 10) {
			drawEffects();
		}

		if (animating) {

			if (action == 13) {
				updateParticles(0);
			}

		}




		updateHitBoxes();

		// A hit this tick overrides the chosen frame with 12 for render.
		if (hit) {
			frame = 12;
			hit = false;
		}
	}

	public void onIdle() {

	}

	/**
	 * Turns a key code into a requested state, with two codes per movement key. Because action
	 * changes only in update, the idle check and the state-19 check in one case never both succeed
	 * in the same call. No key is handled while dead is set.
	 */
	public void onKey(int key) {
		if(dead) return ;
		switch (key) {
			case -5:
			case 53: /* cast */
				if (action == 9) {
					setState((byte) 10);
					// Charges the cost of whatever spellState is current; with no spell chosen
					// that cost is 0.
					byte costs[] = new byte[] { 0, 2, 3, 0, 5, levelSpin, levelRing, levelShot, levelBurst };
					mana -= costs[spellState] * costs[spellState + 4];
				}

				break;
			case -4:
			case 54: /* walk right */
				if (action == 9) {
					flipped = false;
					setState((byte) 1);
					started = true;
				}

				// From state 19, the key toward the facing side starts state 20, and the other
				// side turns around and jumps away.
				if (action == 19) {
					if (flipped) {
						flipped = false;
						setState((byte) 5);
						jumpStepX = jumpSpeedX;

					} else {
						setState((byte) 20);
					}
				}

				break;
			case -3:
			case 52: /* walk left */
				if (action == 9) {
					started = true;
					setState((byte) 0);
					flipped = true;
				}

				if (action == 19) {
					if (flipped) {
						setState((byte) 20);
					} else {
						flipped = true;
						setState((byte) 5);
						jumpStepX = (byte) -jumpSpeedX;
					}
				}

				break;
			case -2:
			case 56: /* crouch */
				if (action == 9) {
					crouching = true;
					setState((byte) 4);
				}

				if (action == 19) {

					setState((byte) 15);

				}

				break;
			case -1:
			case 50:
				// A jump from idle keeps jumpStepX at 0, so releasing the keys before it peaks
				// turns it into a cast.
				if (action == 9) {
					setState((byte) 5);
				}

				if (action == 4) {
					setState((byte) 9);
				}

				if (action == 19) {

					setState((byte) 20);

				}

				break;
			case 48:
				// The shockwave costs half of maxMana, which is 100 at the starting 200, and needs
				// at least that much left.
				if (action == 10|| mana<(maxMana/2) ) {

				} else {

					GameScreen2.shakeTimer = 57;
					setState((byte) 13);
					mana-=(maxMana/2);
				}

				break;
			case 49:

				// Diagonal jumps: 49 jumps left and 51 right, moving jumpSpeedX sideways per tick;
				// from state 19 they act like the walk keys.
				if (action == 9) {
					flipped = true;
					setState((byte) 5);
					jumpStepX = (byte) -jumpSpeedX;
				}

				if (action == 19) {

					if (flipped) {
						setState((byte) 20);
					} else {
						flipped = true;
						setState((byte) 5);
						jumpStepX = (byte) -jumpSpeedX;
					}
				}

				break;

			case 51:

				if (action == 9) {
					flipped = false;
					setState((byte) 5);
					jumpStepX = jumpSpeedX;
				}

				if (action == 19) {

					if (flipped) {

						flipped = false;
						setState((byte) 5);
						jumpStepX = jumpSpeedX;
					} else {
						setState((byte) 20);
					}
				}

				break;
			case '7':

				// '7' starts the combo at 1; a second press while the timer is 1..4 sets 20 for
				// ring, and any other value is ignored.
				if (actionTimer == 0) {
					actionTimer = 1;

				} else if (actionTimer >4 || actionTimer < 1) {
				}else{
					actionTimer = 20;
				}

				break;
			case '9':

				// '9' starts the combo at 11; a second press while at 11..14 sets 21 for burst.
				if (actionTimer == 0) {
					actionTimer = 11;

				} else if (actionTimer <= 14 && actionTimer >= 11) {
					actionTimer = 21;
				}

				break;
		}
	}

	/**
	 * Each part is five bytes: the image number minus 200, an x offset, a y offset, the x offset
	 * used when mirrored, and a flip flag that mirroring inverts. Every part draws its whole image
	 * at the given depth.
	 */
	private void drawParts(int x, int y, int id, boolean mirrored, int depth) {

		byte[] specs = frameParts[id];
		for (int i = 0; i < specs.length; i += 5) {
			DrawList.addClippedImage(200 + specs[i], x + specs[i + (mirrored ? 3 : 1)], y + specs[i + 2], 0, 0,
					DrawList.getGroupImage(200 + specs[i]).getWidth(),
					DrawList.getGroupImage(200 + specs[i]).getHeight(), 36,
					mirrored ? specs[i + 4] == 0 ? (byte) 1 : (byte) 0 : specs[i + 4] == 0 ? (byte) 0 : (byte) 1, depth);
		}
	}

	/**
	 * frameSizes[n] holds the width and height of frame n. Collision and hit boxes use these, so
	 * call this before moving.
	 */
	public void setFrame(int n) {
		probeX = frameSizes[n][0];
		probeY = frameSizes[n][1];
	}

	/**
	 * Requests for the current state are ignored, so frameIndex restarts only on a real change.
	 * Two calls in one tick keep the last target, but previousState still comes from action, not
	 * from the first target.
	 */
	public void setState(byte s) {
		if (action != s) {
			frameIndex = 0;
			previousState = action;
			if (previousState == 9) {
				idleAnimating = false;
			}

			pendingState = s;
			// Reset hooks for the state being left. Leaving a jump refills its rise and keeps
			// jumpStepX only when heading into a fall. Leaving a fall restores the starting fall
			// speed of 10.
			switch (previousState) {
				case 5:
					jumpRise = jumpRiseMax;
					if (pendingState != 15) {
						jumpStepX = 0;
					}
					break;
				case 15:
					fallSpeed = 10;
					jumpStepX = 0;
					break;
			}
		}
	}

	public void takeDamage(int d) {
		// After a hit, further damage is ignored for 4 ticks. While the shot spell is active,
		// damage comes out of mana, not health.
		if (cooldown == 0) {

			if(spellState!=3) {
				health -= d;
			}else {
				mana-= d;

			}
			cooldown = 4;
			hit = true;
			// The hit effect is placed 17 above the feet and turned toward the facing side.
			GameScreen2.addEffect(posX, posY - 17, 2, flipped ? 0 : 1);
		}
	}

	/**
	 * x starts at or left of 0 within one view width, y anywhere within one view height either
	 * side of 0, and speeds run from 1 to 7.
	 */
	public void initParticles() {
		particleFrame = new short[30][2];
		particleSpeed = new byte[30];
		for (int i = 0; i < 30; i++) {
			particleFrame[i][0] = (short) -Math.abs(GameScreen2.random.nextInt() % TileMap.viewWidth);
			particleFrame[i][1] = (short) (GameScreen2.random.nextInt() % TileMap.viewHeight);
			particleSpeed[i] = (byte) ((Math.abs(GameScreen2.random.nextInt()) % 7) + 1);
		}
	}

	/**
	 * Each call moves all 30 particles by their speed plus twice particleBoost (14 at its start
	 * value). Direction 0 resets a particle to x 0 once x passes TileMap.viewHeight, but only
	 * while frameIndex is below 56. Direction 1 resets when y passes viewWidth. Direction 2 moves
	 * only x and adds 5 to the speed on each reset.
	 */
	public void updateParticles(int direction) {
		/* particles */
		for (int i = 0; i < 30; i++) {
			switch (direction) {
				case 0:
					particleFrame[i][0] += particleSpeed[i] + particleBoost * 2;
					particleFrame[i][1] += particleSpeed[i] + particleBoost * 2;
					if (particleFrame[i][0] + particleSpeed[i] > TileMap.viewHeight && frameIndex < 56) {
						particleFrame[i][0] = 0;
						particleFrame[i][1] = (short) (GameScreen2.random.nextInt() % TileMap.viewHeight);
						particleSpeed[i] = (byte) ((Math.abs(GameScreen2.random.nextInt()) % 7) + 1);
					}

					break;
				case 1:
					particleFrame[i][0] += particleSpeed[i] + particleBoost * 2;
					particleFrame[i][1] += particleSpeed[i] + particleBoost * 2;
					if (particleFrame[i][1] + particleSpeed[i] > TileMap.viewWidth) {
						particleFrame[i][0] = 0;
						particleFrame[i][1] = (short) (GameScreen2.random.nextInt() % TileMap.viewHeight);
						particleSpeed[i] = (byte) ((Math.abs(GameScreen2.random.nextInt()) % 7) + 1);
					}
					break;
				case 2:
					particleFrame[i][0] += particleSpeed[i] + particleBoost * 2;
					if (particleFrame[i][0] > TileMap.viewWidth) {
						particleFrame[i][0] = 0;
						particleFrame[i][1] = (short) Math.abs(GameScreen2.random.nextInt() % TileMap.viewHeight);
						particleSpeed[i] += 5;
					}
					break;
			}
		}
	}

	/**
	 * Every mode draws all 30 particles with image 17, placed at the camera position plus each
	 * particle's offset.
	 */
	public void drawParticles(int mode) {
		for (int i = 0; i < 30; i++) {
			int tile = Math.abs(GameScreen2.random.nextInt() % 4);
			switch (mode) {
				case 0:

					DrawList.addImage(17, game.camera.cameraX + particleFrame[i][0],
							game.camera.cameraY + particleFrame[i][1], 20, (byte) 0, 21);

					break;
				case 1:

					DrawList.addImage(17, game.camera.cameraX + particleFrame[i][0],
							game.camera.cameraY + particleFrame[i][1], 20, (byte) 0, 21);

					break;
				case 2:

					DrawList.addImage(17, game.camera.cameraX + particleFrame[i][0],
							game.camera.cameraY + particleFrame[i][1], 20, (byte) 0, 21);

					break;
			}

		}
	}


}
