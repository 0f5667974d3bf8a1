package org.zalrelin.midp.tennis;

import java.util.Random;

/**
 * Ball, player paddle and computer opponent on the tennis court.
 *
 * The dimensions are given in screen cells and are multiplied by a scaling
 * factor.  Everything that is computed works at this scale; the getters
 * scale back.
 */
class Court {

    private static final int SCALE = 10;

    private static final int CURVE_FACTOR = 7;
    private static final int CURVE_OFFSET = CURVE_FACTOR / 2;

    private final int          width;
    private final int          span;
    private final int          ballSize;
    private final int          paddleSize;
    private final int          baseSpeed;
    private final int          speedLimit;
    private final int          paddleSpeed;
    private final int[]        curve;
    private       int          ballX, ballY;
    private       int          paddlePos, velocityX, velocityY, paddleDir;
    private       int          opponentPos, opponentDir, targetX;
    private       boolean      smashArmed, fast;
    private       Random       random     = new Random();
    private       Scoreboard   score      = new Scoreboard();

    public Court(int widthCells, int lengthCells, int ballCells, int paddleCells) {
        width      = widthCells * SCALE;
        span       = (lengthCells - ballCells) * SCALE;
        ballSize   = ballCells * SCALE;
        paddleSize = paddleCells * SCALE;
        baseSpeed  = SCALE / 2;
        speedLimit = 20;
        paddleSpeed = 20;
        resetRound();
        curve = new int[paddleSize];
        for (int i = 0; i < curve.length; i++) {
            curve[i] = CURVE_FACTOR * i / paddleSize - CURVE_OFFSET;
        }
    }

    public void moveUp() {
        paddleDir = -paddleSpeed;
    }

    public void moveDown() {
        paddleDir = paddleSpeed;
    }

    public void followTarget(int target) {
        target *= SCALE;
        target -= paddleSize / 2;
        if (target < paddlePos) {
            paddleDir = -paddleSpeed;
        } else if (target > paddlePos) {
            paddleDir = paddleSpeed;
        } else {
            paddleDir = 0;
        }
    }

    public void stopMoving() {
        paddleDir = 0;
    }

    public void armSmash() {
        if (velocityY > 0 && ballY > 3 * span / 4) {
            smashArmed = true;
        }
    }

    /**
     * <b>stepBall() --</b>
     * Move the ball and other things along by one time-scaled increment.
     *
     * First move the paddle, check and correct in case of edge-bounding.
     * A ball that leaves the court sideways, misses the opponent paddle or
     * misses the player paddle ends the rally and false is returned.
     * Otherwise the ball moves, twice as far while it is fast, and the
     * opponent paddle moves toward the expected landing position.
     */
    public boolean stepBall() {
        score.clearEvent();
        paddlePos += paddleDir;
        if (paddlePos < 0) {
            paddlePos = 0;
        } else if (paddlePos + paddleSize >= width) {
            paddlePos = width - paddleSize;
        }
        if (ballX + velocityX < paddleSize || ballX + velocityX >= width - paddleSize) {
            // ball leaves the court sideways
            if (velocityY > 0) {
                score.scoreLeft();
            } else {
                score.scoreRight();
            }
            resetRound();
            return false;
        }
        if (ballY + velocityY < 0) {    // ball reaches the opponent side
            fast = false;         // reset value

            if (ballX - opponentPos < 0) {
                score.scoreLeft();
                resetRound();
                return false;
            } else if (ballX - opponentPos >= curve.length) {
                score.scoreLeft();
                resetRound();
                return false;
            }
            velocityX += 3 * curve[ballX - opponentPos];
            velocityY = speedLimit;

            // a return landing far from the player paddle travels fast
            int paddleCenter = paddlePos + paddleSize / 2;
            int landing = ballX + velocityX * span / speedLimit;
            if (Math.abs(paddleCenter - landing) > width / 4) {
                fast = true;
            }
        } else if (ballY + velocityY >= span) {     // ball reaches the player side
            if (Math.min(ballX, ballX + velocityX) >= paddlePos
                    && Math.max(ballX, ballX + velocityX) < paddlePos + paddleSize) {
                velocityX += 3 * curve[ballX - paddlePos];
                velocityY = -speedLimit;

                if (smashArmed) {
                    fast = true;
                    smashArmed = false;
                }
                // reset where the ball is to land
                targetX = ballX - velocityX * span / velocityY;
                int landX = targetX + velocityX * span / speedLimit;

                if (landX < paddleSize) {
                    targetX -= paddleSize / 3;
                } else if (landX >= width - paddleSize) {
                    targetX += paddleSize / 3;
                }
                int randmix = random.nextInt() % 5;
                if (randmix == 0) {
                    int randvar = Math.abs(random.nextInt() % (paddleSize / 3));
                    if (targetX > width / 2) {
                        targetX += randvar;
                    } else {
                        targetX -= randvar;
                    }
                }
            } else if (ballY > span) {     // paddle missed
                score.scoreRight();
                resetRound();
                return false;
            }
        }
        ballX += velocityX;
        ballY += velocityY;
        if (fast) {
            ballX += velocityX;
            ballY += velocityY;
        }
        if (ballY > span && velocityY < 0) {
            System.out.println(decodeString(""));
        }
        int lead = 2 * (opponentPos - targetX) + paddleSize;
        if (lead >= paddleSpeed) {
            opponentDir = -paddleSpeed / 2;
        } else if (lead <= -paddleSpeed) {
            opponentDir = paddleSpeed / 2;
        } else {
            opponentDir = 0;
        }
        opponentPos += opponentDir;
        if (opponentPos < 0) {
            opponentPos = 0;
        } else if (opponentPos + paddleSize >= width) {
            opponentPos = width - paddleSize;
        }
        return true;
    }

