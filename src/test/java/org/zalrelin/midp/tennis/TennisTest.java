/*
 * Runs the Tennis MIDlet end to end inside MicroEmulator's headless emulator and drives it the way
 * a user would. Every test shares one started MIDlet and one Display, so each test begins on the
 * screen the previous one left. shown() polls the display until the expected screen appears, and
 * select() picks a menu entry by index: 0 and 1 are the two games, 2 is help and 3 is about.
 * Private state of the canvas and court is reached through get(), which CourtTest also uses.
 */
package org.zalrelin.midp.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.zalrelin.midp.common.SplashCanvas;

/**
 * The jobs of the MIDlet, each started the way a user starts it: the MIDlet
 * runs in MicroEmulator's headless emulator and its screens are driven
 * through Tennis.commandAction, as the emulator does.  The splash comes
 * first and exit last, so the tests run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TennisTest {

    /**
     * Set once in startMidlet and never reset, which is why the test order is fixed by name.
     */
    private static Tennis tennis;
    private static Display display;

    @BeforeClass
    public static void startMidlet() {
        // The MIDlet is started by class name; the cast below works only because its class is
        // loaded by the same class loader as this test.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                                    Tennis.class.getName()});
        tennis = (Tennis) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(tennis);
    }

    @Test
    public void job01SplashHandsOverToMenuByItsTimer() throws Exception {
        // The splash must appear first and then give way to the menu without any input. shown()
        // waits up to 100 × 50 ms, which is 5 seconds, so the splash timer has to fire within that
        // time.
        shown(SplashCanvas.class);
        assertEquals(4, shown(List.class).size());
    }

    @Test
    public void job02GameWithNetAcross() throws Exception {
        // Item 0 is the court with the net across: 6 moves the paddle forward and 4 moves it back
        // along x.
        playAndSteer(0, true, Canvas.KEY_NUM6, Canvas.KEY_NUM4);
    }

    @Test
    public void job03GameWithNetDownTheMiddle() throws Exception {
        playAndSteer(1, false, Canvas.KEY_NUM8, Canvas.KEY_NUM2);
    }

    @Test
    public void job05MatchEndStopsTheGame() throws Exception {
        // The loop is paused so the game thread does not step the ball while this thread pushes
        // points into the same Scoreboard.
        GameCanvas game = play(0);
        Thread thread = get(game, "thread");
        tennis.commandAction(command("pauseCommand"), game);
        Scoreboard board = ((SideNavigator) get(game, "game")).getScore();
        // At most 1000 player points are scored; a match of straight games needs far fewer, so the
        // bound only stops a runaway loop.
        for (int i = 0; i < 1000 && !board.isMatchOver(); i++) {
            board.scoreLeft();
        }
        tennis.commandAction(command("resumeCommand"), game);
        // After resuming, the loop is expected to see the finished match and end by itself within
        // 10 seconds.
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertFalse("stopped by the loop", (Boolean) get(game, "running"));
        // Painting onto an offscreen image checks that drawing a finished match does not throw.
        game.paint(Image.createImage(game.getWidth(), game.getHeight()).getGraphics());
        quit(game);
    }

    @Test
    public void job06PauseFreezesTheBallAndResumeGoesOn() throws Exception {
        GameCanvas game = play(0);
        // Pausing swaps the commands: resume replaces pause on the canvas.
        tennis.commandAction(command("pauseCommand"), game);
        Vector commands = commands(game);
        assertTrue(commands.contains(command("resumeCommand")));
        assertFalse(commands.contains(command("pauseCommand")));
        // The 200 ms sleep lets any step already under way finish before the ball position is
        // sampled.
        Thread.sleep(200);
        assertFalse(ballMoves(game, 1000));
        tennis.commandAction(command("resumeCommand"), game);
        assertTrue(commands(game).contains(command("pauseCommand")));
        assertTrue(ballMoves(game, 8000));
        quit(game);
    }

    @Test
    public void job07EndGameStopsItsThreadAndShowsMenu() throws Exception {
        GameCanvas game = play(1);
        Thread thread = get(game, "thread");
        // quit already waits for the menu; the join then gives the game thread up to 8 seconds to
        // notice the stop and end.
        quit(game);
        thread.join(8000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void job08HelpAndBack() throws Exception {
        // Item 2 opens help as a Form, and back returns to the menu.
        Form help = select(2, Form.class);
        tennis.commandAction(command("backCommand"), help);
        shown(List.class);
    }

    @Test
    public void job09AboutStaysUntilDismissed() throws Exception {
        // Item 3 is about. The Alert stays on screen, so job10 runs with it as the current screen.
        assertEquals(Alert.FOREVER, select(3, Alert.class).getTimeout());
    }

    @Test
    public void job10ExitDestroysTheMidlet() throws Exception {
        // Exit is sent to whatever screen is current. Afterwards the emulator's current MIDlet is
        // no longer this one, and it has no context left.
        tennis.commandAction(command("exitCommand"), display.getCurrent());
        assertNotSame(tennis, MIDletBridge.getCurrentMIDlet());
        assertNull(MIDletBridge.getMIDletContext(tennis));
    }

    /**
     * Plays the game of a menu item, then, on a court of the same kind that
     * is not started, checks the paddle against keys and taps as GameCanvas
     * passes them on.
     */
    private void playAndSteer(int item, boolean horizontal, int forward, int back) throws Exception {
        // The first half plays the real game: the player's paddle must be below the computer's on
        // the horizontal court and to its right on the vertical one.
        GameCanvas game = play(item);
        SideNavigator played = get(game, "game");
        assertTrue("player's paddle at the bottom or on the right", horizontal
                   ? played.getPaddleY() > played.getOpponentY()
                   : played.getPaddleX() > played.getOpponentX());
        quit(game);

        // The second canvas is never started, so no game thread moves anything. predictLanding is
        // called by hand to take the step that shifts the paddle while a key is held.
        GameCanvas canvas = new GameCanvas(display, horizontal);
        SideNavigator court = get(canvas, "game");
        int start = paddle(court, horizontal);
        canvas.keyPressed(forward);
        court.predictLanding();
        assertTrue(paddle(court, horizontal) > start);
        canvas.keyReleased(forward);
        int stopped = paddle(court, horizontal);
        court.predictLanding();
        // Once the key is released the same step leaves the paddle where it stopped.
        assertEquals(stopped, paddle(court, horizontal));
        canvas.keyPressed(back);
        court.predictLanding();
        assertTrue(paddle(court, horizontal) < stopped);
        canvas.keyReleased(back);
        // A tap at the bottom-right corner must move the paddle forward, the same way as the
        // forward key.
        canvas.pointerPressed(canvas.getWidth(), canvas.getHeight());
        int tapped = paddle(court, horizontal);
        court.predictLanding();
        assertTrue(paddle(court, horizontal) > tapped);
    }

    private static int paddle(SideNavigator court, boolean horizontal) {
        return horizontal ? court.getPaddleX() : court.getPaddleY();
    }

    private static GameCanvas play(int item) throws Exception {
        GameCanvas game = select(item, GameCanvas.class);
        // Waits up to 8 seconds for the ball to leave its first position, which proves the game
        // thread is running.
        assertTrue("the ball moves", ballMoves(game, 8000));
        return game;
    }

    private static void quit(GameCanvas game) throws Exception {
        tennis.commandAction(command("quitGameCommand"), game);
        shown(List.class);
    }

    private static boolean ballMoves(GameCanvas game, long millis) throws Exception {
        SideNavigator court = get(game, "game");
        int x = court.getBallX(), y = court.getBallY();
        // Polls every 20 ms until the deadline; any change of x or y counts as movement, including
        // a jump back to the serve position.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            if (court.getBallX() != x || court.getBallY() != y) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static <T> T select(int item, Class<T> screen) throws Exception {
        List menu = shown(List.class);
        // The list is implicit, so selection is delivered as List.SELECT_COMMAND, the same way the
        // emulator delivers it.
        menu.setSelectedIndex(item, true);
        tennis.commandAction(List.SELECT_COMMAND, menu);
        return shown(screen);
    }

    private static <T> T shown(Class<T> screen) throws Exception {
        // The check runs up to 100 times at 50 ms each. If the screen still differs after that,
        // the assert below fails and names the expected screen.
        for (int i = 0; i < 100 && !screen.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.getSimpleName() + " shown", screen.isInstance(display.getCurrent()));
        return screen.cast(display.getCurrent());
    }

    private static Command command(String name) throws Exception {
        return get(tennis, name);
    }

    private static Vector commands(Displayable screen) throws Exception {
        // getCommands is not public on Displayable, so it is opened by reflection; it returns the
        // commands currently added to the screen.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        return (Vector) method.invoke(screen);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found; a field inherited from a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
