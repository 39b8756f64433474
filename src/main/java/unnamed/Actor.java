/*
 * Holds the position, stats and status of one actor on the tile board: the player when team is 0,
 * a monster otherwise. moveTo takes a key code and a candidate pixel position. It picks up any
 * bonus item under that position's centre, then reports whether the three cells along the leading
 * side are free and passable. respawn puts the actor back at prevX/prevY at the cost of a life and
 * lowers each stat toward its kind's start value; for the player it also resets the camera. Both
 * read and write the static tiles, items and score in BombGame.
 */
package unnamed;

public class Actor {
	public short posX;      //position
	public short posY;
	public short prevX;
	public short prevY;
	public byte dir;        //direction
	public byte flameRange;
	public byte bombCount;
	public byte speed;
	public byte speedLevel;
	
	public byte lives;
	public byte team;      //team [0 if player, > 0 if monster]
	public boolean moved;
	public boolean alive;
	public boolean flashing;
	
	public byte timer;
	
	public short offsetX;
	public byte offsetY;
	
	public byte spriteIndex;
	public byte step;
	public byte corner;
	
	public boolean bonusTaken;
	public byte kind;
	public Actor() {
		this.posX = 0;
		this.posY = 0;
		this.prevX = 0;
		this.prevY = 0;
		this.dir = 2;
		this.speed = GameConstants.speeds[this.speedLevel];
		this.lives = 3;
		this.moved = false;
		this.alive = true;
		this.flashing = false;
		this.offsetX = 0;
		this.spriteIndex = 0;
		this.corner = 0;
		this.step = 1;
		this.offsetY = 0;
		this.timer = 0;
		// team and speedLevel still hold their default 0 when this runs, because a subclass
		// constructor assigns them only afterwards. So this branch is always taken and speed ends
		// as playerSpeeds[0]; Ghost's spawn constructor then recomputes speed.
		if (this.team == 0) {
			this.speed = GameConstants.playerSpeeds[this.speedLevel];
			return;
		}
		this.speed = GameConstants.speeds[this.speedLevel];
	}
	
	public final void respawn() {
		Core.KeyState.clear();
		this.flashing = false;
		this.timer = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.posX = this.prevX;
		this.posY = this.prevY;
		--this.lives;
		
		// At 0 lives or fewer the actor is only marked dead and keeps its stats and position
		// reset. For the player the game state becomes 3.
		if (this.lives <= 0) {
			this.alive = false;
			if (this.team == 0) {
				BombGame.state = 3;
			}
			return ;
		}
		// Each stat drops by one but never below its kind's start value, e.g. a speedLevel of 3
		// with a start of 1 ends at 2. A player of kind typeThree, or of any unknown kind, falls
		// to the team 0 branch with floors of 2 flame, 1 bomb and speed level 0. A monster of
		// unknown kind keeps its stats.
		if (this.kind == 0) {
			if (this.speedLevel > GameConstants.kindZeroStart[0]) {
				--this.speedLevel;
			}
			if (this.flameRange > GameConstants.kindZeroStart[1]) {
				--this.flameRange;
			}
			if (this.bombCount > GameConstants.kindZeroStart[2]) {
				--this.bombCount;
			}
		} else if (this.kind == GameConstants.typeOne) {
			if (this.speedLevel > GameConstants.kindOneStart[0]) {
				--this.speedLevel;
			}
			if (this.flameRange > GameConstants.kindOneStart[1]) {
				--this.flameRange;
			}
			if (this.bombCount > GameConstants.kindOneStart[2]) {
				--this.bombCount;
			}
		} else if (this.kind == GameConstants.typeTwo) {
			if (this.speedLevel > GameConstants.kindTwoStart[0]) {
				--this.speedLevel;
			}
			if (this.flameRange > GameConstants.kindTwoStart[1]) {
				--this.flameRange;
			}
			if (this.bombCount > GameConstants.kindTwoStart[2]) {
				--this.bombCount;
			}
		} else if (this.kind == GameConstants.typeThree && this.team != 0) {
			if (this.speedLevel > GameConstants.kindThreeStart[0]) {
				--this.speedLevel;
			}
			if (this.flameRange > GameConstants.kindThreeStart[1]) {
				--this.flameRange;
			}
			if (this.bombCount > GameConstants.kindThreeStart[2]) {
				--this.bombCount;
			}
		} else if (this.team == 0) {
			if (this.flameRange > 2) {
				--this.flameRange;
			}
			if (this.bombCount > 1) {
				--this.bombCount;
			}
			if (this.speedLevel > 0) {
				--this.speedLevel;
			}
		}
		// speedLevel may have just dropped, so speed is re-read from the team's table at the new
		// level.
		if (this.team == 0){ //set speed based on team
			this.speed = GameConstants.playerSpeeds[this.speedLevel];
		}
		else {
			this.speed = GameConstants.speeds[this.speedLevel];
		}
		this.moved = false;
		
		/* reset camera pos */
		if(this.team == 0) {
			// The camera goes to one corner in a cycle of four levels: top-left, top-right,
			// bottom-right, bottom-left. Level 0 gives -1 under Java's remainder and hits default,
			// leaving the camera unchanged.
			switch ((BombGame.level - 1) % 4) {
				case 0:
					BombGame.getInstance().cameraX = 0;
					BombGame.getInstance().cameraY = 0;
					break;
				case 1:
					BombGame.getInstance().cameraX = 0;
					// The shift applies only when 374 exceeds the screen width, e.g. width 240
					// gives cameraX 134; a wider screen keeps 0.
					if(374 > Core.Display.screenWidth){
						BombGame.getInstance().cameraX = (short) (374 - Core.Display.screenWidth);
					}
					BombGame.getInstance().cameraY = 0;
					break;
				case 2:
					BombGame.getInstance().cameraX = 0;
					if(374 > Core.Display.screenWidth){
						BombGame.getInstance().cameraX = (short) (374 - Core.Display.screenWidth);
					}
					BombGame.getInstance().cameraY = 0;
					// 28 is taken off the height first, e.g. screenHeight 320 leaves 292, so
					// cameraY becomes 82.
					if(374 > Core.Display.screenHeight - 28){
						BombGame.getInstance().cameraY = (short) (374 - (Core.Display.screenHeight - 28));
					}
					break;
				case 3:
					BombGame.getInstance().cameraX = 0;
					BombGame.getInstance().cameraY = 0;
					if(374 > Core.Display.screenHeight - 28){
						BombGame.getInstance().cameraY = (short) (374 - (Core.Display.screenHeight - 28));
					}
					break;
				default:
					break;
			}
		}
		System.out.println("reset thanh cong");
	}
	
