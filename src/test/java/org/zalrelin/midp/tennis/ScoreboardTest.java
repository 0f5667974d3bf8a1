/*
 * Checks Scoreboard's game, set and match rules by feeding it single points and reading its state
 * back. scoreLeft and scoreRight return true only on the point that ends a game, and the helpers
 * at the bottom build whole games from that. games() assumes each game starts from zero, so that
 * four straight points for one side always win it. JUnit builds a fresh board for each test, so no
 * test depends on another's score.
 */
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
        // The computer's point makes it 0-15, so the player's four points below win the game at
        // 40-15 rather than from love.
        assertFalse(board.scoreRight());
        assertGameTakes(4, true);
        assertEquals(1, board.getSetScore(true));

        board.scoreLeft();
        board.scoreLeft();
        for (int i = 0; i < 3; i++) {
            board.scoreRight();
        }
        // At 30-40 the score is not yet deuce; the player's next point levels it.
        assertFalse(board.isDeuce());
        assertFalse(board.scoreLeft());
        assertTrue(board.isDeuce());
        assertFalse(board.scoreLeft());
        // Advantage reads 1 while the player leads from deuce and falls back to 0 when the
        // computer levels.
        assertEquals(1, board.getAdvantage());
        assertFalse(board.scoreRight());
        assertTrue(board.isDeuce());
        assertEquals(0, board.getAdvantage());
        // The computer's first point from deuce gives it the advantage and returns false; only its
        // second point wins the game.
        assertFalse(board.scoreRight());
        assertTrue(board.scoreRight());
        assertFalse(board.isDeuce());
        assertEquals(1, board.getSetScore(false));
    }

    @Test
    public void setEndsAtSixGamesTwoClearOrAtSevenFive() {
        games(true, 5);
        games(false, 2);
        games(true, 1);
        assertEquals(1, board.getSetIndex());
        assertArrayEquals(new int[] {6, 2}, board.getSetScores()[0]);
        // The game count starts over in the new set: the computer needs a full four straight
        // points here.
        assertGameTakes(4, false);

        for (int i = 0; i < 4; i++) {
            games(true, 1);
            games(false, 1);
        }
        games(true, 1);
        games(false, 1);
        assertEquals("5-6: one more game", 1, board.getSetIndex());
        games(false, 1);
        assertEquals(2, board.getSetIndex());
        assertArrayEquals(new int[] {5, 7}, board.getSetScores()[1]);
    }

    @Test
    public void tieBreakAtSixAllDecidesTheLastSetAndTheMatch() {
        games(true, 6);
        games(false, 6);
        assertFalse(board.isMatchOver());
        for (int i = 0; i < 6; i++) {
            games(true, 1);
            games(false, 1);
        }
        // Twelve alternating games bring the third set to 6-6; at 6-5 the set went on because the
        // lead was only one.
        assertTrue("6-6: the tie-break", board.isTieBreak());
        assertFalse(board.scoreLeft());
        assertFalse(board.scoreRight());
        assertFalse(board.scoreRight());
        // With the player on one point, the computer's third point ends the tie-break, which
        // counts as the seventh game and makes the match two sets to one.
        assertTrue(board.scoreRight());
        assertFalse(board.isTieBreak());
        assertTrue(board.isMatchOver());
        assertArrayEquals(new int[][] {{6, 0}, {0, 6}, {6, 7}}, board.getSetScores());
    }

    /** The next game takes this many straight points of one side. */
    private void assertGameTakes(int points, boolean player) {
        for (int i = 1; i < points; i++) {
            assertFalse(point(player));
        }
        assertTrue(point(player));
    }

    private void games(boolean player, int count) {
        // Return values are ignored here, so a game that takes more or fewer than four points
        // shows up only in later asserts.
        for (int i = 0; i < 4 * count; i++) {
            point(player);
        }
    }

    private boolean point(boolean player) {
        return player ? board.scoreLeft() : board.scoreRight();
    }
}
