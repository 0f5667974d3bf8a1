package org.zalrelin.midp.tennis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The scoring rules, driven as Court drives them: scoreLeft for a point of
 * the player, scoreRight for one of the computer.
 */
public class ScoreboardTest {

    private final Scoreboard board = new Scoreboard();

    @Test
    public void gameWonAt40AgainstLessAndThroughDeuce() {
        assertFalse(board.scoreRight());
        assertGameTakes(4, true);
        assertEquals(1, board.getSetScore(true));

        board.scoreLeft();
        board.scoreLeft();
        for (int i = 0; i < 3; i++) {
            board.scoreRight();
        }
        assertFalse(board.isDeuce());
        assertFalse(board.scoreLeft());
        assertTrue(board.isDeuce());
        assertFalse(board.scoreLeft());
        assertEquals(1, board.getAdvantage());
        assertFalse(board.scoreRight());
        assertTrue(board.isDeuce());
        assertEquals(0, board.getAdvantage());
        assertFalse(board.scoreRight());
        assertTrue(board.scoreRight());
        assertFalse(board.isDeuce());
        assertEquals(1, board.getSetScore(false));
    }

    @Test
    public void nextSetStartsAtLoveAfterASetAndAfterTheTieBreak() {
        games(true, 7);
        assertEquals(1, board.getSetIndex());
        assertArrayEquals(new int[] {6, 0}, board.getSetScores()[0]);
        assertGameTakes(4, false);

        for (int i = 0; i < 5; i++) {
            games(true, 1);
            games(false, 1);
        }
        games(true, 1);
        assertFalse(board.isGameOver());
        games(true, 1);
        assertTrue("6-6: the tie-break", board.isGameOver());
        assertFalse(board.scoreLeft());
        assertFalse(board.scoreRight());
        assertFalse(board.scoreRight());
        assertTrue(board.scoreRight());
        assertFalse(board.isGameOver());
        assertEquals(2, board.getSetIndex());
        assertArrayEquals(new int[] {6, 7}, board.getSetScores()[1]);
        assertGameTakes(4, true);
    }

    @Test
    public void matchIsOverAfterThreeSets() {
        games(true, 7);
        games(false, 7);
        assertFalse(board.isMatchOver());
        games(true, 7);
        assertTrue(board.isMatchOver());
        assertArrayEquals(new int[][] {{6, 0}, {0, 6}, {6, 0}}, board.getSetScores());
    }

    /** The next game takes this many straight points of one side. */
    private void assertGameTakes(int points, boolean player) {
        for (int i = 1; i < points; i++) {
            assertFalse(point(player));
        }
        assertTrue(point(player));
    }

    private void games(boolean player, int count) {
        for (int i = 0; i < 4 * count; i++) {
            point(player);
        }
    }

    private boolean point(boolean player) {
        return player ? board.scoreLeft() : board.scoreRight();
    }
}
