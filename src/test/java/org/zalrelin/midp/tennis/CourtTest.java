package org.zalrelin.midp.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The rally that both games rest on: Court.stepBall with the ball put where
 * a rally brings it.  The player's side is at the far end of the span.
 */
public class CourtTest {

    private final Court court = new Court(100, 150, 2, 12);
    private final int span = 1480, middle = 500;

    @Test
    public void missesAndOutBallsScoreForTheOtherSide() throws Exception {
        // the player's paddle is away at the side when the ball comes
        ball(middle, span - 10, 0, 20);
        set("paddlePos", 0);
        assertTrue(court.stepBall());
        assertFalse(court.stepBall());
        assertPoints(0, 1);

        // the computer's paddle is away at the side when the ball comes
        ball(middle, 10, 0, -20);
        set("opponentPos", 0);
        assertFalse(court.stepBall());
        assertPoints(1, 1);

        // the computer's return flies out at the side
        ball(130, 500, -20, 20);
        assertFalse(court.stepBall());
        assertPoints(2, 1);
    }

    @Test
    public void ballThatMeetsThePlayersPaddleFliesBack() throws Exception {
        ball(middle, span - 10, 0, 20);
        set("paddlePos", middle - 60);
        int before = court.getBallY();
        assertTrue(court.stepBall());
        assertTrue(court.getBallY() < before);
        assertPoints(0, 0);
    }

    private void ball(int x, int y, int dx, int dy) throws Exception {
        set("ballX", x);
        set("ballY", y);
        set("velocityX", dx);
        set("velocityY", dy);
    }

    private void assertPoints(int player, int computer) throws Exception {
        Scoreboard score = court.getScore();
        assertEquals(player, (int) TennisTest.<Integer>get(score, "leftPoints"));
        assertEquals(computer, (int) TennisTest.<Integer>get(score, "rightPoints"));
    }

    private void set(String name, int value) throws Exception {
        Field field = Court.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(court, value);
    }
}
