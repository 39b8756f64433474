/*
 * Runs a bomb-laying maze game on a 17 by 17 tile board: level files fill the tile grid, four
 * actors share the board (index 0 is moved by the keys, indices 1 to 3 by a small planner), and
 * bombs collect in one shared Vector. onTick drives a byte state machine that covers play, the
 * clear countdown, the level-bonus screen, game over and the final finish. It also ages bombs,
 * moves the player with camera scrolling, and plans opponent moves. paint composes the board,
 * bombs, flames and actors into an off-screen image, copies it to the screen shifted by board
 * origin and camera, then adds panels and buttons. The grid, bombs, actors, level, score and state
 * are public statics, so other classes read and change them directly.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps its last constructed object in the static instance field, which getInstance hands out and
 * the tick code uses for the camera and sounds.
 */
public final class BombGame extends Core.Screen {
	// ===== Constants =====
	private static final int LAYOUT_SLOT_COUNT = 5;
	/**
	 * Pixel size of one tile; pixel positions divided by 20 give tile indices, and many
	 * expressions below use the literal 20 for the same value.
	 */
	private static final int CELL = 20;
	private static final int BOARD_TILES = 17; // cells per side
	/**
	 * Board area without the frame: 17 cells of 20 pixels.
	 */
	private static final int BOARD_PX = 340; // 17 * 20
	private static final int BORDER_PX = 17; // frame width around the board
	/**
	 * Side of the square off-screen map image: the 340 pixel board plus a 17 pixel frame on each
	 * side, which gives 374.
	 */
	private static final int CANVAS_PX = BOARD_PX + 2 * BORDER_PX; // 374

	// Game states
	public static byte state = 0;
	public boolean dirty;

	/**
	 * Off-screen image that paint redraws on every call before copying it to the screen;
	 * createMapBuffer creates it.
	 */
	private Image mapBuffer;
	/**
	 * Graphics of mapBuffer, replaced whenever createMapBuffer builds a new buffer.
	 */
	private static Graphics mapGraphics;

	/**
	 * One-based level number; level - 1 indexes the rows of GameConstants.patterns, and the value
	 * also builds the map resource name.
	 */
	public static byte level = 1;

	public static int score;
	private static BombGame instance;

	/**
	 * Shared generator for actor corners, item cells and bonus picks; each construction of the
	 * screen reseeds it from the clock.
	 */
	public static Random random;

	/**
	 * Index 0 is the key-controlled actor. canDeploy reads actors[team], so a team number also
	 * serves as an index into this array.
	 */
	public static Ghost[] actors = new Ghost[4];
	/**
	 * Live Bomb objects in the order they were laid; onTick removes the ones marked exploded, and
	 * the AI drops the last element to take back a bomb it just laid.
	 */
	public static Vector bombs;

	/**
	 * Frame counter for the timed states and for the blinking overlays in paint; each state
	 * transition sets it back to 0.
	 */
	public short tick;

	/**
	 * When true, onLoad loads images, builds the buffer and reads a fresh level; it is cleared
	 * when a saved game is restored.
	 */
	private boolean needsReset = true;

	private Image tileImage;
	private Image borderImage;
	private Image levelPanel;
	private Image scorePanel;
	private Image lifePanel;
	private Image heartImage;
	private Image[] flameImages;
	private Image[] actorImages;
	private Image deathImage;
	private Image itemImage;
	private Image bombImage;
	private Image blastImage;
	private Image nextLevelImage;
	private Image gameOverImage;
	private Image winImage;
	/**
	 * Holds the player object across loadLevel, which replaces the actors array, so that bombs,
	 * flame range, lives and speed carry into the next level.
	 */
	private Ghost savedActor;
	private Image cancelButton;
	private Image againButton;
	private Image pauseButton;

	/**
	 * Pixel offset into mapBuffer that is subtracted when the buffer is drawn; updateCamera clamps
	 * it, and player movement in onTick nudges it.
	 */
	public short cameraX;
	public short cameraY;

	public static long startTime;

	/**
	 * Bonus picked at tick 10 of the next-level state, a value from 1 to 4; paint also uses it as
	 * the row of the item sprite to show.
	 */
	private byte bonusKind = 0;

	private boolean bonusShown = false;
	/**
	 * Screen position of the map image's top-left corner, computed in updateCamera.
	 */
	public static short boardX;
	public static short boardY;
	/**
	 * Tile codes read from the level file. Codes 8 and 9 stop flames. Codes below 8 count as
	 * breakable for the AI. Burning turns any code below 10 into 12, and paint shows items only on
	 * codes 12 and up.
	 */
	public static byte[][] tiles;
	/**
	 * Hidden item type per cell, with 0 meaning none; placeItems only puts items on tile codes 1
	 * to 7, so an item appears once its tile has burned to 12.
	 */
	public static byte[][] items;

	/**
	 * gameState 5 starts a new game at level 1 with score 0, gameState 6 keeps the current board,
	 * and any other value makes onLoad build a fresh level. A pending resume or slot load
	 * overrides this: the fields are reset and restored through SaveManager, and needsReset ends
	 * up true only if the restore fails.
	 */
	public BombGame(int gameState) {
		startTime = System.currentTimeMillis();
		Core.KeyState.clear();
		ScreenFactory.version = "";
		// sounds is not declared here; it is created only when it is still null, so repeated
		// constructions reuse one player.
		if (sounds == null) {
			sounds = new Core.SoundPlayer();
		}

		if (Core.SoundPlayer.instance == null) {
			Core.SoundPlayer.instance = new Core.SoundPlayer();
		}

		// Seeding from the clock gives a different layout of corners and items on each run.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		instance = this;
		if (gameState == 5) {
			level = 1;
			score = 0;
			state = 0;
		}

		if (gameState == 6) {
			this.needsReset = false;
		} else {
			this.needsReset = true;
		}

		// Resuming from the pause menu; the flag is cleared first so that a later construction
		// does not restore again.
		if (PauseMenuScreen.active) {
			this.resetState();
			this.loadImages();
			this.needsReset = false;
			PauseMenuScreen.active = false;
			new SaveManager();
			// On a successful restore only the buffer is rebuilt, and needsReset stays false so
			// onLoad does not overwrite the restored board.
			if (SaveManager.receiveFullState()) {
				this.createMapBuffer();
				return;
			}

			this.needsReset = true;
		} else if (LoadGameScreen.loaded) {
			this.resetState();
			this.loadImages();
			this.needsReset = false;
			PauseMenuScreen.active = false;
			new SaveManager();
			if (SaveManager.receiveSlotState(((PlayerRecord) MainMenu.records.elementAt(LoadGameScreen.selectedIndex)).level)) {
				this.createMapBuffer();
				return;
			}

			this.needsReset = true;
			return;
		}
	}

	/**
	 * updateCamera reads levelPanel and actors[0], so images and actors must already exist, either
	 * from this reset path or from a restore in the constructor.
	 */
	public final void onLoad() {
		if (this.needsReset) {
			this.loadImages();
			this.createMapBuffer();
			this.loadLevel();
		}

		updateCamera();
	}

	/**
	 * Creates a screen with gameState 4, which is neither 5 nor 6, so level and score are kept but
	 * the next onLoad rebuilds the board.
	 */
	public static BombGame getInstance() {
		if (instance == null) {
			instance = new BombGame(4);
		}

		return instance;
	}

	public final void playEffect() {
		sounds.startSound(2);
	}