	/**
	 * Keeps a grid index in 0..16, e.g. -1 becomes 0 and 17 becomes 16.
	 */
	private static int clampIndex(int i) {
		if (i < 0) {
			i = 0;
		} else if (i >= 17) {
			i = 16;
		}
		return i;
	}
	
	// key codes: 12 up, 13 down, 14 left, 15 right
	public final boolean moveTo(int key, int x, int y) {
		//checking bounds of the virtual screen
		if (x < 0 || x + 20 > 340 || y - 20 < 0 || y > 340) return false;
		//calculating positions
		
		int x1 = 0, x2 = 0, x3 = 0, y1 = 0, y2 = 0, y3 = 0;
		// x is the left edge and y the bottom edge of a 20-pixel box spanning x..x+19 and
		// y-20..y-1. Moving right probes column (x+19)/20 at the box's middle, top and bottom
		// rows. E.g. x 40 and y 60 give column 2 and rows 2, 2, 2. An unrecognised key leaves
		// every probe at cell (0,0).
		if (key == 15) {
			x2 = (x + 20 - 1) / 20;
			x3 = (x + 20 - 1) / 20;
			x1 = (x + 20 - 1) / 20;
			y2 = (y - 9 - 1) / 20;
			y3 = (y - 20 + 1) / 20;
			y1 = (y - 1) / 20;
		} else if (key == 14) {
			x2 = x / 20;
			x3 = x / 20;
			x1 = x / 20;
			y2 = (y - 9 - 1) / 20;
			y3 = (y - 20 + 1) / 20;
			y1 = (y - 1) / 20;
		} else if (key == 12) {
			// Up probes the row holding the box's top pixel at x offsets +10, +1 and +19.
			y2 = (y - 20) / 20;
			y3 = (y - 20) / 20;
			y1 = (y - 20) / 20;
			x2 = (x + 20 / 2) / 20;
			x3 = (x + 1) / 20;
			x1 = (x + 20 - 1) / 20;
		} else if (key == 13) {
			y2 = (y - 1) / 20;
			y3 = (y - 1) / 20;
			y1 = (y - 1) / 20;
			x2 = (x + 20 / 2) / 20;
			x3 = (x + 1) / 20;
			x1 = (x + 20 - 1) / 20;
		}
		// clamp indices to the grid
		int col1 = clampIndex(y2);
		// The col values come from y and index the first dimension of tiles; the row values come
		// from x and index the second.
		int col2 = clampIndex(y3);
		int col3 = clampIndex(y1);
		int row1 = clampIndex(x2);
		int row2 = clampIndex(x3);
		int row3 = clampIndex(x1);
		
		//tile under the actor's centre
		int yTile = (y - 20 + 20 / 2) / 20, xTile = (x + 20 / 2) / 20;
		// The pickup uses the centre cell of the position passed in and happens before passability
		// is checked. So a call that returns false, including a probe from Ghost.chooseDirection,
		// can still consume an item.
		byte item = BombGame.items[yTile][xTile];
		// The item is cleared whenever its tile is 12 or more, even if the stat is already at its
		// cap or the kind matches no branch. Only the player scores 50 and plays the effect. A
		// speed item sets bonusTaken but does not recompute speed.
		if (item == 1 && BombGame.tiles[yTile][xTile] >= 12) {
			
			// raise the stat up to the kind's cap
			if (this.kind == 0) {
				if (this.bombCount < GameConstants.kindZeroMax[2]) this.bombCount++;
			}else if (this.kind == GameConstants.typeOne) {
				if (this.bombCount < GameConstants.kindOneMax[2]) this.bombCount++;
			} else if (this.kind == GameConstants.typeTwo) {
				if (this.bombCount < GameConstants.kindTwoMax[2]) this.bombCount++;
			} else if (this.kind == GameConstants.typeThree){
				if (this.bombCount < GameConstants.kindThreeMax[2]) this.bombCount++;
			}
			BombGame.items[yTile][xTile] = 0;
			if (this.team == 0) {
				BombGame.score += 50;
				BombGame.getInstance().playEffect();
			}
		} else if (item == 2 && BombGame.tiles[yTile][xTile] >= 12) {
			// raise the stat up to the kind's cap
			if (this.kind == 0) {
				if (this.flameRange < GameConstants.kindZeroMax[1]) this.flameRange++;
			}else if (this.kind == GameConstants.typeOne) {
				if (this.flameRange < GameConstants.kindOneMax[1]) this.flameRange++;
			} else if (this.kind == GameConstants.typeTwo) {
				if (this.flameRange < GameConstants.kindTwoMax[1]) this.flameRange++;
			} else if (this.kind == GameConstants.typeThree){
				if (this.flameRange < GameConstants.kindThreeMax[1]) this.flameRange++;
			}
			BombGame.items[yTile][xTile] = 0;
			if (this.team == 0) {
				BombGame.score += 50;
				BombGame.getInstance().playEffect();
			}
		} else if (item == 3  && BombGame.tiles[yTile][xTile] >= 12) {
			// raise the stat up to the kind's cap
			if (this.kind == 0) {
				if (this.speedLevel < GameConstants.kindZeroMax[0]) {
					this.bonusTaken = true;
					this.speedLevel++;
				}
			}else if (this.kind == GameConstants.typeOne) {
				if (this.speedLevel < GameConstants.kindOneMax[0]) {
					this.bonusTaken = true;
					this.speedLevel++;
				}
			} else if (this.kind == GameConstants.typeTwo) {
				if (this.speedLevel < GameConstants.kindTwoMax[0]) {
					this.bonusTaken = true;
					this.speedLevel++;
				}
			} else if (this.kind == GameConstants.typeThree){
				if (this.speedLevel < GameConstants.kindThreeMax[0]) {
					this.bonusTaken = true;
					this.speedLevel++;
				}
			}
			BombGame.items[yTile][xTile] = 0;
			if (this.team == 0) {
				BombGame.getInstance().playEffect();
				BombGame.score += 50;
			}
		} else if (item == 4 && BombGame.tiles[yTile][xTile] >= 12) {
			if (this.lives < 3) this.lives++;
			BombGame.items[yTile][xTile] = 0;
			if (this.team == 0) {
				BombGame.score += 50;
				BombGame.getInstance().playEffect();
			}
		}
		if (!BombGame.isCellFree(col1, row1, this.team) || !BombGame.isCellFree(col2, row2, this.team) || !BombGame.isCellFree(col3, row3, this.team)) {
			return false;
		} else {
			int s1, s2, s3;
			//get info of tile
			s1 = BombGame.tiles[col1][row1];
			s2 = BombGame.tiles[col2][row2];
			s3 = BombGame.tiles[col3][row3];
			//passable only if all three tiles are 12 or above
			if (!(s1 < 12 || s2 < 12 || s3 < 12)) {
				return true;
			} else {
				return false;
			}
			
		}
	}
}