    /**
     * <b>predictLanding() --</b>
     * Moves the paddle.  While the player serves, the ball rides on the
     * paddle and its aim and landing position are recomputed.
     */
    public void predictLanding() {
        paddlePos += paddleDir;
        if (paddlePos < 0) {
            paddlePos = 0;
        } else if (paddlePos + paddleSize >= width) {
            paddlePos = width - paddleSize;
        }
        if (score.isServerLeft()) {
            ballX = paddlePos + paddleSize / 2;
            velocityX = baseSpeed - 2 * baseSpeed * (ballX - paddleSize) / (width - 2 * paddleSize);

            targetX = ballX - velocityX * span / velocityY;
        }
    }

    /**
     * <b>resetRound() --</b>
     * Puts paddles and ball back in place for the next serve.
     */
    private void resetRound() {
        paddlePos = (width - paddleSize) / 2;
        if (score.isServerLeft()) {
            ballX = paddlePos + paddleSize / 2;
        } else {
            ballX = Math.abs(random.nextInt() % (width - 2 * paddleSize)) + paddleSize;
        }
        ballY = score.isServerLeft() ? span : 0;
        velocityX = baseSpeed - 2 * baseSpeed * (ballX - paddleSize) / (width - 2 * paddleSize);
        velocityY = score.isServerLeft() ? -speedLimit : speedLimit;
        opponentPos = ballX - paddleSize / 2;
        if (score.isServerLeft()) {
            targetX = ballX - velocityX * span / velocityY;
        } else {
            targetX = width / 2;    // predict ball to land mid
        }
        fast = false;
    }

    public int getBallX() {
        return ballX / SCALE;
    }

    public int getBallY() {
        return ballY / SCALE;
    }

    public int getPaddlePos() {
        return paddlePos / SCALE;
    }

    /**
     * The opponent is the computer player on the top side.
     */
    public int getOpponentPos() {
        return opponentPos / SCALE;
    }

    public Scoreboard getScore() {
        return score;
    }

    // strings are stored XOR-ed with a five-character key
    private static String decodeString(String string) {
        char[] temp = string.toCharArray();
        int len = temp.length;
        int i = 0;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 69;
                    break;
            }
            temp[i] = (char) (temp[i] ^ key);
            i++;
        }
        return new String(temp);
    }
}