	/**
	 * All resources load in one try block; if any of them fails, the method returns and every
	 * image after it stays unset.
	 */
	private void loadImages() {
		try {
			this.borderImage = Image.createImage("/vien.png");
			this.levelPanel = Image.createImage("/pn_level.png");
			this.scorePanel = Image.createImage("/pn_diemso.png");
			this.lifePanel = Image.createImage("/pn_mang.png");
			this.heartImage = Image.createImage("/pn_heart.png");
			this.tileImage = Image.createImage("/tile.png");
			// Seven burn strips, flame_1 to flame_7; paint picks one by tile code minus 1, so
			// codes 1 to 7 each have their own strip.
			this.flameImages = new Image[7];

			for (int frame = 0; frame < this.flameImages.length; ++frame) {
				this.flameImages[frame] = Image.createImage(new StringBuffer("/flame_").append(frame + 1).append(".png").toString());
			}

			this.actorImages = new Image[4];
			this.loadActorImages();
			this.deathImage = Image.createImage("/person_fire.png");
			this.bombImage = Image.createImage("/boom.png");
			this.blastImage = Image.createImage("/lua.png");
			this.itemImage = Image.createImage("/item.png");
			this.nextLevelImage = Image.createImage("/nextlevel.png");
			this.gameOverImage = Image.createImage("/gameover.png");
			this.winImage = Image.createImage("/gamefinsish.png");
			this.pauseButton = Image.createImage("/bt_pause.png");
			this.againButton = Image.createImage("/bt_again.png");
			this.cancelButton = Image.createImage("/bt_cancel.png");
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Slot 0 takes the sprite chosen on the character screen. Each opponent type then adds one
	 * slot per count in patterns[level - 1]. The array has 4 slots, so the counts of a level must
	 * sum to at most 3; a row of {2, 1, 0, 0} fills slots 1 and 2 with npc1 and slot 3 with npc2.
	 */
	private void loadActorImages() {
		int index = 0;

		try {
			this.actorImages[0] = Image.createImage(new StringBuffer("/nv").append(CharacterSelectScreen.selectedIndex + 1).append(".png").toString());
			++index;

			for (int type = 1; type <= 4; ++type) {
				for (int n = 0; n < GameConstants.patterns[level - 1][type - 1]; ++n) {
					this.actorImages[index] = Image.createImage(new StringBuffer("/npc").append(type).append(".png").toString());
					++index;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the 374 by 374 buffer and clears it to black; on failure the buffer keeps its
	 * previous value.
	 */
	private void createMapBuffer() {
		try {
			this.mapBuffer = Image.createImage(CANVAS_PX, CANVAS_PX);
			mapGraphics = this.mapBuffer.getGraphics();
			mapGraphics.setColor(0);
			mapGraphics.fillRect(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Fresh arrays for a level; tiles holds all zeros until loadLevel copies the map bytes in.
	 */
	private void resetState() {
		this.tick = 0;
		actors = new Ghost[4];
		bombs = new Vector();
		tiles = new byte[BOARD_TILES][BOARD_TILES];
		items = new byte[BOARD_TILES][BOARD_TILES];
	}

	/**
	 * The player starts at corner (level - 1) % 4, so level 5 reuses the start of level 1. Each
	 * opponent draws random corners from 0 to 3 until it finds one not held by an earlier actor,
	 * which gives all four actors different corners.
	 */
	private static void placeActors() {
		int assetId = (level - 1) % 4;
		actors[0] = new Ghost((byte) 0, GameConstants.startPositions[assetId][0], GameConstants.startPositions[assetId][1], (byte) 0, (byte) assetId, GameConstants.typeThree);

		byte kind = 0;
		for (int i = 1; i < actors.length; ++i) {
			int found = 1;

			while (found != 0) {
				found = 0;
				// nextInt(1000) % 4 yields a corner index from 0 to 3.
				int startTile = random.nextInt(1000) % 4;

				for (int k = 0; k < i && found == 0; ++k)
					if (actors[k].corner == (byte) startTile)
						found = 1;

				if (found == 0) {
					// kind skips pattern entries whose count is zero and stops at 3, so it always
					// stays a valid column of patterns.
					while (kind < 3 && GameConstants.patterns[level - 1][kind] == 0)
						++kind;

					actors[i] = new Ghost((byte) i, GameConstants.startPositions[startTile][0], GameConstants.startPositions[startTile][1], (byte) i, (byte) startTile, kind);
				}
			}
		}
	}

	/**
	 * Hides 5 items of each type 1 to 4 under distinct cells whose tile code is 1 to 7. Each pick
	 * retries until it hits such a cell, so a level needs at least 20 of them for the loops to
	 * finish.
	 */
	private static void placeItems() {
		for (int type = 1; type <= 4; ++type) {
			for (int n = 0; n < LAYOUT_SLOT_COUNT; ++n) {
				int retry = 1;
				while (retry != 0) {
					retry = 0;
					int row = random.nextInt(BOARD_TILES);
					int col = random.nextInt(BOARD_TILES);
					if (tiles[row][col] > 0 && tiles[row][col] <= 7 && items[row][col] == 0)
						items[row][col] = (byte) type;
					else
						retry = 1;
				}
			}
		}
	}

	/**
	 * Reads /map/lv<level>.dat byte by byte, and the first 289 bytes fill the grid row by row. Any
	 * read error is swallowed, which leaves the tiles at zero. Actor images, actors, items and the
	 * camera follow in that order, because placeItems needs the tiles and updateCamera needs
	 * actors[0].
	 */
	private void loadLevel() {
		this.resetState();

		byte currentLevel = level;
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream(new StringBuffer("/map/lv").append(currentLevel).append(".dat").toString());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int read;

			while ((read = resourceAsStream.read()) != -1) {
				stream.write(read);
			}

			byte[] bs = stream.toByteArray();
			int index = 0;

			for (int row = 0; row < BOARD_TILES; ++row) {
				for (int col = 0; col < BOARD_TILES; ++col) {
					// The byte for a cell sits at index row * 17 + col, so row 1, col 0 reads byte
					// 17.
					tiles[row][col] = bs[index];
					++index;
				}
			}

			stream.close();
			resourceAsStream.close();
		} catch (Exception e) {
		}

		this.loadActorImages();
		placeActors();
		placeItems();
		updateCamera();
	}

	/**
	 * Redraws the whole frame from scratch: screen cleared, frame, tiles and items, bombs and
	 * flames, and actors into mapBuffer, then the buffer, overlays and HUD onto the screen. Bomb
	 * and burn animation counters advance here, so their speed follows the paint rate and not the
	 * tick rate.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, Core.Display.screenWidth, Core.Display.screenHeight);
		Graphics buffer = mapGraphics;

		// frame around the board
		int pos;
		// Top edge: 17 pixel strips from x = 17 while x < 357, anchored TOP|LEFT (20); the corners
		// are drawn separately afterwards.
		for (pos = BORDER_PX; pos < this.mapBuffer.getWidth() - BORDER_PX; pos += BORDER_PX) {
			buffer.drawRegion(this.borderImage, 0, 0, BORDER_PX, BORDER_PX, 0, pos, 0, 20);
		}

		for (pos = BORDER_PX; pos < this.mapBuffer.getHeight() - BORDER_PX; pos += BORDER_PX) {
			// Right edge anchored TOP|RIGHT (24) at x = 374, so each strip covers x 357 to 374;
			// the frame image keeps its pieces stacked at 17 pixel steps down its height.
			buffer.drawRegion(this.borderImage, 0, 34, BORDER_PX, BORDER_PX, 0, this.mapBuffer.getWidth(), pos, 24);
		}

		for (pos = BORDER_PX; pos < this.mapBuffer.getWidth() - BORDER_PX; pos += BORDER_PX) {
			// Bottom edge anchored BOTTOM|LEFT (36) at y = 374.
			buffer.drawRegion(this.borderImage, 0, 51, BORDER_PX, BORDER_PX, 0, pos, this.mapBuffer.getHeight(), 36);
		}

		for (pos = BORDER_PX; pos < this.mapBuffer.getHeight() - BORDER_PX; pos += BORDER_PX) {
			buffer.drawRegion(this.borderImage, 0, 17, BORDER_PX, BORDER_PX, 0, 0, pos, 20);
		}

		// Four corner pieces, one for each anchor, drawn over the ends of the edge strips.
		buffer.drawRegion(this.borderImage, 0, 85, BORDER_PX, BORDER_PX, 0, 0, 0, 20);
		buffer.drawRegion(this.borderImage, 0, 68, BORDER_PX, BORDER_PX, 0, this.mapBuffer.getWidth(), 0, 24);
		buffer.drawRegion(this.borderImage, 0, 102, BORDER_PX, BORDER_PX, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight(), 40);
		buffer.drawRegion(this.borderImage, 0, 119, BORDER_PX, BORDER_PX, 0, 0, this.mapBuffer.getHeight(), 36);

		for (int row = 0; row < BOARD_TILES; ++row) {
			for (int col = 0; col < BOARD_TILES; ++col) {
				if (tiles[row][col] >= 0) {
					// A tile code v uses row v - 1 of the tile image, shifted by the 17 pixel
					// frame; column 3, row 2 lands at pixel (77, 57).
					buffer.drawRegion(this.tileImage, 0, (tiles[row][col] - 1) * CELL, CELL, CELL, 0, col * CELL + BORDER_PX, row * CELL + BORDER_PX, 20);
				}

				// Items show only after their cell has burned to code 12 or higher.
				if (tiles[row][col] >= 12 && items[row][col] > 0) {
					buffer.drawRegion(this.itemImage, 0, (items[row][col] - 1) * CELL, CELL, CELL, 0, col * CELL + BORDER_PX, row * CELL + BORDER_PX, 20);
				}
			}
		}

		for (int n = 0; n < bombs.size(); ++n) {
			Bomb bomb;
			if (bombs.elementAt(n) != null && !(bomb = (Bomb) bombs.elementAt(n)).exploded) {
				// The bomb sprite is centred (anchor 3, HCENTER|VCENTER) in its cell: x = 17 + col
				// * 20 + 10.
				int x = BORDER_PX + bomb.col * CELL + 10;
				int y = BORDER_PX + bomb.row * CELL + 10;
				// Bomb timeline by timer: below 30 a still frame; 30 to 59 frames 0 and 1
				// alternate every third tick; 60 and 61 a third frame; 62 to 69 the blast with its
				// arms; 70 to 79 burning arm ends; above 80 the bomb is marked exploded, and
				// exactly 80 draws nothing.
				if (bomb.timer < 30) {
					buffer.drawRegion(this.bombImage, 0, 0, 23, 22, 0, x, y, 3);
				} else if (bomb.timer < 60) {
					if (bomb.timer % 3 == 0) {
						++bomb.state;
						if (bomb.state >= 2) {
							bomb.state = 0;
						}
					}

					if (bomb.state * 22 <= this.bombImage.getHeight() + 22) {
						buffer.drawRegion(this.bombImage, 0, bomb.state * 22, 23, 22, 0, x, y, 3);
					}
				} else if (bomb.timer < 62) {
					buffer.drawRegion(this.bombImage, 0, 44, 23, 22, 0, x, y, 3);
				} else if (bomb.timer < 70) {
					buffer.drawRegion(this.blastImage, 0, 0, 24, 22, 0, x, y, 3);
					// flags holds arm lengths measured in onTick: index 0 up, 1 right, 2 down, 3
					// left. Middle segments sit at steps 1 to length - 1 and the cap at the full
					// length; vertical arms use transform 5 (ROT90) and caps use 2 (MIRROR).
					byte leftLen;
					if ((leftLen = bomb.flags[3]) > 0) {
						for (int step = 1; step < leftLen; ++step) {
							buffer.drawRegion(this.blastImage, 45, 0, 20, 23, 0, x - step * 20, y, 3);
						}

						buffer.drawRegion(this.blastImage, 65, 0, 20, 23, 2, x - leftLen * 20, y, 3);
					}

					byte rightLen;
					if ((rightLen = bomb.flags[1]) > 0) {
						for (int step = 1; step < rightLen; ++step) {
							buffer.drawRegion(this.blastImage, 45, 0, 20, 23, 0, x + step * 20, y, 3);
						}

						buffer.drawRegion(this.blastImage, 25, 0, 20, 23, 2, x + rightLen * 20, y, 3);
					}

					byte downLen;
					if ((downLen = bomb.flags[2]) > 0) {
						for (int step = 1; step < downLen; ++step) {
							buffer.drawRegion(this.blastImage, 45, 0, 20, 23, 5, x, y + step * 20, 3);
						}

						buffer.drawRegion(this.blastImage, 65, 0, 20, 23, 5, x, y + downLen * 20, 3);
					}

					byte upLen;
					if ((upLen = bomb.flags[0]) > 0) {
						for (int step = 1; step < upLen; ++step) {
							buffer.drawRegion(this.blastImage, 45, 0, 20, 23, 5, x, y - step * 20, 3);
						}

						buffer.drawRegion(this.blastImage, 25, 0, 20, 23, 5, x, y - upLen * 20, 3);
					}
				} else if (bomb.timer < 80) {
					// phase counts 0 to 2, and each wrap moves the burn frame, stored in speed,
					// forward by one until it passes 3. So a burning tile needs about three paint
					// calls per frame before it turns into floor.
					++bomb.phase;
					if (bomb.phase > 2) {
						bomb.phase = 0;
						if (bomb.speed <= 3) {
							++bomb.speed;
						}
					}

					// burning tiles at the end of each flame arm
					byte leftLen;
					if ((leftLen = bomb.flags[3]) > 0) {
						byte tileRow = bomb.row;
						int tileCol = bomb.col - leftLen;
						// Only an arm end whose code is below 10 burns. Since codes 8 and 9 end
						// the arm during measurement, this means a breakable tile; codes 10 and up
						// are left alone.
						if (tileRow >= 0 && tileCol >= 0 && tileRow < 17 && tileCol < 17 && tiles[tileRow][tileCol] < 10) {
							if (bomb.speed > 3) {
								// Burning finishes when speed passes 3: the tile becomes floor
								// code 12, which also reveals any hidden item. Only bombs of team
								// 0 score, 5 points per tile.
								tiles[tileRow][tileCol] = 12;
								if (bomb.team == 0) {
									score += 5;
								}
							} else {
								buffer.drawRegion(this.flameImages[tiles[tileRow][tileCol] - 1], bomb.speed * 20, 0, 20, 20, 2, x - leftLen * 20, y, 3);
							}
						}
					}

					byte rightLen;
					if ((rightLen = bomb.flags[1]) > 0) {
						byte tileRow = bomb.row;
						int tileCol = bomb.col + rightLen;
						if (tileRow >= 0 && tileCol >= 0 && tileRow < 17 && tileCol < 17 && tiles[tileRow][tileCol] < 10) {
							if (bomb.speed > 3) {
								tiles[tileRow][tileCol] = 12;
								if (bomb.team == 0) {
									score += 5;
								}
							} else {
								buffer.drawRegion(this.flameImages[tiles[tileRow][tileCol] - 1], bomb.speed * 20, 0, 20, 20, 2, x + rightLen * 20, y, 3);
							}
						}
					}

					byte downLen;
					if ((downLen = bomb.flags[2]) > 0) {
						int tileRow = bomb.row + downLen;
						byte tileCol = bomb.col;
						if (tileRow >= 0 && tileCol >= 0 && tileRow < 17 && tileCol < 17 && tiles[tileRow][tileCol] < 10) {
							if (bomb.speed > 3) {
								tiles[tileRow][tileCol] = 12;
								if (bomb.team == 0) {
									score += 5;
								}
							} else {
								buffer.drawRegion(this.flameImages[tiles[tileRow][tileCol] - 1], bomb.speed * 20, 0, 20, 20, 2, x, y + downLen * 20, 3);
							}
						}
					}

					byte upLen;
					if ((upLen = bomb.flags[0]) > 0) {
						int tileRow = bomb.row - upLen;
						byte tileCol = bomb.col;
						if (tileRow >= 0 && tileCol >= 0 && tileRow < 17 && tileCol < 17 && tiles[tileRow][tileCol] < 10) {
							if (bomb.speed > 3) {
								tiles[tileRow][tileCol] = 12;
								if (bomb.team == 0) {
									score += 5;
								}
							} else {
								buffer.drawRegion(this.flameImages[tiles[tileRow][tileCol] - 1], bomb.speed * 20, 0, 20, 20, 2, x, y - upLen * 20, 3);
							}
						}
					}
				} else if (bomb.timer > 80) {
					// Exploded bombs are skipped here and removed from the Vector on the next
					// onTick.
					bomb.exploded = true;
				}
			}
		}

		for (int n = 0; n < actors.length; ++n) {
			if (actors[n] != null && actors[n].alive && actors[n].dir >= 0) {
				Ghost actor;
				if (!(actor = actors[n]).flashing) {
					// Sprites are 20 by 30 with frame step as the column and dir as the row,
					// anchored BOTTOM|LEFT (36), so posY is the actor's bottom edge; the cell
					// maths elsewhere uses posY - 10 for the centre.
					buffer.drawRegion(this.actorImages[actor.spriteIndex], actor.step * 20, actor.dir * 30, 20, 30, 0, BORDER_PX + actor.posX, BORDER_PX + actor.posY, 36);
				} else if (actor.offsetX < GameConstants.maxCount && actor.timer <= 2) {
					// A flashing actor shows death frames 0 to 2, chosen by its timer, until
					// offsetX reaches GameConstants.maxCount, and after that nothing.
					buffer.drawRegion(this.deathImage, actor.timer * 20, 0, 20, 26, 0, BORDER_PX + actor.posX, BORDER_PX + actor.posY, 36);
				}
			}
		}

		// The camera offset shifts the buffer left and up, so only the part around the player
		// shows on small screens.
		graphics.drawImage(this.mapBuffer, boardX - this.cameraX, boardY - this.cameraY, 20);
		if (state == 3) {
			// The overlay is hidden on ticks divisible by 5, so it blinks, visible four frames out
			// of five.
			if (tick % 5 != 0) {
				graphics.drawImage(this.gameOverImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, 3);
			}
		} else if (state == 4) {
			if (tick % 5 != 0) {
				graphics.drawImage(this.winImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, 3);
			}
		} else if (state == 2) {
			if (tick % 5 != 0) {
				graphics.drawImage(this.nextLevelImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, 3);
			}

			if (this.bonusShown) {
				Core.Screen.drawTextSmall(graphics, "Bạn nhận thưởng là ", Core.Display.screenWidth / 2, Core.Display.screenHeight / 2 + 50, 2, 16188677);
				graphics.drawRegion(this.itemImage, 0, (this.bonusKind - 1) * CELL, CELL, CELL, 0, Core.Display.screenWidth >> 1, Core.Display.screenHeight / 2 + 80, 3);
			}
		}

		// The level panel is anchored BOTTOM|LEFT at the board origin, so it sits above the board;
		// updateCamera leaves room for its height.
		graphics.drawImage(this.levelPanel, boardX, boardY, 36);
		// The shown level is capped at GameConstants.initialCount, because level can go one past
		// it after the last stage.
		drawText(graphics, "" + Math.min(level, GameConstants.initialCount), boardX + 20, boardY - 14 - 5, 0, 0xFFFFFF);
		// The score bar fills the width left between the level and life panels: a 50 pixel left
		// cap, 10 pixel middle slices, then a right cap anchored at its end. On a 240 pixel screen
		// with panels 60 and 80 wide, scoreWidth is 100 and the loop draws slices at dx 0 to 70.
		int visibleWidth = Core.Display.screenWidth > this.mapBuffer.getWidth() ? this.mapBuffer.getWidth() : Core.Display.screenWidth;
		int scoreWidth = visibleWidth - this.levelPanel.getWidth() - this.lifePanel.getWidth();
		graphics.drawRegion(this.scorePanel, 0, 0, 50, this.scorePanel.getHeight(), 0, boardX + this.levelPanel.getWidth(), boardY, 36);

		for (int dx = 0; dx < scoreWidth - 20; dx += 10) {
			graphics.drawRegion(this.scorePanel, 60, 0, 10, this.scorePanel.getHeight(), 0, dx + boardX + this.levelPanel.getWidth() + 50, boardY, 36);
		}

		graphics.drawRegion(this.scorePanel, 90, 0, this.scorePanel.getWidth() - 90, this.scorePanel.getHeight(), 0, scoreWidth + boardX + this.levelPanel.getWidth(), boardY, 40);
		drawText(graphics, "" + score, Core.Display.screenWidth / 2, boardY - 14 - 7, 1, 0xFFFFFF);
		graphics.drawImage(this.lifePanel, scoreWidth + boardX + this.levelPanel.getWidth(), boardY, 36);

		// One heart per remaining life of actors[0], each spaced by the heart's width plus 5
		// pixels.
		for (int heart = 0; heart < actors[0].lives; ++heart) {
			graphics.drawImage(this.heartImage, scoreWidth + boardX + this.levelPanel.getWidth() + 5 + heart * (this.heartImage.getWidth() + 5), boardY - 6, 36);
		}

		// Cancel and again buttons show only in game over with a score of 0, which matches the
		// case where onTick waits for keys instead of leaving.
		if (state == 3) {
			if (score == 0) {
				Core.ButtonBar.drawButton(graphics, 0, this.cancelButton);
				Core.ButtonBar.drawButton(graphics, 4, this.againButton);
			}
		} else {
			Core.ButtonBar.drawButton(graphics, 2, this.pauseButton);
		}
	}

	/**
	 * The board is centred in the space left after the board, the frame and the panel, with odd
	 * remainders rounded toward the lower half. A 480 pixel tall screen with a 20 pixel panel
	 * gives 480 - 340 - 20 - 34 = 86, so boardY = 0 + 43 + 20 = 63. A screen narrower than 374
	 * gives boardX = 0.
	 */
	private void updateCamera() {
		boardY = (short) (Core.Display.screenHeight - BOARD_PX - this.levelPanel.getHeight() - 34);
		if (boardY <= 0) {
			boardY = (short) this.levelPanel.getHeight();
		} else {
			boardY = (short) (boardY % 2 + boardY / 2 + this.levelPanel.getHeight());
		}

		boardX = (short) (Core.Display.screenWidth - BOARD_PX - 34);
		if (boardX <= 0) {
			boardX = 0;
		} else {
			boardX = (short) (boardX / 2 + boardX % 2);
		}

		this.cameraX = 0;
		// Horizontal scrolling only happens when the 374 pixel map is wider than the screen; the
		// player is centred and the offset is clamped to 0 through 374 - screenWidth. On a 240
		// pixel screen, posX 200 gives 80 and the maximum is 134.
		if (CANVAS_PX > Core.Display.screenWidth) {
			this.cameraX = (short) (actors[0].posX - Core.Display.screenWidth / 2);
			if (this.cameraX < 0) {
				this.cameraX = 0;
			} else if (this.cameraX > CANVAS_PX - Core.Display.screenWidth) {
				this.cameraX = (short) (CANVAS_PX - Core.Display.screenWidth);
			}
		}

		this.cameraY = 0;
		// The vertical offset changes only when the player is below mid-screen. On a 320 pixel
		// screen, posY 300 gives 300 - 320 + 62 = 42, and the clamp caps it at 340 - 258 = 82.
		if (BOARD_PX > Core.Display.screenHeight - 34 - 28) {
			if (actors[0].posY > Core.Display.screenHeight / 2) {
				this.cameraY = (short) (actors[0].posY - Core.Display.screenHeight + 34 + 28);
			}

			if (this.cameraY < 0) {
				this.cameraY = 0;
			} else if (actors[0].posY > Core.Display.screenHeight / 2 && this.cameraY > BOARD_PX - (Core.Display.screenHeight - 34 - 28)) {
				this.cameraY = (short) (BOARD_PX - (Core.Display.screenHeight - 34 - 28));
			}
		}
	}

	/**
	 * Recomputes board origin and camera, which both depend on the screen size.
	 */
	public final void onLayout() {
		updateCamera();
	}

	// Lays out the soft buttons for the current state
	public final void onEnter() {
		// Key-driven screens get two 70 by 30 buttons in the bottom corners. Touch screens put
		// them under the board when the screen is taller than the 374 pixel map, and at the screen
		// bottom otherwise. Game over uses ids 0 and 4, and every other state uses 2 and 3, which
		// is how onPointerReleased tells them apart.
		if (state == 3) {
			if (!Core.Display.touchScreen) {
				Core.ButtonBar.setButton(0, 0, Core.Display.screenHeight - 30, 70, 30, 0);
				Core.ButtonBar.setButton(4, Core.Display.screenWidth - 70, Core.Display.screenHeight - 30, 70, 30, 1);
				return;
			}

			Core.ButtonBar.clear();
			int buttonY = Core.Display.screenHeight > CANVAS_PX ? boardY + BOARD_PX + 34 - 30 : Core.Display.screenHeight - 30;
			Core.ButtonBar.setButton(0, boardX, buttonY, 70, 30, 0);
			Core.ButtonBar.setButton(4, (Core.Display.screenWidth > CANVAS_PX ? BOARD_PX + boardX + 34 : Core.Display.screenWidth) - 70, buttonY, 70, 30, 1);
		} else {
			if (!Core.Display.touchScreen) {
				Core.ButtonBar.setButton(2, 0, Core.Display.screenHeight - 30, 70, 30, 0);
				Core.ButtonBar.setButton(3, Core.Display.screenWidth - 70, Core.Display.screenHeight - 30, 70, 30, 1);
				return;
			}

			Core.ButtonBar.clear();
			int buttonY = Core.Display.screenHeight > CANVAS_PX ? boardY + BOARD_PX + 34 - 30 : Core.Display.screenHeight - 30;
			Core.ButtonBar.setButton(2, boardX, buttonY, 70, 30, 0);
			Core.ButtonBar.setButton(3, (Core.Display.screenWidth > CANVAS_PX ? CANVAS_PX + boardX : Core.Display.screenWidth) - 70, buttonY, 70, 30, 1);
		}
	}

	public final void onPointerPressed(int buttonId, int x, int y) {
	}

	/**
	 * Touch buttons are turned into the same key codes onTick reads: ids 0 and 2 press key 19, ids
	 * 3 and 4 press key 20.
	 */
	public final void onPointerReleased(int buttonId, int x, int y) {
		switch (buttonId) {
		case 0:
		case 2:
			Core.KeyState.press(19);
			return;
		case 3:
		case 4:
			Core.KeyState.press(20);
			return;
		default:
		}
	}

	/**
	 * States 2, 4 and 3 run their own timers and return; all other states handle pause keys and
	 * the win or loss checks, then step bombs and actors. State 1 skips the checks and returns on
	 * the tick it reaches 2. Reaching the last level or finishing it quick-saves and enters state
	 * 4.
	 */
	public final void onTick() {
		if (state == 2) {
			// level cleared: on to the next level
			if (level >= GameConstants.initialCount) {
				state = 4;
				new SaveManager();
				SaveManager.sendQuickSave();
				return;
			}

			++tick;
			// A bonus is granted on tick 10 only when (level + 1) is a multiple of 4, that is
			// after levels 3, 7 and 11.
			if (tick == 10 && (level + 1) % 4 == 0) {
				int attempts = 0;
				int retry = 1;

				// Up to 4 random picks; a pick whose stat is already at its cap sets retry and
				// draws again. If all four hit caps, no bonus is shown.
				for (; retry != 0 && attempts < 4; ++attempts) {
					retry = 0;
					// Math.abs of nextInt() % 4 gives 0 to 3, so bonusKind ranges from 1 to 4.
					this.bonusKind = (byte) (Math.abs(random.nextInt() % 4) + 1);
					if (this.bonusKind == 1) {
						// more bombs
						if (actors[0].bombCount < GameConstants.kindThreeMax[2]) {
							++actors[0].bombCount;
						} else {
							retry = 1;
						}
					} else if (this.bonusKind == 2) {
						// longer flames
						if (actors[0].flameRange < GameConstants.kindThreeMax[1]) {
							++actors[0].flameRange;
						} else {
							retry = 1;
						}
					} else if (this.bonusKind == 4) {
						// longer flames
						if (actors[0].flameRange < 3) {
							++actors[0].flameRange;
						} else {
							retry = 1;
						}
					} else if (this.bonusKind == 3) {
						// faster
						if (actors[0].speedLevel < GameConstants.kindThreeMax[0]) {
							++actors[0].speedLevel;
							actors[0].speed = GameConstants.speeds[actors[0].speedLevel];
						} else {
							retry = 1;
						}
					}
				}

				this.bonusShown = false;
				if (retry == 0) {
					this.bonusShown = true;
				}
			}

			// After 50 ticks the next level loads; loadLevel builds a new actors array, so the old
			// player object, kept in savedActor, supplies the stats copied onto the new one.
			if (tick >= 50) {
				tick = 0;
				++level;
				score += 500;
				if (level <= GameConstants.initialCount) {
					this.savedActor = new Ghost();
					this.savedActor = actors[0];
					this.loadLevel();
					actors[0].bombCount = this.savedActor.bombCount;
					actors[0].flameRange = this.savedActor.flameRange;
					actors[0].lives = this.savedActor.lives;
					actors[0].speedLevel = this.savedActor.speedLevel;
					// The speed here comes from the playerSpeeds table, while movement later
					// resets speed from GameConstants.speeds after a bonus.
					actors[0].speed = GameConstants.playerSpeeds[this.savedActor.speedLevel];
					this.bonusShown = false;
					state = 0;
					return;
				}

				state = 4;
				new SaveManager();
				SaveManager.sendQuickSave();
			}
		} else if (state == 4) {
			Core.ButtonBar.clear();
			++tick;
			if (tick >= 50) {
				tick = 0;
				// The finish overlay shows for 50 ticks, then screen 12 takes over.
				Core.Screen.changeScreen((short) 12);
				return;
			}
		} else if (state == 3) {
			++tick;
			// On the first game-over tick with a score of 0, onEnter swaps the pause buttons for
			// cancel and again.
			if (tick < 2 && score == 0) {
				this.onEnter();
			}

			// tick is a short and keeps counting while the screen waits for a key, so it wraps
			// before it can overflow.
			if (tick > Short.MAX_VALUE - 10) {
				tick = 0;
			}

			// A positive score leaves automatically after 50 ticks; a score of 0 waits for key 20
			// to restart at level 1 or key 19 to quit, and both quick-save first.
			if (tick > 50 && score > 0) {
				if (score > 0) {
					Core.Screen.changeScreen((short) 12);
				} else {
					Core.Screen.changeScreen((short) 2);
				}
			} else if (Core.KeyState.isPressed((short) 20)) {
				new SaveManager();
				SaveManager.sendQuickSave();
				level = 1;
				score = 0;
				this.loadLevel();
				state = 0;
				this.onEnter();
			} else if (Core.KeyState.isPressed((short) 19)) {
				new SaveManager();
				SaveManager.sendQuickSave();
				Core.Screen.changeScreen((short) 2);
			}

			// Keys are cleared on every game-over tick, so a press counts only on the tick it
			// arrives.
			Core.KeyState.clear();
			return;
		} else {
			// pause
			if (Core.KeyState.isPressed((short) 19)) {
				// Key 19 pauses through goBack(3); key 20 is only consumed here.
				this.goBack((short) 3);
				Core.KeyState.clear();
			} else if (Core.KeyState.isPressed((short) 20)) {
				Core.KeyState.clear();
			}

			// level transition, or check for a win or a loss
			if (state == 1) {
				++tick;
				// The clear countdown lasts 150 ticks before the bonus and next-level state.
				if (tick > 150) {
					tick = 0;
					state = 2;
					return;
				}
			} else if (actors[0].alive) {
				// The level is won once actors 1 to 3 are all dead; it pays 1000 points and starts
				// the countdown. A dead player leads to game over instead.
				int enemiesDead = 1;

				for (int n = 1; n < actors.length; ++n) {
					if (actors[n].alive) {
						enemiesDead = 0;
					}
				}

				if (enemiesDead != 0) {
					score += 1000;
					state = 1;
				}
			} else {
				state = 3;
			}

			// When an exploded bomb is removed, n is decremented, so the element that slides into
			// its place is not skipped.
			for (int n = 0; n < bombs.size(); ++n) {
				if (bombs.elementAt(n) != null) {
					if (((Bomb) bombs.elementAt(n)).exploded) {
						if (bombs.size() > n) {
							bombs.removeElementAt(n--);
						}

						if (n == bombs.size()) {
							break;
						}
					} else {
						Bomb bomb = (Bomb) bombs.elementAt(n);
						++bomb.timer;
						// At timer 61 each arm is measured from step 1 while step < range. A step
						// stays on the board, stops at codes 8 and 9, and ends after counting a
						// tile below 12. With range 3 and tiles 12 then 5 to the right, step 1
						// counts the floor, step 2 counts the 5 and stops, so flags[1] = 2; an arm
						// never exceeds range - 1.
						if (bomb.timer == 61) {
							// measure how far each flame arm reaches
							for (int step = 1; step < bomb.range && (bomb.row + step < 17 && (tiles[bomb.row + step][bomb.col] < 8 || tiles[bomb.row + step][bomb.col] > 9)); ++step) {
								++bomb.flags[2];
								if (tiles[bomb.row + step][bomb.col] < 12) {
									break;
								}
							}

							for (int step = 1; step < bomb.range && (bomb.col - step >= 0 && (tiles[bomb.row][bomb.col - step] < 8 || tiles[bomb.row][bomb.col - step] > 9)); ++step) {
								++bomb.flags[3];
								if (tiles[bomb.row][bomb.col - step] < 12) {
									break;
								}
							}

							for (int step = 1; step < bomb.range && (bomb.col + step < 17 && (tiles[bomb.row][bomb.col + step] < 8 || tiles[bomb.row][bomb.col + step] > 9)); ++step) {
								++bomb.flags[1];
								if (tiles[bomb.row][bomb.col + step] < 12) {
									break;
								}
							}

							for (int step = 1; step < bomb.range && (bomb.row - step >= 0 && (tiles[bomb.row - step][bomb.col] < 8 || tiles[bomb.row - step][bomb.col] > 9)); ++step) {
								++bomb.flags[0];
								if (tiles[bomb.row - step][bomb.col] < 12) {
									break;
								}
							}
						} else if (bomb.timer >= 62 && bomb.timer <= 67) {
							// For timer 62 to 67, detonateAt runs on the centre and every arm cell
							// on each tick, six times in all.
							bomb.detonateAt(bomb.row, bomb.col);

							for (int step = 1; step <= bomb.flags[2] && bomb.row + step < 17; ++step) {
								bomb.detonateAt(bomb.row + step, bomb.col);
							}

							for (int step = 1; step <= bomb.flags[3] && bomb.col - step >= 0; ++step) {
								bomb.detonateAt(bomb.row, bomb.col - step);
							}

							for (int step = 1; step <= bomb.flags[1] && bomb.col + step < 17; ++step) {
								bomb.detonateAt(bomb.row, bomb.col + step);
							}

							for (int step = 1; step <= bomb.flags[0] && bomb.row - step >= 0; ++step) {
								bomb.detonateAt(bomb.row - step, bomb.col);
							}
						} else if (bomb.timer == 70 && bomb.team == 0) {
							getInstance().sounds.startSound(1);
						}
					}
				}
			}

			for (int n = 0; n < actors.length; ++n) {
				if (actors[n] != null && actors[n].alive) {
					Ghost actor = actors[n];
					if (actor.team == 0) {
						if (!actor.flashing) {
							actor.moved = false;
							// pendingDir starts as the last facing, which the corner assist below
							// uses to finish a move between grid lines.
							actor.pendingDir = actor.dir;
							// A bonus speed lasts until the actor is aligned on a cell; then speed
							// goes back to the value for its speed level.
							if (actor.posY % CELL == 0 && actor.posX % CELL == 0 && actor.bonusTaken) {
								actor.speed = GameConstants.speeds[actor.speedLevel];
								actor.bonusTaken = false;
							}

							if (Core.KeyState.isPressed((short) 15)) {
								// Horizontal moves need posY on a row line. A full-speed step is
								// tried first, then a one-pixel step, so the actor can close a gap
								// smaller than its speed.
								if (actor.posY % 20 == 0 && actor.moveTo(15, actor.posX + actor.speed, actor.posY)) {
									actor.posX += actor.speed;
									actor.dir = 1;
									actor.moved = true;
									if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - actor.speed > Core.Display.screenWidth / 2) {
										getInstance().cameraX += actor.speed;
									}
								} else if (actor.posY % 20 == 0 && actor.moveTo(15, actor.posX + 1, actor.posY)) {
									++actor.posX;
									actor.moved = true;
									actor.dir = 1;
									if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - 1 > Core.Display.screenWidth / 2) {
										++getInstance().cameraX;
									}
								} else if (actor.posY % 20 != 0) {
									if (actor.pendingDir == 0) {
										// The full step is used only while posY % 20 is larger
										// than speed, so it does not cross the row line. With
										// remainder 3 and speed 4, one-pixel steps are used
										// instead.
										if (actor.posX % 20 == 0 && actor.posY % 20 > actor.speed && actor.moveTo(12, actor.posX, actor.posY - actor.speed)) {
											actor.moved = true;
											actor.dir = 0;
											actor.posY -= actor.speed;
											if (357 > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + actor.speed > Core.Display.screenHeight / 2) {
												getInstance().cameraY -= actor.speed;
												if (getInstance().cameraY < 0) {
													getInstance().cameraY = 0;
												}
											}
										} else if (actor.posX % 20 == 0 && actor.moveTo(12, actor.posX, actor.posY - 1)) {
											--actor.posY;
											actor.moved = true;
											actor.pendingDir = 0;
											if (357 > Core.Display.screenHeight && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + 1 > Core.Display.screenHeight / 2) {
												--getInstance().cameraY;
												if (getInstance().cameraY < 0) {
													getInstance().cameraY = 0;
												}
											}
										}
									} else if (actor.pendingDir == 2) {
										if (actor.posX % 20 == 0 && actor.posY % 20 < 19 - actor.speed && actor.moveTo(13, actor.posX, actor.posY + actor.speed)) {
											actor.posY += actor.speed;
											actor.pendingDir = 2;
											actor.moved = true;
											if (CANVAS_PX > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY > Core.Display.screenHeight / 2 && actor.posY + actor.speed > Core.Display.screenHeight / 2 - 28) {
												getInstance().cameraY += actor.speed;
												if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
													getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
												}
											}
										} else if (actor.posX % 20 == 0 && actor.moveTo(13, actor.posX, actor.posY + 1)) {
											++actor.posY;
											actor.moved = true;
											actor.pendingDir = 2;
											if (CANVAS_PX > Core.Display.screenHeight && BOARD_PX - Core.Display.screenHeight > getInstance().cameraY && actor.posY - 1 > Core.Display.screenHeight / 2 - 28) {
												++getInstance().cameraY;
												if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
													getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
												}
											}
										}
									}
								}
							} else if (Core.KeyState.isPressed((short) 14)) {
								if (actor.posY % 20 == 0 && actor.moveTo(14, actor.posX - actor.speed, actor.posY)) {
									actor.posX -= actor.speed;
									actor.moved = true;
									actor.dir = 3;
									if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth / 2 && actor.posX + actor.speed > Core.Display.screenWidth >> 1) {
										getInstance().cameraX -= actor.speed;
										if (getInstance().cameraX < 0) {
											getInstance().cameraX = 0;
										}
									}
								} else if (actor.posY % 20 == 0 && actor.moveTo(14, actor.posX - 1, actor.posY)) {
									--actor.posX;
									actor.moved = true;
									actor.dir = 3;
									if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth >> 1 && actor.posX + 1 > Core.Display.screenWidth >> 1) {
										--getInstance().cameraX;
										if (getInstance().cameraX < 0) {
											getInstance().cameraX = 0;
										}
									}
								} else if (actor.posY % 20 != 0) {
									if (actor.pendingDir == 0) {
										if (actor.posX % 20 == 0 && actor.posY % 20 > actor.speed && actor.moveTo(12, actor.posX, actor.posY - actor.speed)) {
											actor.moved = true;
											actor.dir = 0;
											actor.posY -= actor.speed;
											if (357 > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + actor.speed > Core.Display.screenHeight / 2) {
												getInstance().cameraY -= actor.speed;
												if (getInstance().cameraY < 0) {
													getInstance().cameraY = 0;
												}
											}
										} else if (actor.posX % 20 == 0 && actor.moveTo(12, actor.posX, actor.posY - 1)) {
											--actor.posY;
											actor.moved = true;
											actor.pendingDir = 0;
											if (357 > Core.Display.screenHeight && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + 1 > Core.Display.screenHeight / 2) {
												--getInstance().cameraY;
												if (getInstance().cameraY < 0) {
													getInstance().cameraY = 0;
												}
											}
										}
									} else if (actor.pendingDir == 2) {
										if (actor.posX % 20 == 0 && actor.posY % 20 < 19 - actor.speed && actor.moveTo(13, actor.posX, actor.posY + actor.speed)) {
											actor.posY += actor.speed;
											actor.pendingDir = 2;
											actor.moved = true;
											if (CANVAS_PX > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY > Core.Display.screenHeight / 2 && actor.posY + actor.speed > Core.Display.screenHeight / 2 - 28) {
												getInstance().cameraY += actor.speed;
												if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
													getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
												}
											}
										} else if (actor.posX % 20 == 0 && actor.moveTo(13, actor.posX, actor.posY + 1)) {
											++actor.posY;
											actor.moved = true;
											actor.pendingDir = 2;
											if (CANVAS_PX > Core.Display.screenHeight && BOARD_PX - Core.Display.screenHeight > getInstance().cameraY && actor.posY - 1 > Core.Display.screenHeight / 2 - 28) {
												++getInstance().cameraY;
												if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
													getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
												}
											}
										}
									}
								}
							} else if (Core.KeyState.isPressed((short) 12)) {
								if (actor.posX % 20 == 0 && actor.moveTo(12, actor.posX, actor.posY - actor.speed)) {
									actor.moved = true;
									actor.dir = 0;
									actor.posY -= actor.speed;
									if (357 > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + actor.speed > Core.Display.screenHeight / 2) {
										getInstance().cameraY -= actor.speed;
										if (getInstance().cameraY < 0) {
											getInstance().cameraY = 0;
										}
									}
								} else if (actor.posX % 20 == 0 && actor.moveTo(12, actor.posX, actor.posY - 1)) {
									--actor.posY;
									actor.moved = true;
									actor.pendingDir = 0;
									if (357 > Core.Display.screenHeight && actor.posY - getInstance().cameraY < Core.Display.screenHeight >> 1 && actor.posY + 1 > Core.Display.screenHeight / 2) {
										--getInstance().cameraY;
										if (getInstance().cameraY < 0) {
											getInstance().cameraY = 0;
										}
									}
								} else if (actor.posX % 20 != 0) {
									if (actor.pendingDir == 1) {
										if (actor.posY % 20 == 0 && actor.posX % 20 + actor.speed < 19 + actor.speed && actor.moveTo(15, actor.posX + actor.speed, actor.posY)) {
											actor.posX += actor.speed;
											actor.dir = 1;
											actor.moved = true;
											if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - actor.speed > Core.Display.screenWidth / 2) {
												getInstance().cameraX += actor.speed;
											}
										} else if (actor.posY % 20 == 0 && actor.moveTo(15, actor.posX + 1, actor.posY)) {
											++actor.posX;
											actor.moved = true;
											actor.dir = 1;
											if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - 1 > Core.Display.screenWidth / 2) {
												++getInstance().cameraX;
											}
										}
									} else if (actor.pendingDir == 3) {
										if (actor.posY % 20 == 0 && actor.posX % 20 > actor.speed && actor.moveTo(14, actor.posX - actor.speed, actor.posY)) {
											actor.posX -= actor.speed;
											actor.moved = true;
											actor.dir = 3;
											if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth / 2 && actor.posX + actor.speed > Core.Display.screenWidth >> 1) {
												getInstance().cameraX -= actor.speed;
												if (getInstance().cameraX < 0) {
													getInstance().cameraX = 0;
												}
											}
										} else if (actor.posY % 20 == 0 && actor.moveTo(14, actor.posX - 1, actor.posY)) {
											--actor.posX;
											actor.moved = true;
											actor.dir = 3;
											if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth >> 1 && actor.posX + 1 > Core.Display.screenWidth >> 1) {
												--getInstance().cameraX;
												if (getInstance().cameraX < 0) {
													getInstance().cameraX = 0;
												}
											}
										}
									}
								}
							} else if (Core.KeyState.isPressed((short) 13)) {
								// Down sets the facing before moving, so the sprite turns even
								// when the move is blocked.
								actor.dir = 2;
								if (actor.posX % 20 == 0 && actor.moveTo(13, actor.posX, actor.posY + actor.speed)) {
									actor.posY += actor.speed;
									actor.pendingDir = 2;
									actor.moved = true;
									if (CANVAS_PX > Core.Display.screenHeight - 28 && actor.posY - getInstance().cameraY > Core.Display.screenHeight / 2 && actor.posY + actor.speed > Core.Display.screenHeight / 2 - 28) {
										getInstance().cameraY += actor.speed;
										if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
											getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
										}
									}
								} else if (actor.posX % 20 == 0 && actor.moveTo(13, actor.posX, actor.posY + 1)) {
									++actor.posY;
									actor.moved = true;
									actor.pendingDir = 2;
									if (CANVAS_PX > Core.Display.screenHeight && BOARD_PX - Core.Display.screenHeight > getInstance().cameraY && actor.posY - 1 > Core.Display.screenHeight / 2 - 28) {
										++getInstance().cameraY;
										if (getInstance().cameraY >= CANVAS_PX - (Core.Display.screenHeight - 28)) {
											getInstance().cameraY = (short) (CANVAS_PX - (Core.Display.screenHeight - 28));
										}
									}
								} else if (actor.posX % 20 != 0) {
									if (actor.pendingDir == 1) {
										if (actor.posY % 20 == 0 && actor.posX % 20 + actor.speed < 19 + actor.speed && actor.moveTo(15, actor.posX + actor.speed, actor.posY)) {
											actor.posX += actor.speed;
											actor.dir = 1;
											actor.moved = true;
											if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - actor.speed > Core.Display.screenWidth / 2) {
												getInstance().cameraX += actor.speed;
											}
										} else if (actor.posY % 20 == 0 && actor.moveTo(15, actor.posX + 1, actor.posY)) {
											++actor.posX;
											actor.moved = true;
											actor.dir = 1;
											if (CANVAS_PX > Core.Display.screenWidth && CANVAS_PX - Core.Display.screenWidth > getInstance().cameraX && actor.posX - 1 > Core.Display.screenWidth / 2) {
												++getInstance().cameraX;
											}
										}
									} else if (actor.pendingDir == 3) {
										if (actor.posY % 20 == 0 && actor.posX % 20 > actor.speed && actor.moveTo(14, actor.posX - actor.speed, actor.posY)) {
											actor.posX -= actor.speed;
											actor.moved = true;
											actor.dir = 3;
											if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth / 2 && actor.posX + actor.speed > Core.Display.screenWidth >> 1) {
												getInstance().cameraX -= actor.speed;
												if (getInstance().cameraX < 0) {
													getInstance().cameraX = 0;
												}
											}
										} else if (actor.posY % 20 == 0 && actor.moveTo(14, actor.posX - 1, actor.posY)) {
											--actor.posX;
											actor.moved = true;
											actor.dir = 3;
											if (357 > Core.Display.screenWidth && actor.posX - getInstance().cameraX < Core.Display.screenWidth >> 1 && actor.posX + 1 > Core.Display.screenWidth >> 1) {
												--getInstance().cameraX;
												if (getInstance().cameraX < 0) {
													getInstance().cameraX = 0;
												}
											}
										}
									}
								}
							}

							// The key state is cleared when the bomb key is handled, so holding it
							// lays at most one bomb per press.
							if (Core.KeyState.isPressed((short) 18)) {
								Core.KeyState.clear();
								if (canDeploy(actor.team)) {
									spawnBomb(actor.posX, actor.posY, actor.team, actor.flameRange);
								}
							}
						}
					} else {
						// Opponents decide only when aligned on a cell; between cells they keep
						// moving in dir.
						if (actor.posY % CELL == 0 && actor.posX % CELL == 0) {
							if (actor.bonusTaken) {
								actor.speed = GameConstants.speeds[actor.speedLevel];
								actor.bonusTaken = false;
							}

							actor.moved = true;

							// An opponent lays a bomb only when it can lay another and an escape
							// path exists; the path is stored in moveHistory, with extra as its
							// length.
							if (!actor.flashing && canDeploy(actor.team)) {
								// lay a bomb first, then run away
								int centerX = actor.posX + 10;
								int centerY = actor.posY - 10;
								int row = centerY / 20;
								int col = centerX / 20;

								for (int k = 0; k < actor.moveHistory.length; ++k) {
									actor.moveHistory[k] = -1;
								}

								// look for an escape route: right, left, up, then down
								boolean canEscape = false;
								// Each direction walks along cells for which Ghost.isBlocked
								// returns true. One that offers a side turn ends the search with
								// that turn appended. Otherwise a straight run longer than
								// flameRange counts as escape. extra is reset before each new
								// direction.
								search: {
									int steps = 1;
									actor.extra = 0;
									for (int c = col + 1; c < 17; ++c) {
										if (Ghost.isBlocked(row, c)) {
											++steps;
											actor.moveHistory[actor.extra] = 1;
											++actor.extra;
											byte turn;
											if ((turn = Ghost.openHorizontalDir(row, c)) != -1) {
												actor.moveHistory[actor.extra] = turn;
												++actor.extra;
												canEscape = true;
												break search;
											}
										} else {
											if (steps > actor.flameRange) {
												canEscape = true;
												break search;
											}
											break;
										}
									}

									steps = 1;
									actor.extra = 0;
									for (int c = col - 1; c >= 0; --c) {
										if (Ghost.isBlocked(row, c)) {
											++steps;
											actor.moveHistory[actor.extra] = 3;
											++actor.extra;
											byte turn;
											if ((turn = Ghost.openHorizontalDir(row, c)) != -1) {
												actor.moveHistory[actor.extra] = turn;
												++actor.extra;
												canEscape = true;
												break search;
											}
										} else {
											if (steps > actor.flameRange) {
												canEscape = true;
												break search;
											}
											break;
										}
									}

									steps = 1;
									actor.extra = 0;
									for (int r = row - 1; r >= 0; --r) {
										if (Ghost.isBlocked(r, col)) {
											++steps;
											actor.moveHistory[actor.extra] = 0;
											++actor.extra;
											byte turn;
											if ((turn = Ghost.openVerticalDir(r, col)) != -1) {
												actor.moveHistory[actor.extra] = turn;
												++actor.extra;
												canEscape = true;
												break search;
											}
										} else {
											if (steps > actor.flameRange) {
												canEscape = true;
												break search;
											}
											break;
										}
									}

									steps = 1;
									actor.extra = 0;
									for (int r = row + 1; r < 17; ++r) {
										if (Ghost.isBlocked(r, col)) {
											++steps;
											actor.moveHistory[actor.extra] = 2;
											++actor.extra;
											byte turn;
											if ((turn = Ghost.openVerticalDir(r, col)) != -1) {
												actor.moveHistory[actor.extra] = turn;
												++actor.extra;
												canEscape = true;
												break search;
											}
										} else {
											if (steps > actor.flameRange) {
												canEscape = true;
												break search;
											}
											break;
										}
									}
								}

								if (canEscape) {
									int bombRow = (actor.posY - 10) / 20;
									int bombCol = (actor.posX + 10) / 20;
									int playerCol = (actors[0].posX + 10) / 20;
									int playerRow = (actors[0].posY - 10) / 20;
									// only bomb when the player or a breakable tile is next to us
									boolean worthBombing = bombRow == playerRow && bombCol == playerCol
											|| bombCol + 1 < 17 && (tiles[bombRow][bombCol + 1] < 8 || playerRow == bombRow && playerCol == bombCol + 1)
											|| bombCol - 1 >= 0 && (tiles[bombRow][bombCol - 1] < 8 || playerRow == bombRow && playerCol == bombCol - 1)
											|| bombRow - 1 >= 0 && (tiles[bombRow - 1][bombCol] < 8 || playerRow == bombRow - 1 && playerCol == bombCol)
											|| bombRow + 1 < 17 && (tiles[bombRow + 1][bombCol] < 8 || playerRow == bombRow + 1 && playerCol == bombCol);
									if (worthBombing && spawnBomb(actor.posX, actor.posY, actor.team, actor.flameRange)) {
										// The escape target is found by replaying moveHistory from
										// the current cell; posY / 20 - 1 is the row because posY
										// is the bottom edge.
										int targetRow = actor.posY / 20 - 1;
										int targetCol = actor.posX / 20;

										for (int k = 0; k < actor.extra; ++k) {
											if (actor.moveHistory[k] == 1) {
												++targetCol;
											} else if (actor.moveHistory[k] == 3) {
												--targetCol;
											} else if (actor.moveHistory[k] == 2) {
												++targetRow;
											} else if (actor.moveHistory[k] == 0) {
												--targetRow;
											}
										}

										boolean safe = true;
										// The target is unsafe if it lies in any bomb's row or
										// column within that bomb's range; the new bomb is
										// included in this check.
										for (int k = 0; k < bombs.size(); ++k) {
											Bomb other;
											if ((other = (Bomb) bombs.elementAt(k)) != null) {
												if (targetRow == other.row) {
													if (Math.abs(targetCol - other.col) <= other.range) {
														safe = false;
														break;
													}
												} else if (targetCol == other.col && Math.abs(targetRow - other.row) <= other.range) {
													safe = false;
													break;
												}
											}
										}

										if (!safe) {
											// spawnBomb appended the new bomb, so removing the
											// last element takes it back when no safe target
											// exists.
											bombs.removeElementAt(bombs.size() - 1);
										} else {
											actor.stopped = true;
											actor.cooldown = 0;
										}
									}
								}
							}

							// Once stopped, one moveHistory direction is used per cell reached,
							// until extra entries have been followed; then chooseDirection takes
							// over again.
							if (actor.stopped) {
								actor.dir = actor.moveHistory[actor.cooldown];
								++actor.cooldown;
								if (actor.cooldown >= actor.extra) {
									actor.stopped = false;
								}
							} else {
								actor.chooseDirection();
							}
						}

						// Opponents move only at full speed; a blocked step sets moved to false,
						// which puts the idle frame on screen.
						if (actor.moved && !actor.flashing) {
							if (actor.dir == 1) {
								if (actor.moveTo(15, actor.posX + actor.speed, actor.posY)) {
									actor.posX += actor.speed;
									actor.moved = true;
								} else {
									actor.moved = false;
								}
							} else if (actor.dir == 3) {
								if (actor.moveTo(14, actor.posX - actor.speed, actor.posY)) {
									actor.posX -= actor.speed;
									actor.moved = true;
								} else {
									actor.moved = false;
								}
							} else if (actor.dir == 0) {
								if (actor.moveTo(12, actor.posX, actor.posY - actor.speed)) {
									actor.moved = true;
									actor.posY -= actor.speed;
								} else {
									actor.moved = false;
								}
							} else if (actor.dir == 2) {
								if (actor.moveTo(13, actor.posX, actor.posY + actor.speed)) {
									actor.posY += actor.speed;
									actor.moved = true;
								} else {
									actor.moved = false;
								}
							}
						}
					}

					// walk animation
					if (actor.moved && !actor.flashing) {
						++actor.offsetY;
						if (actor.offsetY > 2) {
							actor.offsetY = 0;
							++actor.step;
							if (actor.step > 2) {
								actor.step = 0;
							}
						}
					} else {
						actor.step = 1;
						actor.offsetY = 0;
					}

					if (actor.flashing) {
						// offsetX counts ticks from the start of flashing. Every tenth tick after
						// 10, and below maxCount, moves the death frame forward (capped at 2), and
						// respawn comes once it passes maxCount + 5.
						++actor.offsetX;
						if (actor.offsetX > 10 && actor.offsetX < GameConstants.maxCount && actor.offsetX % 10 == 0) {
							++actor.timer;
							if (actor.timer > 2) {
								actor.timer = 2;
							}
						}

						if (actor.offsetX > GameConstants.maxCount + 5) {
							actor.respawn();
						}
					}
				}
			}
		}
	}

	/**
	 * The cell comes from the sprite centre, x + 10 and y - 10, since posX is the left edge and
	 * posY the bottom. The bomb is refused only when a bomb already sits in that cell and the tile
	 * there has a code of 12 or more. Returns true after appending, which the AI relies on to
	 * remove it again.
	 */
	public static boolean spawnBomb(short x, short y, byte team, byte range) {
		short centerX = (short) (x + 10);
		short centerY = (short) (y - 10);
		int tileRow = centerY / 20;
		int tileCol = centerX / 20;

		for (int n = 0; n < bombs.size(); ++n) {
			Bomb bomb;
			if (bombs.elementAt(n) != null && (bomb = (Bomb) bombs.elementAt(n)).row == tileRow && bomb.col == tileCol && tiles[tileRow][tileCol] >= 12) {
				return false;
			}
		}

		Bomb bomb = new Bomb(centerX, centerY, team, range);
		bombs.addElement(bomb);
		return true;
	}

	/**
	 * Counts the team's bombs still in the Vector, including exploded ones not yet removed,
	 * against actors[team].bombCount.
	 */
	public static boolean canDeploy(int team) {
		int count = 0;

		for (int n = 0; n < bombs.size(); ++n) {
			Bomb bomb;
			if (bombs.elementAt(n) != null && (bomb = (Bomb) bombs.elementAt(n)).team == team) {
				++count;
			}
		}

		if (count >= actors[team].bombCount) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * For team 0, a cell with its own bomb stays passable until that bomb's timer passes 70, while
	 * any other team's bomb blocks. For other teams, any bomb in the cell blocks.
	 */
	public static boolean isCellFree(int tileRow, int tileCol, byte team) {
		for (int n = 0; n < bombs.size(); ++n) {
			Bomb bomb;
			if (bombs.elementAt(n) != null && (bomb = (Bomb) bombs.elementAt(n)) != null) {
				if (team == 0) {
					if (bomb.team == 0) {
						if (bomb.timer > 70 && tileRow == bomb.row && tileCol == bomb.col) {
							return false;
						}
					} else if (tileRow == bomb.row && tileCol == bomb.col) {
						return false;
					}
				} else {
					if (bomb.team == team && bomb.timer > 60 && tileRow == bomb.row && tileCol == bomb.col) {
						return false;
					}

					if (tileRow == bomb.row && tileCol == bomb.col) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Euclidean distance in pixels, used only to compare whether a step gets closer to a bomb.
	 */
	private static double distance(int x1, int y1, int x2, int y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Works out the tile entered when moving in direction from pixel (x, y), then checks every
	 * bomb. In a bomb's row within its range, a horizontal step toward the bomb is refused and any
	 * vertical direction is refused; the column check mirrors this. A bomb at col 5 and target col
	 * 7 refuses direction 3 but allows direction 1.
	 */
	public static boolean isPathClear(int x, int y, int direction, byte step) {
		int tileRow = 0;
		int tileCol = 0;
		if (direction == 1) {
			// Moving right looks one pixel past the actor's right edge, (x + 21) / 20, and uses
			// the centre row (y - 10) / 20.
			tileCol = (x + 20 + 1) / 20;
			tileRow = (y - 10) / 20;
		} else if (direction == 3) {
			tileCol = (x - 1) / 20;
			tileRow = (y - 10) / 20;
		} else if (direction == 0) {
			// Moving up looks one pixel above the sprite's top, taking the tile as 20 pixels tall:
			// (y - 21) / 20.
			tileRow = (y - 20 - 1) / 20;
			tileCol = (x + 10) / 20;
		} else if (direction == 2) {
			tileRow = (y + 1) / 20;
			tileCol = (x + 10) / 20;
		}

		for (int n = 0; n < bombs.size(); ++n) {
			Bomb bomb;
			if ((bomb = (Bomb) bombs.elementAt(n)) != null) {
				if (tileRow == bomb.row && Math.abs(tileCol - bomb.col) <= bomb.range) {
					int bombY = bomb.row * 20;
					int bombX = bomb.col * 20;
					int cellY = tileRow * 20;
					int cellX = tileCol * 20;
					if (direction == 1) {
						if (distance(bombX, bombY, cellX, cellY) > distance(bombX, bombY, cellX + step, cellY)) {
							return false;
						}
					} else {
						if (direction != 3) {
							return false;
						}

						if (distance(bombX, bombY, cellX, cellY) > distance(bombX, bombY, cellX - step, cellY)) {
							return false;
						}
					}
				}

				if (tileCol == bomb.col && Math.abs(tileRow - bomb.row) <= bomb.range) {
					int bombY = bomb.row * 20;
					int bombX = bomb.col * 20;
					int cellY = tileRow * 20;
					int cellX = tileCol * 20;
					if (direction == 0) {
						if (distance(bombX, bombY, cellX, cellY) > distance(bombX, bombY, cellX, cellY - step)) {
							return false;
						}
					} else {
						if (direction != 2) {
							return false;
						}

						if (distance(bombX, bombY, cellX, cellY) > distance(bombX, bombY, cellX, cellY + step)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}
}
