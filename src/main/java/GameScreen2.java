/*
 * Runs the in-level world for one stage. Each frame, updateFrame steps a shared wrap-around timer,
 * resolves hits between the player, enemies and props, runs the stage's scripted behaviour and
 * ticks every actor and prop. It then updates the player, moves the camera and checks whether the
 * stage's exit condition is met. Enemy and prop rosters are built from fixed-width short tables
 * read from bundled resource files. Per-frame movement is planned as 16-slot short arrays in which
 * -1 marks a slot left unset. Timed script events use cooldown slots compared against the global
 * timer, and enterStage must run before a stage's first frame so that its rosters exist.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores each new object in the static instance field, while player, timer,
 * effects and random are static and shared.
 */
public final class GameScreen2 {
    public TileMap camera;
    /**
     * Raw rows from other.dat, held only while loadEnemies or loadProps builds its roster and
     * reset to null afterwards.
     */
    public short[][] enemyData;
    public short[][] propData;
    /**
     * Ten cooldown slots read by timerExpired. -1 means unarmed and -2 means fired and latched.
     * Any other value is the timer reading at which the slot fires. Scripts write -1 to re-arm a
     * slot.
     */
    public short[] cooldowns = new short[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    /**
     * Stages 0 to 4 have scripts and triggers. Stage 5, reached after the last trigger, falls
     * through to the default branches.
     */
    public byte stage = 0;
    public boolean hudBlink;
    /**
     * Set by enterStage. Stages 2 and 4 clear it after swapping in their second roster, so the
     * swap happens only once per stage entry.
     */
    public boolean spawnPending = true;
    /**
     * Frames of screen shake left. scrollCamera counts it down while it is zero or more.
     */
    public static byte shakeTimer = 0;
    public short startHealth;
    /**
     * Value the frame timer restarts from after reaching 0. It is also added to cooldown targets
     * that would fall at or below 0.
     */
    private static final int MAX_TIMER = 32000;
    
    
    public static GameScreen2 instance;
    public GameScreen engine;
    public Actor[] enemies;
    public Sprite[] props;
    public static Player player;
    /**
     * Lowered by one per frame in updateFrame, so it always stays between 0 and MAX_TIMER.
     */
    public static short timer = MAX_TIMER;
    public static boolean blinkPhase = true;
    public static Random random = new Random();
    /**
     * Live hit effects. Each is an int[] of {x, y, frame, id, dir} built by addEffect and advanced
     * and removed by drawEffects.
     */
    public static Vector effects = new Vector();
    /**
     * engine captures GameScreen.instance as it is at construction time. Creating a new
     * GameScreen2 also replaces the shared static player.
     */
    public GameScreen2()
    {
        GameScreen2.instance = this;
        this.engine = GameScreen.instance;
        this.camera = new TileMap(128, 128);
        GameScreen2.player = new Player(this);
    }
    
    public void releaseKey()
    {
    	player.onIdle();
    }
    public void pressKey(int key)
    {
    	player.onKey(key);
    }
    
    /**
     * Builds one Actor per 8-short row of other.dat table scene. When readShortTable returns null,
     * enemies is left null and the null-checking loops skip it.
     */
    public void loadEnemies(int scene) {
		enemies = null;
		enemyData = null;
		enemyData = readShortTable((byte) scene,8);

		if (enemyData != null) {
			enemies = new Actor[enemyData.length];
			for (int i = 0; i < enemyData.length; i++) {
				enemies[i] = new Actor(this);
				enemies[i].loadConfig(enemyData[i]);
			}
		} else
			System.out.println("Load Enemy Data Fail");
		enemyData = null;
	}

	/**
	 * Prop tables sit six places after the enemy tables. For example, scene 2 reads table 8 with 7
	 * shorts per row.
	 */
	public void loadProps(int scene) {
		props = null;
		propData = null;
		propData = readShortTable((byte) (scene + 6),7);
		if (propData != null) {
			props = new Sprite[propData.length];
			for (int i = 0; i < propData.length; i++) {
				// Columns 0 and 1 pass through as shorts and columns 2 to 5 are narrowed to byte.
				// Column 6 becomes true only when it equals 1.
				props[i] = new Sprite(propData[i][0], propData[i][1], (byte) propData[i][2], (byte) propData[i][3],
						(byte) propData[i][4], (byte) propData[i][5],
						(byte) propData[i][6] == 1);
			}
		} else
			System.out.println("Load prop Data Fail");
		propData = null;
	}
	
	// Per-stage enemy and trap behaviour.
	public void runStageScript() {
		// Runs from updateEnemies just before the enemies tick, so the pendingValues written here
		// are already in place for those ticks.
		switch (stage) {
		case 0:
			// Each pair is {rangeX, baseX} for planGuardedPatrol. For example, {80, 408} makes
			// enemy 0 patrol x from 408 to about 488.
			short step1[][] = { { 80, 408 }, { 150, 680 }, { 250, 680 }, // Enemy waypoints
																		
					{ 80, 950 }, { 100, 1500 }, { 200, 1900 } };

			// Indexes enemies 0 to 5, so this stage's enemy table must yield at least six rows.
			for (int i = 0; i < 6; i++) {
				enemies[i].pendingValues = planGuardedPatrol(step1[i][0], (short) 0, step1[i][1], (short) 0,
						(short) enemies[i].posX, (short) enemies[i].posY, enemies[i].flipped, enemies[i].hidden, (byte) 4,
						(byte) 0, (short) player.posX, (short) player.posY, (short) player.probeX,
						(short) player.probeY);
			}
			break;
		case 1:
			short step2[][] = { { 100, 400 }, { 130, 800 }, { 300, 1500 }, { 280, 1800 }, { 60, 1620 }, { 60, 1950 } };

			for (int i = 0; i < 6; i++) {
				enemies[i].pendingValues = planGuardedPatrol(step2[i][0], (short) 0, step2[i][1], (short) 0,
						(short) enemies[i].posX, (short) enemies[i].posY, enemies[i].flipped, enemies[i].hidden, (byte) 4,
						(byte) 0, (short) player.posX, (short) player.posY, (short) player.probeX,
						(short) player.probeY);
			}
			// Enemy 6 uses the chase-or-patrol planner with an action range of 80 instead of a
			// fixed patrol.
			enemies[6].pendingValues = planEnemyAction((short) enemies[6].posX, (short) enemies[6].posY,
					(short) enemies[6].probeX, enemies[6].flipped, enemies[6].hidden, (short) enemies[6].probeY,
					(short) player.posX, (short) player.posY, (short) player.probeX, (short) player.probeY, (short) 80,
					enemies[6].chaseX, enemies[6].chaseY, enemies[6].chasePhaseX, enemies[6].chasePhaseY, enemies[6].chasing);
			break;
		case 2:
			// Rows 0 to 4 drive the first roster, and row 6 is the patrol span of the boss after
			// the roster swap.
			short step3[][] = { { 200, 200 }, { 200, 200 }, { 200, 950 }, { 200, 950 }, { 200, 1350 }, { 200, 1700 },
					{ 300, 2000 } };
			// Before x 1980 the first roster is scripted, and past 1992 the boss roster takes
			// over. Between the two thresholds, no script runs.
			if (player.posX < 1980 && spawnPending) {
				for (int i = 0; i < 5; i++) {

					// An enemy patrolling (action 21) more than 200 from the player snaps back to
					// lastX/lastY in action 9. An enemy in action 9 within 48 on both axes
					// switches to action 10. After frame 2 of action 10 it returns to patrol.
					if (Math.abs(enemies[i].posX - player.posX) > 200 && enemies[i].action == 21) {
						enemies[i].setMode((byte) 9);
						enemies[i].posX = enemies[i].lastX;
						enemies[i].posY = enemies[i].lastY;
					}
					if (Math.abs(enemies[i].posX - player.posX) < 48 && Math.abs(enemies[i].posY - player.posY) < 48
							&& enemies[i].action == 9) {
						enemies[i].setMode((byte) 10);
					}
					if (enemies[i].action == 10 && enemies[i].frameId == 2) {
						enemies[i].setMode((byte) 21);
					}
					if (enemies[i].action == 21) {
						enemies[i].pendingValues = planPatrol(step3[i][0], (short) 0, step3[i][1],
								(short) 0, (short) enemies[i].posX, (short) enemies[i].posY, enemies[i].flipped,
								enemies[i].hidden, (byte) 4, (byte) 0);
					}

				}
			} else if (player.posX > 1992) {
				// On the first frame past 1992, draw group 7 is cleared and table 4 replaces the
				// enemy roster. Clearing spawnPending keeps this from repeating.
				if (spawnPending) {
					DrawList.clearGroup(7);
					loadEnemies(4);
					spawnPending = false;
				} else {
					if (enemies[0].action == 28) {
						enemies[0].phase = 0;

					}

					if (enemies[0].action == 28) {
						// Slot 2 fires five frames after the boss enters action 28, then stays
						// latched. From then on, props[0] is put in state 0 on the boss every
						// frame. The stage 2 trigger requires that state.
						if (timerExpired((short) 5, (byte) 2)) {
							props[0].state = 0;
							props[0].x = (short) enemies[0].posX;
							props[0].y = (short) enemies[0].posY;
						}
					}

					// Phase one lasts while the boss keeps more than a third of maxHealth. Phase
					// two runs from there down to zero.
					if (enemies[0].action != 28 && enemies[0].health > enemies[0].maxHealth / 3) {
						// Slot 0 fires 20 frames after it is armed, and until then the boss holds
						// action 10 facing the player. Once slot 0 is latched, the boss patrols
						// step3[6] and slot 1 arms. Ten frames later both slots are reset to -1,
						// which restarts the cycle.
						if (timerExpired((short) 20, (byte) 0)) {
							enemies[0].setMode((byte) 21);
							enemies[0].pendingValues = planPatrol(step3[6][0], (short) 0, step3[6][1],
									(short) 0, (short) enemies[0].posX, (short) enemies[0].posY, enemies[0].flipped,
									enemies[0].hidden, (byte) 6, (byte) 0);
							if (timerExpired((short) 10, (byte) 1)) {
								cooldowns[0] = -1;
								cooldowns[1] = -1;
							}
						} else {
							enemies[0].setMode((byte) 10);
							enemies[0].flipped = (enemies[0].posX < player.posX);
						}
					} else if (enemies[0].action != 28 && enemies[0].health > 0) {
						// The first frame of phase two puts both enemies in action 27. It also
						// places enemies[1] on the boss with a nine-frame script.
						if (enemies[0].action != 27) {
							enemies[0].setMode((byte) 27);
							enemies[1].setMode((byte) 27);
							// dist is the gap between the two horizontal centres divided by 9,
							// then pushed one step further from zero. For example, a gap of 90
							// gives 10 and then 11. A gap of 0 gives -1.
							byte dist = (byte) ((player.posX + player.probeX / 2
									- (enemies[0].posX + enemies[0].probeX / 2)) / 9);
							dist += dist > 0 ? 1 : -1;
							enemies[1].posX = enemies[0].posX;
							enemies[1].posY = enemies[0].posY;

							// Four parallel rows with one column per frame. The last column of the
							// first row is frame 5, which the check below waits for before moving
							// enemies[1] to action 28.
							enemies[1].animData = new byte[][] { { 9, 9, 9, 9, 9, 9, 9, 9, 5 },
									{ dist, dist, dist, dist, dist, dist, dist, dist, dist },
									{ dist, dist, dist, dist, dist, dist, dist, dist, dist },
									{ 0, -18, 18, -7, 7, -3, 3, -1, 1 }
							};
						}

						if (enemies[1].action == 27 && enemies[1].frameId == 5) {
							enemies[1].setMode((byte) 28);
						}

						// Rebuilt on every frame of phase two while the boss keeps patrolling
						// step3[6] at speed 6.
						enemies[0].animData = new byte[][] { { 7, 8, 7 },
								{ 0, 0, 0 },
								{ 0, 0, 0 },
								{ 0, 0, 0 }
						};

						enemies[0].pendingValues = planPatrol(step3[6][0], (short) 0, step3[6][1],
								(short) 0, (short) enemies[0].posX, (short) enemies[0].posY, enemies[0].flipped,
								enemies[0].hidden, (byte) 6, (byte) 0);

					}
				}
			}
			break;
		case 3:
			// Stage 3 has a single chasing enemy with an action range of 80.
			enemies[0].pendingValues = planEnemyAction((short) enemies[0].posX, (short) enemies[0].posY,
					(short) enemies[0].probeX, enemies[0].flipped, enemies[0].hidden, (short) enemies[0].probeY,
					(short) player.posX, (short) player.posY, (short) player.probeX, (short) player.probeY, (short) 80,
					enemies[0].chaseX, enemies[0].chaseY, enemies[0].chasePhaseX, enemies[0].chasePhaseY, enemies[0].chasing);

			// Props 1 to 16 are traps. State 0 is armed, and the player entering a 50-wide box
			// beside the prop (left when forward) sets state 1. State 1 resets the prop to its
			// start in state 4 once it leaves the view box or animIndex reaches 23. State 4
			// re-arms to 0 only after the start position is out of view.
			for (int i = 1; i < 17; i++) {
				if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY,
						props[i].x + (props[i].forward ? -50 : 11), props[i].y, 50, props[i].height)
						&& props[i].state == 0) {
					props[i].state = 1;
				}
				if (props[i].state == 1) {
					if (!(DrawList.intersects(props[i].x, props[i].y, props[i].width, props[i].height, TileMap.cameraX,TileMap. cameraY
							+ TileMap.viewHeight, TileMap.viewWidth, TileMap.viewHeight)
							&& props[i].animIndex < 23)) {
						props[i].state = 4;
						props[i].animIndex = 0;
						props[i].x = props[i].startX;
						props[i].y = props[i].startY;
					}
				}
				if (props[i].state == 4) {
					if (!DrawList.intersects(props[i].startX, props[i].startY, props[i].width, props[i].height,
							TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight, TileMap.viewWidth,
							TileMap.viewHeight)) {
						props[i].state = 0;
					}
				}

			}
			break;
		case 4:

			// Before x 2260, props 0 to 10 follow the same trap rules as stage 3.
			if (player.posX < 2260 && spawnPending) {
				for (int i = 0; i < 11; i++) {
					if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY,
							props[i].x + (props[i].forward ? -50 : 11), props[i].y, 50, props[i].height)
							&& props[i].state == 0) {
						props[i].state = 1;
					}
					if (props[i].state == 1) {
						if (!(DrawList.intersects(props[i].x, props[i].y, props[i].width, props[i].height,
								TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight, TileMap.viewWidth,
								TileMap.viewHeight) && props[i].animIndex < 23)) {
							props[i].state = 4;
							props[i].animIndex = 0;
							props[i].x = props[i].startX;
							props[i].y = props[i].startY;
						}
					}
					if (props[i].state == 4) {
						if (!DrawList.intersects(props[i].startX, props[i].startY, props[i].width, props[i].height,
								TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight, TileMap.viewWidth,
								TileMap.viewHeight)) {
							props[i].state = 0;
						}
					}

				}

