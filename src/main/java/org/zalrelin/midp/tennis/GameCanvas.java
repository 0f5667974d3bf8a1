/*
 * Draws and drives a tennis-style paddle game on an MIDP canvas, in either a horizontal or a
 * vertical layout. The constructor builds the sprites and the court as offscreen images and hands
 * the play-area size to a SideNavigator, which owns positions and the Scoreboard. A thread started
 * by start() steps the ball, pauses between points to show the score, and asks for repaints; paint
 * composes each frame in backBuffer and then copies it to the screen. Key and pointer callbacks on
 * the event thread steer the paddle through the same SideNavigator, and the running, showingScore
 * and inputLocked flags are shared by both threads.
 */
package org.zalrelin.midp.tennis;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds ball, paddle and score state; every position drawn in renderFrame comes from here.
     */
    private SideNavigator game;
    /**
     * Canvas width minus the backdrop strip on the right; the court, the paddles and the centred
     * texts all use this width rather than getWidth().
     */
    private int playWidth;
    private Image paddle;
    private Image ball;
    private Image court;
    /**
     * Set by the game thread while the between-points banner is up; the smash key can clear it
     * early, but only when the left side serves.
     */
    private boolean showingScore;
    private Image backBuffer;
    private Image scoreBanner;
    private int lineColor;
    /**
     * When true, presses and the game loop are ignored, so play freezes.
     */
    private boolean inputLocked;
    private Font font = Font.getFont(Font.FACE_SYSTEM, 
                                     Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private boolean horizontal = false;
    private static final int FRAME_DELAY = 25;
    private Thread thread;
    private boolean running;
    private Image backdrop;

    public GameCanvas(Display d, boolean horizontal) {
        super();
        this.horizontal = horizontal;
        playWidth = getWidth();

        try {
            // The decoded name is loaded as an image; if loading fails, backdrop stays null and
            // playWidth keeps the full canvas width.
            backdrop = Image.createImage(decode(""));
            playWidth -= backdrop.getWidth();

            // Keeps one font line free at the top for the score text. For example, with a 200 px
            // canvas, a 15 px font and a 190 px image, 205 > 200, so the image is cut to 185 px,
            // keeping its bottom rows.
            if (backdrop.getHeight() + font.getHeight() > getHeight()) {
                Image newbackdrop = Image.createImage(
                    backdrop.getWidth(),
                    getHeight() - font.getHeight());
                Graphics g = newbackdrop.getGraphics();
                g.drawImage(backdrop, 0, newbackdrop.getHeight(),
                            Graphics.LEFT|Graphics.BOTTOM);
                backdrop = newbackdrop;
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }

        // Lines and sprites are white on colour displays and black otherwise, to contrast with the
        // green or white court filled below.
        lineColor = d.isColor() ? 0xFFFFFF : 0;

        ball = Image.createImage(2, 2);
        Graphics g = ball.getGraphics();
        g.setColor(lineColor);
        g.fillRect(0, 0, 2, 2);

        // The paddle is 2 px thick and one eighth of the axis it moves along; for example,
        // playWidth 120 gives a 15 px paddle in horizontal mode.
        if (horizontal) {
            paddle = Image.createImage(playWidth / 8, 2);
            g = paddle.getGraphics();
            g.setColor(lineColor);
            g.fillRect(0, 0, paddle.getWidth(), 2);
        } else {
            paddle = Image.createImage(2, getHeight() / 8);
            g = paddle.getGraphics();
            g.setColor(lineColor);
            g.fillRect(0, 0, 2, paddle.getHeight());
        }

        // The paddle length insets the court lines, so each baseline sits one paddle length in
        // from its edge, at edge and at size - edge - 1.
        int edge = horizontal ? paddle.getWidth() : paddle.getHeight();
        court = Image.createImage(getWidth(), getHeight());
        g = court.getGraphics();
        g.setColor(d.isColor() ? 0x8000 : 0xFFFFFF);
        g.fillRect(0, 0, playWidth, getHeight());
        g.setColor(lineColor);
        if (horizontal) {
            g.drawLine(edge, getHeight()/2,
                       playWidth - edge - 1, getHeight()/2);
            g.drawLine(edge, 0, edge, getHeight());
            g.drawLine(playWidth - edge - 1, 0, 
                       playWidth - edge - 1, getHeight());
        } else {
            g.drawLine(playWidth/2, edge,
                       playWidth/2, getHeight() - edge - 1);
            g.drawLine(0, edge, playWidth, edge);
            g.drawLine(0, getHeight() - edge - 1, 
                       playWidth, getHeight() - edge - 1);
        }

        g.setColor(0xFFFFFF); // YYY depends on white background
        // Clears the strip to the right of the court, where the score text and the backdrop are
        // drawn.
        g.fillRect(playWidth, 0, getWidth(), getHeight());

        // Both play dimensions are 2 px smaller than the area, matching the 2 px ball built above.
        game = new SideNavigator(horizontal,
                                 playWidth - 2, 
                                      getHeight() - 2,
                                 ball.getWidth(), 
                                 horizontal ? paddle.getWidth() : paddle.getHeight());

        // The banner is 3 px narrower than the court on each side and two pixels taller than the
        // font above and below. It is filled with the slice of court it will cover: drawn here at
        // -3 and (bannerH - courtH)/2, and later placed at 3 and (H - bannerH)/2 with court height
        // equal to H, so its background lines up with the court beneath it.
        scoreBanner = Image.createImage(playWidth - 6, font.getHeight() + 4);
        Graphics sbg = scoreBanner.getGraphics();
        sbg.drawImage(court, -3, 
                              (scoreBanner.getHeight() - court.getHeight()) / 2,
                      Graphics.TOP|Graphics.LEFT);     
        backBuffer = Image.createImage(getWidth(), getHeight());
    }

    public void paint(Graphics g) {
        renderFrame();
        g.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * The draw order matters: court first, then ball and both paddles, then the backdrop over the
     * right strip, then the score text or banner, and the match summary last so it sits on top.
     */
    private void renderFrame() {
        Graphics g = backBuffer.getGraphics();

        g.drawImage(court, 0, 0, Graphics.LEFT|Graphics.TOP);
        g.drawImage(ball, game.getBallX(), game.getBallY(), 
                    Graphics.LEFT|Graphics.TOP);
        g.drawImage(paddle, game.getOpponentX(), game.getOpponentY(),
                    Graphics.LEFT|Graphics.TOP);
        g.drawImage(paddle, game.getPaddleX(), game.getPaddleY(),
                    Graphics.LEFT|Graphics.TOP);

        if (backdrop != null) {
            g.drawImage(backdrop, getWidth(), getHeight(), 
                        Graphics.RIGHT|Graphics.BOTTOM);
        }
            
        Scoreboard board = game.getScore();

        // While the banner is showing, it replaces the corner score; the banner's content is
        // written separately by drawBanner.
        if (showingScore) {
            g.setFont(font);
            g.drawImage(scoreBanner, 3, 
                        (getHeight() - scoreBanner.getHeight()) / 2,
                        Graphics.TOP|Graphics.LEFT);
        } else {
            drawScore(board, g);
        }
        if (board.isMatchOver()) {
            drawStats(board, g);
        }
    }

    /**
     * Writes the current score right-aligned in the top-right corner. Deuce and tie-break use
     * pointLabel; otherwise the two getScoreLabel values are joined with '-', and their order
     * flips with isServerLeft, so the first label always belongs to the serving side.
     */
    private void drawScore(Scoreboard board, Graphics g) {
        String score = "";
        if (board.isDeuce()) {
            score = pointLabel(board, decode(""), false);
            g.setFont(font);
            g.setColor(0); // YYY depends on white background
            g.drawString(score, getWidth(), 0, Graphics.RIGHT|Graphics.TOP);
        } else if (board.isTieBreak()) {
            score = pointLabel(board, decode(""), false);
            g.setFont(font);
            g.setColor(0); // YYY depends on white background
            g.drawString(score, getWidth(), 0, Graphics.RIGHT|Graphics.TOP);
        } else if (board.isServerLeft()) {
            score = board.getScoreLabel(true) + '-' + board.getScoreLabel(false);
            g.setFont(font);
            g.setColor(0); // YYY depends on white background
            g.drawString(score, getWidth(), 0, Graphics.RIGHT|Graphics.TOP);
        } else {
            score = board.getScoreLabel(false) + '-' + board.getScoreLabel(true);
            g.setFont(font);
            g.setColor(0); // YYY depends on white background
            g.drawString(score, getWidth(), 0, Graphics.RIGHT|Graphics.TOP);
        }
    }

    /**
     * leadingPlayer counts sets won by column 0 minus all other sets, so a drawn set counts
     * against column 0. For example, {{6,4},{3,6},{7,5}} gives +1-1+1 = 1, so column 0 is listed
     * first.
     */
    private void drawStats(Scoreboard board, Graphics g) {
        int leadingPlayer = 0;
        int[][] setScores = board.getSetScores();
        
        for (int i = 0; i < setScores.length; i++) { 
            if (setScores[i][0] > setScores[i][1]) {
                leadingPlayer++;
            } else {
                leadingPlayer--;
            }
        }

        // Draw headings.
        int left = playWidth / 2 - font.charWidth(' ');
        // Left-column text is right-anchored one space before the centre and right-column text is
        // left-anchored one space after it, so each pair of numbers faces across the middle.
        int right = playWidth / 2 + font.charWidth(' ');
	int y = font.getHeight();
        String heading = new StringBuffer()
            .append(decode(""))
            .append(leadingPlayer > 0 ? decode("") : decode(""))
            .append("")
            .toString();
        drawOutlinedText(heading, playWidth / 2, y, g);

        // Draw match results: winner first
        int first = (leadingPlayer > 0) ? 0 : 1;
        int second = 1 - first;
        String[] winners = { decode(""), decode("")};
	y += font.getHeight();
        g.setFont(font);
        g.setColor(lineColor);
        g.drawString(winners[first], left, y, Graphics.BASELINE|Graphics.RIGHT);
        g.drawString(winners[second], right, y, Graphics.BASELINE|Graphics.LEFT);
	for (int i = 0; i < setScores.length; i++) {
            y += font.getHeight();
            g.drawString(String.valueOf(setScores[i][first]), left, y,
                         Graphics.BASELINE|Graphics.RIGHT);
            g.drawString(String.valueOf(setScores[i][second]), right, y,
                         Graphics.BASELINE|Graphics.LEFT);
        }
    }
        
    /**
     * Draws the text at all nine offsets from -1 to 1 in white, which makes a 1 px halo, then
     * draws it once in red at the exact position.
     */
    private void drawOutlinedText(String text, int x, int y, Graphics g) {
        g.setColor(0xFFFFFF); // YYY depends on white background
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                g.drawString(text, x + i, y + j,
                             Graphics.BASELINE|Graphics.HCENTER);
            }
        }
        g.setColor(0xFF0000);
        g.drawString(text, x, y, Graphics.BASELINE|Graphics.HCENTER);
    }

    /**
     * A zero advantage returns the given label unchanged; otherwise the sign picks one of two
     * labels, and includePlayer picks between the two forms of each.
     */
    private String pointLabel(Scoreboard board, String label, boolean includePlayer) {
        int advantage = board.getAdvantage();
        if (advantage != 0) {
            if (advantage > 0) {
                label = includePlayer ? (decode("")) : (decode(""));
            } else {
                label = includePlayer ? (decode("")) : (decode(""));
            }
        }
        return label;
    }

    /**
     * In horizontal mode, 5/FIRE/2/UP smashes and 4/6 or LEFT/RIGHT move; in vertical mode,
     * 5/FIRE/4/LEFT smashes and 8/2 or DOWN/UP move.
     */
    public void keyPressed(int code) {
        if (inputLocked) {
            return;
        }
        int action = getGameAction(code);
        if (horizontal) {
            if (code == KEY_NUM5 || action == FIRE
                || code == KEY_NUM2 || action == UP) {
                game.armSmash();
                // The smash is armed in every case, but it ends the score pause only while the
                // banner is up and the left side serves; that lets the run loop's wait break
                // early.
                if (!showingScore)
                    return;
                else if (!game.getScore().isServerLeft())
                    return;
                showingScore = false;
            } else if (code == KEY_NUM4 || action == LEFT) {
                game.retreat();
            } else if (code == KEY_NUM6 || action == RIGHT) {
                game.advance();
            }
        } else {
            if (code == KEY_NUM5 || action == FIRE
                || code == KEY_NUM4 || action == LEFT) {
                game.armSmash();
                if (!showingScore)
                    return;
                else if (!game.getScore().isServerLeft())
                    return;
                showingScore = false;
            } else if (code == KEY_NUM8 || action == DOWN) {
                game.retreat();
            } else if (code == KEY_NUM2 || action == UP) {
                game.advance();
            }
        }
    }

    /**
     * Only movement keys stop the paddle, so releasing a smash key leaves movement alone. The key
     * code is checked before the game action, and the early return makes sure stopMoving is called
     * once.
     */
    public void keyReleased(int code) {
        int action = getGameAction(code);
        if (horizontal) {
            switch (code) {
            case KEY_NUM4:
            case KEY_NUM6:
                game.stopMoving();
		return;
            }
            switch (action) {
            case LEFT:
            case RIGHT:
                game.stopMoving();
		return;
            }
        } else {
            switch (code) {
            case KEY_NUM2:
            case KEY_NUM8:
                game.stopMoving();
		return;
            }
            switch (action) {
            case UP:
            case DOWN:
                game.stopMoving();
		return;
            }
        }
    }

    public void pointerPressed(int x, int y) {
        if (inputLocked) {
            return;
        }
        // The press coordinate along the paddle's axis becomes its target.
        int pos = horizontal ? x : y;
        game.followTarget(pos);
    }

    public void pointerDragged(int x, int y) {
        if (inputLocked) {
            return;
        }
        int pos = horizontal ? x : y;
        game.followTarget(pos);
    }

    public void pointerReleased(int x, int y) {
        // Don't check inputLocked
        game.stopMoving();
    }

    /**
     * Each pass either idles while paused, or shows the score before the next point and then steps
     * the ball. When stepBall reports that a point is over, the result banner is drawn and held
     * for 2 s. When the match ends, running is cleared so the loop exits on its next check; an
     * interrupt also ends the thread.
     */
    public void run() {
        try {
            Scoreboard board = game.getScore();
            boolean inPlay = false;
            while (true) {
                if (!running) {
                    return;
                }
                if (inputLocked) {
                    Thread.sleep(FRAME_DELAY);
                    continue;
                }
                if (!inPlay && running) {
                    showingScore = true;
                    repaint();
                    serviceRepaints();
                    // The wait is counted in frames: 3000/25 = 120 frames when the left side
                    // serves, else 1000/25 = 40. predictLanding runs on each frame of the wait.
                    int scoreTime = board.isServerLeft() ? 3000 : 1000;
                    for (int i = 0; i < scoreTime/FRAME_DELAY; i++) {
                        game.predictLanding();
                        if (!showingScore && board.isServerLeft()) {
                            break;
                        }
                        repaint();
                        serviceRepaints();
                        Thread.sleep(FRAME_DELAY);
                    }
                    showingScore = false;
                    repaint();
                    // The first step is taken right after the pause, so inPlay reflects the new
                    // point.
                    inPlay = game.stepBall();
                } else {
                    repaint();
                    inPlay = game.stepBall();
                }
                if (!inPlay) {
                    drawBanner(board);
                    repaint();
                    serviceRepaints();
                    Thread.sleep(2000);
                }
                repaint();
                serviceRepaints();
                Thread.sleep(FRAME_DELAY);
                if (board.isMatchOver()) {
                    running = false;
                    repaint();
                    serviceRepaints();
                }
            }  
        } catch (InterruptedException e) {
        }
    }

    /**
     * Each call starts a fresh thread on this canvas; stop only clears the flag, so the thread
     * ends at its next check, after any sleep in progress.
     */
    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * Also halts the run loop, which only sleeps while this is set.
     */
    public void setPaused(boolean locked) {
        inputLocked = locked;
    }

    /**
     * The banner background is restored from the court each time, to erase the previous message
     * before the new one is written. Without a message from the Scoreboard, the text is built like
     * drawScore but with includePlayer set, then drawn with the same white halo and red face as
     * drawOutlinedText, top-anchored 2 px down.
     */
    private void drawBanner(Scoreboard board) {
        Graphics popg = scoreBanner.getGraphics();
        popg.drawImage(court, -3, 
                              (scoreBanner.getHeight() 
                               - court.getHeight()) / 2,
                       Graphics.TOP|Graphics.LEFT);
        popg.setFont(font);

        String msg = board.getMessage();

        if (msg == null) {
            if (board.isDeuce()) {
                msg = pointLabel(board, decode(""), true);
            } else if (board.isTieBreak()) {
                msg = pointLabel(board, decode(""), true);
            } else if (board.isServerLeft()) {
                msg = board.getScoreLabel(true) 
                    + '-'
                    + board.getScoreLabel(false);
            } else {
                msg = board.getScoreLabel(false) 
                    + '-'
                    + board.getScoreLabel(true);
            }
        }
        popg.setColor(0xFFFFFF);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                popg.drawString(msg, playWidth / 2 + i, 2 + j,
                                Graphics.TOP|Graphics.HCENTER);
            }
        }
        popg.setColor(0xFF0000);
        popg.drawString(msg, playWidth / 2, 2, 
                        Graphics.TOP|Graphics.HCENTER);
    }

    // Hide literal strings.
    private static String decode(String str) {
        // XORs each char with a repeating five-char key, so the ith char uses key char i % 5;
        // applying it twice gives back the input.
        char[] chars = str.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= "9Gepk".charAt(i % 5);
        }
        return new String(chars);
    }
}
