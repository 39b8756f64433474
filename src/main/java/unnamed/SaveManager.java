/*
 * Reads the high-score list and writes or reads game snapshots through the display's
 * Core.DataStream. Each record opens the stream and calls writeHeader with a record number and 4.
 * Fields then move in one fixed order: state, level, score, board and camera offsets, tick, the
 * tiles and items grids, each actor's fields with 10 history bytes, a bomb count and 12 bomb
 * records. Full saves use record 98, shared with the quick save; slot saves use 1059 plus 919 per
 * slot. Each writer must match its reader value for value.
 */
package unnamed;

public final class SaveManager {
	/**
	 * Chooses the record for sendSlotState only; receiveSlotState takes its slot as an argument.
	 */
	public static int slot;
	
	// all leaderboard management
	public static boolean readRanking() {
		// Fills names and scores in pairs for as many entries as scores holds; true only means the
		// stream opened.
		Core.DataStream s = Core.Display.instance.dataStream;
		if (s.open(false)) {
			for (int i = 0; i < HighScoreScreen.scores.length; ++i) {
				HighScoreScreen.names[i] = s.readString();
				HighScoreScreen.scores[i] = s.readInt();
				System.out.println(HighScoreScreen.names[i] + "=" +
							HighScoreScreen.scores[i]);
			}
			return true;
		}
		return false;
	}
	
	// save game
	//  Quick save - only the game state
	public static boolean sendQuickSave() {
		Core.DataStream stream = Core.Display.instance.dataStream;
		if (stream.open(true)) {
			// Same record number as sendFullState, but only the state byte is written, which is
			// also the first field of a full record.
			stream.writeHeader(98, (byte)4);
			stream.write(BombGame.state);
			return stream.flush();
		}
		return false;
	}
	
	//save full state
	public static boolean sendFullState() {
		Core.DataStream s = Core.Display.instance.dataStream;
		if (s.open(true)) {
			s.writeHeader(98, (byte)4);
			//save data
			
			s.write(BombGame.state);
			// The readers take level as a byte, score as an int and the next five values as
			// shorts, so these fields' types fix the layout.
			s.write(BombGame.level);
			s.write(BombGame.score);
			s.write(BombGame.boardX);
			s.write(BombGame.boardY);
			s.write(BombGame.getInstance().cameraX);
			s.write(BombGame.getInstance().cameraY);
			s.write(BombGame.getInstance().tick);
			
			// Grids are written row by row over the arrays' own lengths, so the loader's arrays
			// must have the same shape.
			for (int i = 0; i < BombGame.tiles.length; ++i) {
				for (int j = 0; j < BombGame.tiles[i].length; ++j) {
					s.write(BombGame.tiles[i][j]);
				}
			}
			for (int i = 0; i < BombGame.items.length; ++i) {
				for (int j = 0; j < BombGame.items[i].length; ++j) {
					s.write(BombGame.items[i][j]);
				}
			}
			
			// actors
			Ghost a;
			// Every actor slot is written, so no entry may be null, and each moveHistory must hold
			// at least 10 bytes.
			for (int i = 0; i < BombGame.actors.length; ++i) {
				a = BombGame.actors[i];
				s.write(a.posX);
				s.write(a.posY);
				s.write(a.prevX);
				s.write(a.prevY);
				s.write(a.dir);
				s.write(a.flameRange);
				s.write(a.bombCount);
				s.write(a.speed);
				s.write(a.speedLevel);
				s.write(a.lives);
				s.write(a.team);
				s.write(a.moved);
				s.write(a.alive);
				s.write(a.flashing);
				s.write(a.timer);
				s.write(a.offsetX);
				s.write(a.offsetY);
				s.write(a.spriteIndex);
				s.write(a.step);
				s.write(a.corner);
				s.write(a.kind);
				s.write(a.extra);
				s.write(a.cooldown);
				s.write(a.stopped);
				for (int j = 0; j < 10; ++j) {
					s.write(a.moveHistory[j]);
				}
			}
			
			//bombs
			Bomb b;
			int val = BombGame.bombs.size();
			// The count is narrowed to a byte; with more than 12 bombs the full count is still
			// written but only the first 12 records.
			s.write((byte)val);
			// Exactly 12 records are always written, padded with fresh Bomb objects, so the record
			// length does not depend on the bomb count; e.g. 3 bombs give 3 real records and 9
			// defaults.
			for (int i = 0; i < 12; ++i) {
				b = new Bomb();
				if (i < BombGame.bombs.size()) {
					b = (Bomb) BombGame.bombs.elementAt(i);
				}
				s.write(b.timer);
				s.write(b.state);
				s.write(b.row);
				s.write(b.col);
				s.write(b.team);
				s.write(b.exploded);
				s.write(b.range);
				s.write(b.phase);
				s.write(b.speed);
				for (int j = 0; j < 4; ++j) {
					s.write(b.flags[j]);
				}
			}
			
			return s.flush();
		}
		return false;
	}
	