				// props[16] sweeps x from 48 to about 1698 at 10 per frame. With rangeY 0, its y
				// stays fixed.
				props[16].pendingValues = planPatrol((short) 1650, (short) 0, (short) 48, (short) 0,
						props[16].x, props[16].y, props[16].forward, true, (byte) 10, (byte) 0);

			} else if (player.posX > 2280) {
				// Past 2280, draw groups 10 and 11 are cleared once and table 5 replaces both the
				// prop and the enemy rosters.
				if (spawnPending) {
					DrawList.clearGroup(10);
					DrawList.clearGroup(11);
					loadProps(5);
					loadEnemies(5);
					spawnPending = false;
				}

				enemies[0].layer = 20;

				// Same attack cycle as the stage 2 boss, using slots 3 and 4. The boss patrols
				// after 19 frames of standing, and both slots re-arm 40 frames after that.
				if (timerExpired((short) 19, (byte) 3)) {
					enemies[0].setMode((byte) 21);
					enemies[0].pendingValues = planPatrol((short) 500, (short) 0, (short) 2500,
							(short) 0, (short) enemies[0].posX, (short) enemies[0].posY, enemies[0].flipped,
							enemies[0].hidden, (byte) 6, (byte) 0);
					if (timerExpired((short) 40, (byte) 4)) {
						cooldowns[3] = -1;
						cooldowns[4] = -1;
					}
				} else {
					// Action 27 is the grab, so the facing and stance are left alone while it
					// plays.
					if (enemies[0].action != 27) {
						enemies[0].setMode((byte) 10);
						enemies[0].flipped = (enemies[0].posX < player.posX);
					}

					// A player in the shockwave (action 13) cannot be grabbed. The grab reach is 80
					// wide on the facing side.
					if (player.action != 13 && enemies[0].action == 10
							&& enemies[0].frameId == 3
							&& DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY,
									enemies[0].flipped ? enemies[0].posX + 13 : enemies[0].posX - 60,
									enemies[0].posY, 80, enemies[0].probeY)) {

						// The grab replaces the animation tables of the boss and of the player
						// with sixteen-frame scripts that play together.
						enemies[0].animData = new byte[][] { { 3, 3, 3, 4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 2 },
								{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
								{ 0, 0, 0, 7, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, 4 },
								{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
						};

						// Half the gap between the grip point (posX plus 18 when flipped, else 3)
						// and the player. Example: boss at 100 flipped and player at 80 gives (118
						// - 80) / 2 = 19. Two entries of the player's tables carry deltaX and the
						// last carries its negation.
						byte deltaX = (byte) ((enemies[0].posX + (enemies[0].flipped ? 18 : 3) - player.posX) / 2);

						player.animFrames = new byte[] { 12, 12, 12, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 0 };
						player.leftAnim = new byte[] { 0, deltaX, deltaX, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, (byte) -deltaX };
						player.rightAnim = new byte[] { 0, deltaX, deltaX, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, (byte) -deltaX };
						player.deltaY = new byte[] { 0, 0, 0, -9, -9, -8, -8, -9, -9, -8, -8, -9, -9, -8, -8, 0 };
						player.posY = enemies[0].posY;
						player.flipped = enemies[0].flipped;

						player.setState((byte) 27);
						enemies[0].setMode((byte) 27);
						// -3 parks slot 3. timerExpired arms only on -1 and fires only on -2 or a
						// timer match, and timer never goes negative, so slot 3 stays idle until
						// set again.
						cooldowns[3] = -3;
						cooldowns[4] = -1;
					}
				}
				// Setting slot 3 to timer - 1 makes it fire on the next frame, because updateFrame
				// lowers timer by one before the script runs. The player is then released and the
				// boss turns around.
				if (enemies[0].action == 27 && enemies[0].frameId == 2) {
					cooldowns[3] = (short) (timer - 1);
					enemies[0].setMode((byte) 21);
					player.setState((byte) 9);
					enemies[0].flipped = !enemies[0].flipped;
				}
			}
			break;
		default:
			break;
		}

	}
	
	public void updateProps()
	{
		if (props == null)
            ;
		else
            for (int i = 0; i < props.length; i++)
                props[i].advance();

	}
	
	/**
	 * The stage script runs first, then each enemy ticks. A null roster skips only the ticks.
	 */
	public void updateEnemies()
	{
		runStageScript();
		if (enemies == null)
            ;
		else
            for (int i = 0; i < enemies.length; i++)
                enemies[i].tick();

	}
	
	public void drawEnemies(Graphics g)
	{
		if (enemies == null)
            ;
		else
            for (int i = 0; i < enemies.length; i++)
                enemies[i].draw();

	}
	
	public void drawProps(Graphics g)
	{
		if (props == null)
            ;
		else
            for (int i = 0; i < props.length; i++)
                props[i].draw();

	}
	
	/**
	 * The translate maps world coordinates to the screen. The HUD is placed at the camera origin
	 * so it stays fixed on screen. Enemies, effects and props are queued only while
	 * GameScreen.state is 7.
	 */
	public void renderScene(Graphics g, boolean drawPlayer)
	{
		g.translate(-TileMap.cameraX, -TileMap.cameraY);
		camera.render(g);

        if (drawPlayer)
        	player.render();

        drawHud(g, TileMap.cameraX, TileMap.cameraY);

		if (GameScreen.state == 7) {
			drawEnemies(g);
			drawEffects(g);
			drawProps(g);
		}
	}

	// Advances to the next stage once the current stage's trigger is reached.
	public void checkStageTriggers()
	{
		// Stages 0 to 3 advance when the player overlaps props[0]. Each raises one spell level to
		// 2 and sets GameScreen state 15.
		switch (stage) {
		case 0:
			if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY, (props[0].x),
					(props[0].y), (props[0].width), (props[0].height))) {
				stage = 1;
				player.levelSpin = 2;
				GameScreen.setState((byte) 15);
			}

			break;
		case 1:
			if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY, (props[0].x),
					(props[0].y), (props[0].width), (props[0].height))) {
				stage = 2;
				player.levelRing = 2;
				GameScreen.setState((byte) 15);
			}
			break;
		case 2:
			if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY, (props[0].x),
					(props[0].y), (props[0].width), (props[0].height)) && props[0].state == 0) {
				stage = 3;
				player.levelShot = 2;
				GameScreen.setState((byte) 15);
			}
			break;
		case 3:
			if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY, (props[0].x),
					(props[0].y), (props[0].width), (props[0].height))) {
				stage = 4;
				player.levelBurst = 2;
				GameScreen.setState((byte) 15);
			}
			break;
		case 4:
			// Stage 4 ends when its boss, enemies[0], reaches action 28. Before its roster loads,
			// enemies is null and this check is skipped.
			if (enemies != null) {
				if (enemies[0].action == 28) {
					stage = 5;
					GameScreen.setState((byte) 15);
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * The timer is lowered before the stage script compares cooldowns against it. Collisions
	 * resolve before enemies move, and the camera follows the player only after player.update. The
	 * final clamp runs after any shake offset.
	 */
	public void updateFrame()
	{
		blinkPhase = !blinkPhase;

		// A timer of 1 goes to 0, and a timer of 0 restarts at 32000. This gives a cycle of 32001
		// frames.
		timer = timer <= 0 ? MAX_TIMER : (short) (timer - 1);

        updateWorld();
        updateEnemies();
        updateProps();
        
        player.update();

		// The camera aims at the player's horizontal centre and the player's posY.
		camera.updateCamera(
				player.posX + player.probeX / 2, 
				player.posY,
				player.flipped);
		
		checkStageTriggers();
		
		scrollCamera(); 

	}

	public void scrollCamera() {
		// Screen shake: nudge the camera up and down on alternate frames
        if (shakeTimer >= 0)
        {
        	// A shakeTimer of 2 gives -3, +3 and then -3 over three frames before going idle.
        	// Java's % returns -1 for -1, so the last step is also -3.
        	shakeTimer--;
            camera.cameraY=(short)(shakeTimer % 2 == 0 ? (camera.cameraY+3) : (camera.cameraY-3));
        }
        
        
        // Keep screen inside map bounds
        
        camera.cameraY=(short)Math.max(camera.cameraY,0);
        // The max is applied before the min. If the map is shorter than the view, the upper limit
        // wins.
        camera.cameraY=(short)Math.min(camera.cameraY,(camera.mapSize[1]*camera.tileHeight-camera.viewHeight));
	}
	// Resolves hits between the player, enemies and props.
	private void resolveCollisions() {
		// spellDamage[s] is the spell level for states 1 to 4 and 1 for state 0, and spellDamage[s
		// + 4] is the multiplier. Example: spellState 2 with levelRing 2 deals 3 * 2 = 6. Valid
		// only for spellState 0 to 4.
		byte[] spellDamage = { 1, player.levelSpin, player.levelRing, player.levelShot, player.levelBurst, 2, 3, 1, 4 };

        // Damaging tiles apply only from stage 3 onward.
        if (stage > 2 && (TileMap.tileIndex(camera.tileAt(player.posX, player.posY)) == 2 || TileMap.tileIndex(camera.tileAt(player.posX, player.posY - player.probeY)) == 2)) {
        	// Damaging tile at the player's feet or head
        	player.takeDamage(3);
        }

        if (props == null)
            ;
		else
            for (int i = 0; i < props.length; i++) {
                // Props in state 4 neither hurt the player nor can be picked up.
                if (props[i].state != 4) {
                	// Prop trap damage
                    if ((props[i].type == 2 || props[i].type == 3) && player.collisionBox[1][2] != 0 && DrawList.intersects(player.collisionBox[1][0], player.collisionBox[1][1], player.collisionBox[1][2], player.collisionBox[1][3], props[i].x, props[i].y, props[i].width, props[i].height))
                        player.takeDamage((5 - props[i].type) * 2);
                    
                	// Item pickup
                    if (DrawList.intersects(player.posX, player.posY, player.probeX, player.probeY, props[i].x, props[i].y, props[i].width, props[i].height)) {
                        // Type 4 adds a mana potion and type 5 a health potion. Moving the prop to
                        // state 4 stops it from being collected again on the next frame.
                        if (props[i].type == 4) {
                            props[i].state = 4;
                            GameScreen.manaPotions += 1;
                        }
                        if (props[i].type == 5) {
                            props[i].state = 4;
                            GameScreen.healthPotions += 1;
                        }
                    }
                }
            }

		if (enemies == null)
            ;
		else
            for (int i = 0; i < enemies.length; i++) {
                // Enemies in actions 7, 17 or 28, or with no health, neither take nor deal
                // damage.
                if (enemies[i].action != 7 && enemies[i].action != 17 && enemies[i].action != 28 && enemies[i].health > 0) {
                	// During the shockwave, every enemy in view takes damage
                    if (player.action == 13) {
                        // Every enemy overlapping the view box loses player.damage on each frame
                        // of the shockwave. pauseTicks is not checked here.
                        if (DrawList.intersects(TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight, TileMap.viewWidth, TileMap.viewHeight, enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                        	enemies[i].health -= player.damage;
                        	enemies[i].needsLayout=true;
                        }
                    } else {
                    	// Melee hit
                        if (enemies[i].pauseTicks == 0 && player.collisionBox[0][2] != 0 && player.frame == 14 && DrawList.intersects(player.collisionBox[0][0], player.collisionBox[0][1], player.collisionBox[0][2], player.collisionBox[0][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                            
                        	enemies[i].needsLayout=true;
                        	enemies[i].pauseTicks = 5;
                        	enemies[i].health-=player.damage;
                        	addEffect(enemies[i].posX + (enemies[i].flipped ? enemies[i].probeX / 4 : 3 * enemies[i].probeX / 4), enemies[i].posY - 17,2,player.flipped?1:0);
                        }
                        
                        // Enemy attack hit on player
                        if (enemies[i].pauseTicks == 0 && player.collisionBox[1][2] != 0 && DrawList.intersects(player.collisionBox[1][0], player.collisionBox[1][1], player.collisionBox[1][2], player.collisionBox[1][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                            // Enemy damage uses the same collisionBox row 1 as trap damage and is
                            // skipped while the enemy is paused.
                            player.takeDamage(enemies[i].damage);
                        }
                    }

                    // Spell impact on enemy
                    if (enemies[i].pauseTicks == 0 && (Player.spellState == 1 || Player.spellState == 2 || Player.spellState == 3)) {
                        if (player.effectBox[1][2] != 0 && DrawList.intersects(player.effectBox[1][0], player.effectBox[1][1], player.effectBox[1][2], player.effectBox[1][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                        	enemies[i].health-=(spellDamage[Player.spellState + 4] * spellDamage[Player.spellState]);
                        	enemies[i].needsLayout=true;
                        	enemies[i].pauseTicks =  5;
                        	addEffect(enemies[i].posX + (enemies[i].flipped ? enemies[i].probeX / 4 : 3 * enemies[i].probeX / 4), enemies[i].posY - 17,1,player.flipped?1:0);
                        }
                        if (player.effectBox[2][2] != 0 && DrawList.intersects(player.effectBox[2][0], player.effectBox[2][1], player.effectBox[2][2], player.effectBox[2][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                            enemies[i].health-=(spellDamage[Player.spellState + 4] * spellDamage[Player.spellState]);
							enemies[i].needsLayout=true;
                        	enemies[i].pauseTicks =  5;
                        	addEffect(enemies[i].posX + (enemies[i].flipped ? enemies[i].probeX / 4 : 3 * enemies[i].probeX / 4), enemies[i].posY - 17,1,player.flipped?1:0);
                        }
                        if (player.effectBox[3][2] != 0 && DrawList.intersects(player.effectBox[3][0], player.effectBox[3][1], player.effectBox[3][2], player.effectBox[3][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                            enemies[i].health-=(spellDamage[Player.spellState + 4] * spellDamage[Player.spellState]);
							enemies[i].needsLayout=true;
                        	enemies[i].pauseTicks =  5;
                        	addEffect(enemies[i].posX + (enemies[i].flipped ? enemies[i].probeX / 4 : 3 * enemies[i].probeX / 4), enemies[i].posY - 17,1,player.flipped?1:0);
                        }
                    }
					// States 4 and 0 test only box 1, without the zero-width check and without
					// spawning an effect.
					if (enemies[i].pauseTicks == 0 && (Player.spellState == 4 || Player.spellState == 0)) {
                        if (DrawList.intersects(player.effectBox[1][0], player.effectBox[1][1], player.effectBox[1][2], player.effectBox[1][3], enemies[i].posX, enemies[i].posY, enemies[i].probeX, enemies[i].probeY)) {
                            enemies[i].health-=(spellDamage[Player.spellState + 4] * spellDamage[Player.spellState]);
							enemies[i].needsLayout=true;
                        	enemies[i].pauseTicks =  5;
                        }
                    }
                }
            }

	}

	public void updateWorld() {
		resolveCollisions();
	}
	
	/**
	 * Potion icons are capped at six per row, laid out leftward from x + 120 in steps of 6. The
	 * bars are a 102x6 frame around a 100x4 track. Example: health 150 fills 75 pixels.
	 */
	public final void drawHud(Graphics g, int ox, int oy) {
		for (int i = 0; i < Math.min(GameScreen.healthPotions, 6); i++) {
			DrawList.addClippedImage(10, ox + 120 - i * 6, oy + 6, 0, 0, 5, 5, Graphics.TOP | Graphics.LEFT, (byte) 0,
					11);
		}
		for (int i = 0; i < Math.min(GameScreen.manaPotions, 6); i++) {
			DrawList.addClippedImage(10, ox + 120 - i * 6, oy + 6 + 7, 5, 0, 5, 5, Graphics.TOP | Graphics.LEFT, (byte) 0,
					11);
		}
		DrawList.addRect((byte) 1, ox, oy + 5, 102, 6, true, Graphics.TOP | Graphics.LEFT, 0xAABBCC, 12);
		DrawList.addRect((byte) 1, ox + 1, oy + 6, 100, 4, true, Graphics.TOP | Graphics.LEFT, 0x003333, 12);
		DrawList.addRect((byte) 1, ox + 1, oy + 6, player.health / 2, 4, true, Graphics.TOP | Graphics.LEFT, 0xFF0000,
				12);
		DrawList.addRect((byte) 1, ox, oy + 5 + 7, 102, 6, true, Graphics.TOP | Graphics.LEFT, 0xAABBCC, 12);
		DrawList.addRect((byte) 1, ox + 1, oy + 6 + 7, 100, 4, true, Graphics.TOP | Graphics.LEFT, 0x003333, 12);

		// When mana equals maxMana, hudBlink flips on each call, so the blue bar draws every
		// other frame. While they differ, it draws every frame. Both bars map 2 units to 1 pixel
		// over 100 pixels, so a value of 200 fills the bar.
		if (hudBlink || player.mana != player.maxMana) {
			DrawList.addRect((byte) 1, ox + 1, oy + 6 + 7, player.mana / 2, 4, true, Graphics.TOP | Graphics.LEFT,
					0x0000FF, 12);
			if (player.mana == player.maxMana) {
				hudBlink = false;
			}
		} else {

			hudBlink = true;
		}
	}
	
	/**
	 * Clears draw groups 7 to 19, effects and caches, then loads the stage's map, enemies and
	 * props. The cooldown slots are left as they were.
	 */
	public void enterStage()
	{
		for (int i=7;i<20;i++)
			DrawList.clearGroup(i);

        effects.removeAllElements();
        DrawList.resetCaches();
        GameScreen.frameCount = 0L;
        player.setStage(stage);
        camera.loadScene(stage);
        spawnPending = true;

		// Stage 4 starts with no enemies because its roster is loaded by runStageScript once the
		// player passes x 2280.
		if (stage != 4)
			loadEnemies(stage);
		else {
			enemies = null;
			enemyData = null;
		}

		loadProps(stage);

        // Snapshot of health at the stage start.
        startHealth = player.health;

	}

	/**
	 * Arms an unarmed slot at timer - delay and returns true from the frame timer reaches it,
	 * staying latched at -2 until reset. Example: timer 100 and delay 20 fire at 80. With timer 10
	 * and delay 20, -10 wraps to 31990. A slot must be checked on its matching frame, or it waits
	 * until the timer comes round again.
	 */
	public boolean timerExpired(short delay, byte slot) {

		boolean ret = false;
		if (cooldowns[slot] == -1) {
			cooldowns[slot] = (short) (timer - delay);
			if (cooldowns[slot] <= 0) {
				cooldowns[slot] +=  MAX_TIMER;
			}
		}
		if (timer == cooldowns[slot] || cooldowns[slot] == -2) {
			cooldowns[slot] = -2;
			ret = true;
		}
		return ret;
	}
	
public static void drawEffects(Graphics g) {
		
		// Each call advances every effect one frame. With frameIndex two entries long, an effect
		// is drawn twice and then removed.
		for(int i=0;i<GameScreen2.effects.size();i++) {
			int e[]=(int[])GameScreen2.effects.elementAt(i);

			short[][] frame_box=null;
			byte[] dx=null;
			byte[] dy=null;
			byte[] dxFlipped=null;
			byte[] frameIndex=null;
			int imID=-1;
			// Ids 1, 2 and 3 choose image 8, 0 or 2 and a single frame box. All their offsets are
			// zero.
			switch (e[3]) {
			case 1:
				frame_box=new short[][] {{0,0,17,16}};
				frameIndex=new byte[] {0,0};
				dy=new byte[] {0,0};
				dx=new byte[] {0,0};
				dxFlipped=new byte[] {0,0};
				imID=8;
				break;
			case 2:
				frame_box=new short[][] {{0,0,15,11}};
				frameIndex=new byte[] {0,0};
				dy=new byte[] {0,0};
				dx=new byte[] {0,0};
				dxFlipped=new byte[] {0,0};
				imID=0;
				break;
			case 3:
				frame_box=new short[][] {{0,0,29,29}};
				frameIndex=new byte[] {0,0};
				dy=new byte[] {0,0};
				dx=new byte[] {0,0};
				dxFlipped=new byte[] {0,0};
				imID=2;
				break;
			default:
				break;
			}

			// The compound assignments write the offset position back into the effect's array, so
			// the movement accumulates across frames. dir 0 uses dx, and any other dir uses
			// dxFlipped and the flip flag 1.
			DrawList.addImageRegion(imID,
					e[0]+=(e[4]==0?dx[e[2]]:dxFlipped[e[2]]), 
					e[1]+=(dy[e[2]]),  frame_box[frameIndex[e[2]]], Graphics.BOTTOM | Graphics.LEFT,
					(byte)(e[4]==0?0:1),
					50);
			
			e[2]++;
			// Stepping i back after removal keeps the element that shifted into slot i from being
			// skipped.
			if (e[2]==frameIndex.length) {
				GameScreen2.effects.removeElementAt(i);
				i--;
			}
		}
	}
public static void addEffect(int x,int y,int id,int dir)
{

	effects.addElement(new int[] {x,y,0,id,dir});
}

	/**
	 * Each slot takes the value from values unless it is -1, in which case it falls back to base.
	 * Example: base {30, 40} and values {-1, 50} give {30, 50}. Both arrays need at least 16
	 * entries.
	 */
	public short[] mergeAnimState(short[] base, short[] values) {
		short[] ret = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		for (int i = 0; i < ret.length; i++) {
			ret[i] = values[i] == -1 ? base[i] : values[i];
		}
		return ret;
	}
	
	// Chase-or-patrol planning for an enemy relative to the player.
	public short[] planEnemyAction( short targetX, short targetY, short width, boolean flipped, boolean hidden,
			short height,short playerX, short playerY, short playerW, short playerH, short actionRange,
			short chaseX,short chaseY,short phaseX,short phaseY,short chasing) {
		// Slot 11 becomes 1 when the enemy overlaps a 10x10 probe at playerX - 70 or playerX + 90,
		// actionRange above the player. It becomes 0 when the enemy overlaps a 30x30 box at the
		// chase point, and that test is applied second so it wins.
		short[] ret = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

		if (DrawList.intersects(targetX, targetY, width, height, playerX-70,
				playerY-actionRange, 10, 10)
				||
				DrawList.intersects(targetX, targetY, width, height, playerX+90,
						playerY-actionRange, 10, 10)				
				)
			ret[11]=1;

		
		
		if (DrawList.intersects(targetX, targetY, width, height, chaseX, chaseY, 30, 30))
			ret[11]=0;

		// A chasing enemy merges in the two-axis chase plan. Any other chasing value patrols a
		// 600-wide band starting at playerX - 300. Example: player at 500 gives x 200 to 800. Both
		// phases are reset to 0 and action 21 is set.
		if (chasing == 1) {
			
			return mergeAnimState(ret,
					planMoveDirections(playerX, playerY, playerW, playerH, targetX, targetY, width, height, chaseX, chaseY,
							phaseX, phaseY, (short) 2));
		} else {
			ret = mergeAnimState(ret,planPatrol((short) 600, (short) 80, (short) (playerX - 300),
					(short) (playerY - 80 - actionRange), targetX, targetY, flipped, hidden, (byte) (7), (byte) 2));
			ret[9]=0;
			ret[10]=0;
			ret[4] = 21;
		}
		return ret;

	}
	
	// Compute movement snapshots for moving sprites or props.
	public short[] planMoveDirections(short playerX, short playerY, short playerW, short playerH, short targetX,
			short targetY, short width, short height, short chaseX, short chaseY, short phaseX, short phaseY, short mode) {

		short[] ret = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

		// Phase -1 or 0 takes the player's position as the chase point and moves on to phase 1,
		// ret[9] = 1. Reaching the chase point sets phase 2.
		if (phaseX==-1 || phaseX==0) {
			ret[7]=playerX;
			ret[9]=1;
		}
		
		if (phaseY==-1 || phaseY==0) {
			ret[8]=playerY;
			ret[10]=1;
		}
		
		if (mode == 0 || mode == 2) {
			if (phaseX == 1) {
				// Step size grows as the gap shrinks, floored at 5. Example: a gap of 30 gives 12,
				// a gap of 100 or more gives 5. Phase 1 steps targetX toward chaseX, and phase 2
				// steps it away. The y axis uses 180, so its steps cap at 18.
				ret[0] = (short) Math.max(5, (150 - Math.abs(targetX - chaseX)) / 10);
				if (targetX - chaseX > 0) {
					ret[2] = 0;
					ret[0] = (short) (targetX - ret[0]);
				} else {
					ret[2] = 1;
					ret[0] = (short) (targetX + ret[0]);

				}
				// The test uses a player-sized box at the chase point. Once it overlaps the enemy,
				// phase 2 reverses the step and moves away.
				if (DrawList.intersects(chaseX, chaseY, playerW, playerH, targetX, targetY, width, height)) {
					ret[9] = 2;
				}

			}
			if (phaseX == 2) {
				ret[0] = (short) Math.max(5, (150 - Math.abs(targetX - chaseX)) / 10);
				if (targetX - chaseX > 0) {
					ret[2] = 1;
					ret[0] = (short) (targetX + ret[0]);
				} else {
					ret[2] = 0;
					ret[0] = (short) (targetX - ret[0]);
				}
			}
		}
			
		
		if (mode == 1 || mode == 2) {
			if (phaseY == 1) {
				ret[1] = (short) Math.max(5, (180 - Math.abs(targetY - chaseY)) / 10);
				if (targetY - chaseY > 0) {
					// As in planPatrol, the y direction flag 1 means y is decreasing. The x flag 1
					// means x is increasing.
					ret[3] = 1;
					ret[1] = (short) (targetY - ret[1]);
					if (ret[1] - chaseY < 0) {
					}
				} else {
					ret[3] = 0;
					ret[1] = (short) (targetY + ret[1]);
				}
				if (DrawList.intersects(chaseX, chaseY, playerW, playerH, targetX, targetY, width, height)) {
					ret[10] = 2;
				}
			}
			if (phaseY == 2) {
				ret[1] = (short) Math.max(5, (180 - Math.abs(targetY - chaseY)) / 10);
				if (targetY - chaseY > 0) {
					ret[3] = 0;
					ret[1] = (short) (targetY + ret[1]);
				} else {
					ret[3] = 1;
					ret[1] = (short) (targetY - ret[1]);
				}
			}
		}
		

		return ret;
	}
	
	// Compound patrol logic where a roaming actor may engage the player.
	public short[] planGuardedPatrol(short rangeX, short rangeY, short baseX, short baseY, short curX, short curY,
			boolean dirX, boolean dirY, byte stepX, byte stepY, short playerX, short playerY, short playerW,
			short playerH) {
		short[] ret = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		// A player inside the 70-wide band from curX - 20 switches the enemy to action 10, facing
		// right when the player is more than 5 to its right. Position slots stay -1 so the enemy
		// holds still.
		if (DrawList.intersects(playerX, playerY, playerW, playerH, curX - 20, curY, 70, playerH)) {
			ret[4] = 10;
			ret[2] = (byte) (player.posX - curX > 5 ? 1 : 0);
		} else {
			ret = planPatrol(rangeX, rangeY, baseX, baseY, curX, curY, dirX, dirY, stepX, stepY);
			ret[4] = 21;
		}
		return ret;

	}
	
	// Build one movement frame for a sprite or prop.
	public short[] planPatrol(short rangeX, short rangeY, short baseX, short baseY, short curX, short curY,
			boolean dirX, boolean dirY, byte stepX, byte stepY) {
		// Bounces between base and base + range. The direction flips only after the position
		// passes a bound, so the returned position includes the overshoot. Example: base 408,
		// range 80 and step 4 move 488 to 492 and then turn. A range of 0 leaves that axis and its
		// flag unchanged.
		short[] ret = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

		if (rangeX > 0) {
			if (dirX) {
				curX += stepX;
				if (curX > baseX + rangeX)
					dirX = false;
			} else {
				curX -= stepX;
				if (curX < baseX)
					dirX = true;
			}
		}

		if (rangeY > 0) {
			if (!dirY) {
				curY += stepY;
				if (curY > baseY + rangeY)
					dirY = true;
			} else {
				curY -= stepY;
				if (curY < baseY)
					dirY = false;
			}
		}

		ret[0] = curX;
		ret[1] = curY;
		ret[2] = (short) (dirX ? 1 : 0);
		ret[3] = (short) (dirY ? 1 : 0);

		return ret;
	}
	
	// Load a short[][] table from other.dat.
	public short[][] readShortTable(byte tableIndex, int rowLen) {
		// Byte offsets of each table within other.dat. An index outside the array reads from
		// offset 0.
		final int[] offsets = { 0, 98, 244, 326, 344, 378, 396, 482, 596, 696, 1132, 1484 };
		short[][] table = null;
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/other.dat"));
		int offset = tableIndex >= 0 && tableIndex < offsets.length ? offsets[tableIndex] : 0;
		try {
			dis.skipBytes(offset);
			// Each table is a big-endian short row count followed by rows * rowLen shorts. An
			// IOException after the count leaves the remaining entries at zero.
			short rows = dis.readShort();
			table = new short[rows][rowLen];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < rowLen; j++) {
					table[i][j] = dis.readShort();
				}
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}
	
	// Load a byte[][] clip table from clip.dat.
	public byte[][] readClipTable(byte tableIndex) {
		// Each table is an unsigned row count read by read(), so 0 to 255, followed by four signed
		// bytes per row.
		final int[] offsets = { 0, 93, 106, 159, 180, 205 };
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/clip.dat"));
		byte[][] table = null;
		try {
			int offset = tableIndex >= 0 && tableIndex < offsets.length ? offsets[tableIndex] : 0;
			dis.skipBytes(offset);
			try {
				int rows = dis.read();
				table = new byte[rows][4];
				for (int i = 0; i < rows; i++) {
					table[i][0] = dis.readByte();
					table[i][1] = dis.readByte();
					table[i][2] = dis.readByte();
					table[i][3] = dis.readByte();
				}
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
	
	// Load frame definitions and their per-frame byte pairs from frame.dat.
	public Object[] readFrameTable(byte tableIndex) {
		final int[] offsets = { 0, 242, 267, 421, 462, 568 };
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/frame.dat"));
		byte[][] table = null;
		Object[] ret = new Object[2];
		try {
			int offset = tableIndex >= 0 && tableIndex < offsets.length ? offsets[tableIndex] : 0;
			dis.skipBytes(offset);
			// The row count is a signed byte. Each row's length is 5 times its leading count byte.
			// The second block holds two bytes per row, and a failure leaves the unfilled result
			// slots null.
			int rows = dis.readByte();
			table = new byte[rows][];
			for (int i = 0; i < table.length; i++) {
				table[i] = new byte[dis.readByte() * 5];
				for (int j = 0; j < table[i].length; j++) {
					table[i][j] = dis.readByte();
				}
			}
			ret[0] = table;
			table = new byte[rows][2];
			for (int i = 0; i < table.length; i++) {
				table[i][0] = dis.readByte();
				table[i][1] = dis.readByte();
			}
			ret[1] = table;
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Load two byte tables from adjust.dat.
	public Object[] readAdjustTable(byte tableIndex) {
		final int[] offsets = { 0, 92, 130, 326, 378 };
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/adjust.dat"));
		byte[] singleRow = null;
		Object[] ret = new Object[2];
		try {
			int offset = tableIndex >= 0 && tableIndex < offsets.length ? offsets[tableIndex] : 0;
			dis.skipBytes(offset);
			// Each value is stored as a short but kept as its low byte. The two counts size the
			// two returned arrays.
			short leftCols = dis.readShort();
			short rightCols = dis.readShort();
			singleRow = new byte[leftCols];
			for (int j = 0; j < singleRow.length; j++) {
				singleRow[j] = (byte) dis.readShort();
			}
			ret[0] = singleRow;
			singleRow = new byte[rightCols];
			for (int j = 0; j < singleRow.length; j++) {
				singleRow[j] = (byte) dis.readShort();
			}
			ret[1] = singleRow;
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}
}
