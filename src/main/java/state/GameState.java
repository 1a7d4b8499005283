/*
 * A plain data holder with public fields and no checks on array sizes.
 */
package state;

/**
 * A saved game: row, whether the secret was revealed, secret and board.
 */
public final class GameState {
    public int row;
    public boolean secretRevealed;
    public int[] secret;
    public int[][] board;
}