	// cond func - load game
	public static boolean receiveFullState() {
		Core.DataStream s = Core.Display.instance.dataStream;
		if (s.open(false)) {
			s.writeHeader(98, (byte)4);
			byte i;
			// A state byte of -1 or 4 returns false before any global is changed. Any other value
			// is stored, and the rest is read into the globals in writer order.
			if ((i = s.readByte()) == -1 || i == 4) { //state check
				return false;
			}
			
			BombGame.state = (byte)i;
			BombGame.level = s.readByte();
			BombGame.score = s.readInt();
			BombGame.boardX = s.readShort();
			BombGame.boardY = s.readShort();
			BombGame.getInstance().cameraX = s.readShort();
			BombGame.getInstance().cameraY = s.readShort();
			BombGame.getInstance().tick = s.readShort();
			
			for (int x = 0; x < BombGame.tiles.length; ++x) {
				for (int y = 0; y < BombGame.tiles[x].length; ++y) {
					BombGame.tiles[x][y] = s.readByte();
				}
			}
			
			for (int x = 0; x < BombGame.items.length; ++x) {
				for (int y = 0; y < BombGame.items[x].length; ++y) {
					BombGame.items[x][y] = s.readByte();
				}
			}
			
			//actor model
			for (int i2 = 0; i2 < BombGame.actors.length; ++i2) { 
				// Each slot gets a new Ghost from the no-argument constructor, replacing the
				// previous object, and every saved field is read over its defaults.
				Ghost a = new Ghost();
				a.posX = s.readShort();
				a.posY = s.readShort();
				a.prevX = s.readShort();
				a.prevY = s.readShort();
				a.dir = s.readByte();
				a.flameRange = s.readByte();
				a.bombCount = s.readByte();
				a.speed = s.readByte();
				a.speedLevel = s.readByte();
				a.lives = s.readByte();
				a.team = s.readByte();
				a.moved = s.readBoolean();
				a.alive = s.readBoolean();
				a.flashing = s.readBoolean();
				a.timer = s.readByte();
				a.offsetX = s.readShort();
				a.offsetY = s.readByte();
				a.spriteIndex = s.readByte();
				a.step = s.readByte();
				a.corner = s.readByte();
				a.kind = s.readByte();
				a.extra = s.readByte();
				a.cooldown = s.readByte();
				a.stopped = s.readBoolean();
				
				a.moveHistory = new byte[10];
				for (int j = 0; j < 10; ++j) {
					a.moveHistory[j] = s.readByte();
				}
				BombGame.actors[i2] = a;
			}
			
			//number of bombs in use
			byte bombCount = s.readByte();
			// Loaded bombs are appended to BombGame.bombs, which is not cleared here, so bombs
			// already present stay ahead of them.
			Bomb b;
			
			//read all 12 slots, keep the first bombCount
			for (int i2 = 0; i2 < 12; ++i2) {
				b = new Bomb();
				b.timer = s.readShort();
				b.state = s.readByte();
				b.row = s.readByte();
				b.col = s.readByte();
				b.team = s.readByte();
				b.exploded = s.readBoolean();
				b.range = s.readByte();
				b.phase = s.readByte();
				b.speed = s.readByte();
				
				b.flags = new byte[4];
				for (int j = 0; j < 4; ++j) {
					b.flags[j] = s.readByte();
				}
				
				// All 12 records are read to keep the stream in step, but only the first bombCount
				// are kept; a count above 12 keeps 12 and a negative one keeps none.
				if (i2 < bombCount) {
					BombGame.bombs.addElement(b);
				}
			}
			return true;
		}
		return false;
	}
	
