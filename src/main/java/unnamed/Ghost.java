/*
 * An Actor steered by chooseDirection, which on each call either keeps its heading with a chance
 * that depends on kind, or picks among the directions that moveTo accepts one tile away. The spawn
 * constructor sets stats from the kind start tables and speed from the team's table. The
 * no-argument constructor is used by SaveManager, which fills fields afterwards. Direction codes
 * 0, 1, 2 and 3 map to moveTo keys 12, 15, 13 and 14.
 */
package unnamed;

public final class Ghost extends Actor {
	/* direction codes:
		up = 0
		right = 1
		down = 2
		left = 3
	*/
	
	public byte[] moveHistory;
	public byte extra;
	public byte cooldown;
	
	public boolean stopped; //when set, no random re-roll of the direction
	private byte dirs[] = new byte[4];   // candidate directions
	public byte pendingDir = -1;
	
	public Ghost() {
		this.moveHistory = new byte[10];
	}
	
	// monster spawn prop
	public Ghost(byte team, short posX, short posY, byte spriteIndex, byte corner, byte kind) {
		this.team = team;
		this.posX = posX;
		this.posY = posY;
		this.prevX = posX;
		this.prevY = posY;
		this.spriteIndex = spriteIndex;
		this.corner = corner;
		this.moveHistory = new byte[10];
		this.stopped = false;
		moved = true;
		this.kind = kind;
		
		// based on kind, init diff props
		if (this.kind == 0) {
			speedLevel = GameConstants.kindZeroStart[0];
			flameRange = GameConstants.kindZeroStart[1];
			bombCount = GameConstants.kindZeroStart[2];
		}
		else if (this.kind == GameConstants.typeOne) {
			speedLevel = GameConstants.kindOneStart[0];
			flameRange = GameConstants.kindOneStart[1];
			bombCount = GameConstants.kindOneStart[2];
		}
		else if (this.kind == GameConstants.typeTwo){
			speedLevel = GameConstants.kindTwoStart[0];
			flameRange = GameConstants.kindTwoStart[1];
			bombCount = GameConstants.kindTwoStart[2];
		}
		else if (this.kind == GameConstants.typeThree){
			// Only a player of kind typeThree gets the fixed values 0, 2 and 1; an unknown kind
			// gets them whatever its team.
			if(this.team == 0) {
				speedLevel = 0;
				flameRange = 2;
				bombCount = 1;
			}else {
				speedLevel = GameConstants.kindThreeStart[0];
				flameRange = GameConstants.kindThreeStart[1];
				bombCount = GameConstants.kindThreeStart[2];
			}
		} else {
			speedLevel = 0;
			flameRange = 2;
			bombCount = 1;
		}
		if(this.team == 0){ //set speed based on team
			speed = GameConstants.playerSpeeds[speedLevel];
		} else {
			speed = GameConstants.speeds[speedLevel];
		}
	}
	
	/**
	 * True for a tile value of 12 or more, the threshold moveTo treats as passable; x is the first
	 * array index.
	 */
	public static boolean isBlocked(int x, int y) {
		return BombGame.tiles[x][y] >= 12;
	}
	/**
	 * The y+1 side is checked first, so when both neighbours qualify 1 is returned; -1 means
	 * neither does.
	 */
	public static byte openVerticalDir(int x, int y) {
		// check the tiles to the right and left
		if (y + 1 < 17 && Ghost.isBlocked(x, y+1)) {
			return 1;   //rt dir
		} if (y - 1 >= 0 && Ghost.isBlocked(x, y-1)) {
			return 3;   //lt dir
		}
		return -1;
	}
	/**
	 * The x-1 side wins when both qualify.
	 */
	public static byte openHorizontalDir(int x, int y) {
		// check the tiles above and below
		if (x - 1 >= 0 && Ghost.isBlocked(x - 1, y)) {
			return 0;   //up dir
		} if (x + 1 < 17 && Ghost.isBlocked(x + 1, y)) {
			return 2;   //down dir
		}
		return -1;
	}
	
