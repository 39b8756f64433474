/*
 * Holds one bomb placed on a grid of 20-pixel cells, with its owner team, range and timer fields.
 * detonateAt applies a blast to a single cell and works directly on the static actors, bombs,
 * items and tiles of BombGame.
 */
package unnamed;

public final class Bomb {
    public short timer;
    public byte state;
    public byte row;
    public byte col;
    public byte team;
    public byte[] flags;
    public boolean exploded;
    public byte range;
    public byte phase;
    public byte speed;

    /**
     * Leaves team, range, state and exploded at their defaults; speed starts at 1, as in the other
     * constructor.
     */
    public Bomb() {
        this.col = 0;
        this.row = 0;
        this.timer = 0;
        this.phase = 0;
        this.speed = 1;
        this.flags = new byte[4];
    }

    public Bomb(final short pixelX, final short pixelY, final byte team, final byte range) {
        this.timer = 0;
        this.team = team;
        // Pixel positions become cell indexes by integer division, so pixelX 45 gives column 2.
        this.col = (byte) (pixelX / 20);
        this.row = (byte) (pixelY / 20);
        this.flags = new byte[4];

        for (int i = 0; i < this.flags.length; i++) {
            this.flags[i] = 0;
        }

        this.range = range;
        this.exploded = false;
        this.state = 0;
        this.phase = 0;
        this.speed = 1;
    }

    /**
     * Hits live, non-flashing actors whose centre cell matches, then re-times other bombs in the
     * cell and clears an item where the tile code is 12.
     */
    public final void detonateAt(int row, int col) {
        for (int i = 0; i < BombGame.actors.length; i++) {
            if (BombGame.actors[i] != null && BombGame.actors[i].lives > 0 && !BombGame.actors[i].flashing) {
                // An actor's cell comes from its position plus 10 on x, and plus 10 minus 19 on y.
                // For example, posX 30 and posY 50 give column 2 and row (50 + 10 - 19) / 20 = 2.
                int x = BombGame.actors[i].posX + 10;

                x /= 20;

                int b = BombGame.actors[i].posY + 10;

                b -= 19;
                b /= 20;
                if (row == b && col == x) {
                    BombGame.actors[i].flashing = true;
                    BombGame.actors[i].moved = false;
                    // Score goes up only when a team-0 bomb hits an actor of another team.
                    if (this.team == 0 && BombGame.actors[i].team != 0) {
                        BombGame.score += 200;
                    }
                }
            }
        }

        // Chain reaction: other live bombs in the blast cell go off next
        for (int i = 0; i < BombGame.bombs.size(); i++) {
            // Bombs whose timer is already 59 or more are left alone, so one that has passed 60 is
            // not moved back to 60.
            if (BombGame.bombs.elementAt(i) != null && !((Bomb) BombGame.bombs.elementAt(i)).exploded && ((Bomb) BombGame.bombs.elementAt(i)).timer < 59 && ((Bomb) BombGame.bombs.elementAt(i)).row == row && ((Bomb) BombGame.bombs.elementAt(i)).col == col) {
                ((Bomb) BombGame.bombs.elementAt(i)).timer = 60;
            }
        }

        if (BombGame.items[row][col] != 0 && BombGame.tiles[row][col] == 12) {
            BombGame.items[row][col] = 0;
        }

    }
}