	// save - slot based
	public static boolean sendSlotState() {
		Core.DataStream stream = Core.Display.instance.dataStream;
		if (stream.open(true)) {
			// Record numbers step by 919 per slot: slot 0 uses 1059, slot 1 uses 1978, slot 2 uses
			// 2897.
			stream.writeHeader(1059 + (919 * slot), (byte)4);
			
			// From here the layout matches sendFullState exactly, so the full and slot readers
			// read one order.
			stream.write(BombGame.state);
			stream.write(BombGame.level);
			stream.write(BombGame.score);
			stream.write(BombGame.boardX);
			stream.write(BombGame.boardY);
			stream.write(BombGame.getInstance().cameraX);
			stream.write(BombGame.getInstance().cameraY);
			stream.write(BombGame.getInstance().tick);
			
			//array
			for (int i = 0; i < BombGame.tiles.length; ++i) {
				for (int j = 0; j < BombGame.tiles[i].length; ++j) {
					stream.write(BombGame.tiles[i][j]);
				}
			}
			for (int i = 0; i < BombGame.items.length; ++i) {
				for (int j = 0; j < BombGame.items[i].length; ++j) {
					stream.write(BombGame.items[i][j]);
				}
			}
			
			Ghost a;
			for (int i = 0; i < BombGame.actors.length; ++i) {
				a = BombGame.actors[i];
				stream.write(a.posX);
				stream.write(a.posY);
				stream.write(a.prevX);
				stream.write(a.prevY);
				stream.write(a.dir);
				stream.write(a.flameRange);
				stream.write(a.bombCount);
				stream.write(a.speed);
				stream.write(a.speedLevel);
				stream.write(a.lives);
				stream.write(a.team);
				stream.write(a.moved);
				stream.write(a.alive);
				stream.write(a.flashing);
				stream.write(a.timer);
				stream.write(a.offsetX);
				stream.write(a.offsetY);
				stream.write(a.spriteIndex);
				stream.write(a.step);
				stream.write(a.corner);
				stream.write(a.kind);
				stream.write(a.extra);
				stream.write(a.cooldown);
				stream.write(a.stopped);
				for (int j = 0; j < 10; ++j) {
					stream.write(a.moveHistory[j]);
				}
			}
			
			// save bombs - each entity
			Bomb b;
			// As in sendFullState, the count is a byte and 12 records always follow.
			int value = BombGame.bombs.size();
			stream.write((byte)value);
			for (int i = 0; i < 12; ++i) {
				b = new Bomb();
				if (i < BombGame.bombs.size()) {
					b = (Bomb) BombGame.bombs.elementAt(i);
				}
				stream.write(b.timer);
				stream.write(b.state);
				stream.write(b.row);
				stream.write(b.col);
				stream.write(b.team);
				stream.write(b.exploded);
				stream.write(b.range);
				stream.write(b.phase);
				stream.write(b.speed);
				for (int j = 0; j < 4; ++j) {
					stream.write(b.flags[j]);
				}
			}
			
			return stream.flush();
		}
		return false;
	}
	
	// load - slot based
	
	public static boolean receiveSlotState(byte i) {
		Core.DataStream s = Core.Display.instance.dataStream;
		
		if (s.open(false)) {
			// Uses the argument i, not the static slot, so loading does not depend on the slot
			// last saved; i of 2 gives record 2897.
			s.writeHeader(1059 + (i * 919), (byte)4);
			
			byte state;
			// Same rule as receiveFullState: -1 or 4 returns false with no global changed.
			if ((state = s.readByte()) == -1 || state == 4) {
				return false;
			}
			
			//renew values
			BombGame.state = (byte)state;
			BombGame.level = s.readByte();
			BombGame.score = s.readInt();
			BombGame.boardX = s.readShort();
			BombGame.boardY = s.readShort();
			BombGame.getInstance().cameraX = s.readShort();
			BombGame.getInstance().cameraY = s.readShort();
			BombGame.getInstance().tick = s.readShort();
			
			//array
			for (int j = 0; j < BombGame.tiles.length; ++j) {
				for (int k = 0; k < BombGame.tiles[j].length; ++k) {
					BombGame.tiles[j][k] = s.readByte();
				}
			}
			for (int j = 0; j < BombGame.items.length; ++j) {
				for (int k = 0; k < BombGame.items[j].length; ++k) {
					BombGame.items[j][k] = s.readByte();
				}
			}
			
			// actors - load and read all properties
			for (int f = 0; f < BombGame.actors.length; ++f) { 
				Ghost a = new Ghost();
				a.posX = s.readShort();
				a.posY = s.readShort();
				a.prevX = s.readShort();
				a.prevY = s.readShort();
				a.dir = s.readByte();
				a.flameRange = s.readByte();
				a.bombCount = s.readByte();
				a.speed = s.readByte();
				a.speedLevel = s.readByte();
				a.lives = s.readByte();
				a.team = s.readByte();
				a.moved = s.readBoolean();
				a.alive = s.readBoolean();
				a.flashing = s.readBoolean();
				a.timer = s.readByte();
				a.offsetX = s.readShort();
				a.offsetY = s.readByte();
				a.spriteIndex = s.readByte();
				a.step = s.readByte();
				a.corner = s.readByte();
				a.kind = s.readByte();
				a.extra = s.readByte();
				a.cooldown = s.readByte();
				a.stopped = s.readBoolean();
				
				a.moveHistory = new byte[10];
				for (int j = 0; j < 10; ++j) {
					a.moveHistory[j] = s.readByte();
				}
				BombGame.actors[f] = a;
			}
			
			byte bombCount = s.readByte();
			Bomb b;
			for (int h = 0; h < 12; ++h) {
				b = new Bomb();
				b.timer = s.readShort();
				b.state = s.readByte();
				b.row = s.readByte();
				b.col = s.readByte();
				b.team = s.readByte();
				b.exploded = s.readBoolean();
				b.range = s.readByte();
				b.phase = s.readByte();
				b.speed = s.readByte();
				
				b.flags = new byte[4];
				for (int j = 0; j < 4; ++j) {
					b.flags[j] = s.readByte();
				}
				
				// As in receiveFullState, bombs are appended after any already in the vector.
				if (h < bombCount) {
					BombGame.bombs.addElement(b);
				}
			}
			return true;
		}
		return false;
	}
}