	public final void chooseDirection() {
		byte cur = this.dir, chosen = 0;
		
		boolean tryRandomMove = false;
		// vh is in 0..9, so the keep-going chance is 8 in 10 for kind 0, 5 in 10 for typeOne, 2 in
		// 10 for typeTwo and none for any other kind.
		int vh = Math.abs(BombGame.random.nextInt() % 10);
		if (this.kind == 0 && vh <= 7) {
			tryRandomMove = true;
		} else if (this.kind == GameConstants.typeOne && vh <= 4) {
			tryRandomMove = true;
		} else if (this.kind == GameConstants.typeTwo && vh <= 1) {
			tryRandomMove = true;
		}
		
		if (tryRandomMove) { //dumb ai
			if (this.dir == 1) {    //if currently goes right - continue
				// Keeping the heading returns at once with dir unchanged; if the tile ahead fails,
				// the full choice below runs.
				if (moveTo(15, this.posX + 20, this.posY)) {
					this.moved = true;
					return;
				}
			} else if (this.dir == 3) {
				if (moveTo(14, this.posX - 20, this.posY)) {
					this.moved = true;
					return;
				}
			} else if (this.dir == 0) {
				if (moveTo(12, this.posX, this.posY - 20 )) {
					this.moved = true;
					return;
				}
			} else if (this.dir == 2) {
				if (moveTo(13, this.posX, this.posY + 20 )) {
					this.moved = true;
					return;
				}
			}
		}
		
		// Candidates are gathered only on the 20-pixel grid, in the order right, left, up, down;
		// off-grid no candidate is found and moved becomes false.
		int highestIndex = -1;
		// reset all movd dir to -1
		for (int i = 0; i < this.dirs.length; ++i) {
			this.dirs[i] = -1;
		}
		//only collect directions on tile-aligned positions
		if (this.posX % 20 == 0 && this.posY % 20 == 0) {
			if (moveTo(15, this.posX + 20, this.posY)) {
				highestIndex++;
				this.dirs[highestIndex] = 1;
			}
			if (moveTo(14, this.posX - 20, this.posY)) {
				highestIndex++;
				this.dirs[highestIndex] = 3;
			}
			if (moveTo(12, this.posX, this.posY - 20 )) {
				highestIndex++;
				this.dirs[highestIndex] = 0;
			}
			if (moveTo(13, this.posX, this.posY + 20 )) {
				highestIndex++;
				this.dirs[highestIndex] = 2;
			}
		}
		if (highestIndex > 0) {
			boolean random = true;
			// A reverse of cur is re-rolled. The loop ends because with two or more distinct
			// candidates at most one reverses cur. stopped skips the re-roll. E.g. cur 3 with
			// candidates 1 and 0 draws until it gets 0.
			while (random && !this.stopped) {
				random = false;
				chosen = dirs[BombGame.random.nextInt(highestIndex + 1)];
				// re-roll when the choice reverses the current direction
				if (cur == 1 && chosen == 3 || cur == 3 && chosen == 1 || cur == 2 && chosen == 0 || cur == 0 && chosen == 2) {
					random = true;
				}
			}
			// The choice applies only if isPathClear allows a step at this speed; otherwise dir
			// stays and moved is cleared. This path never sets moved to true.
			if (BombGame.isPathClear(this.posX, this.posY, chosen, this.speed)) {
				cur = chosen;
			} else {
				this.moved = false;
			}
		} else if (highestIndex == 0){
			// A lone candidate is taken even if it reverses the current direction.
			chosen = dirs[highestIndex];
			if (BombGame.isPathClear(this.posX, this.posY, chosen, this.speed)) {
				cur = chosen;
			} else {
				this.moved = false;
			}
		}
		else {
			this.moved = false;
		}
		this.dir = cur; //apply dir
	}
}
