/*
 * Runs the tennis MIDlet. It shows a splash screen, then a menu from which the player starts a
 * game canvas in one of two modes, opens help or an info alert, or exits. A single commandAction
 * handles every command of the menu, help form and game, and swaps pause and resume on the running
 * game. The static trialExpired flag, set in the constructor when SplashCanvas.mode is non-zero,
 * makes startApp skip the splash and makes commandAction ignore every command.
 */
package org.zalrelin.midp.tennis;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.zalrelin.midp.common.SplashCanvas;

public final class Tennis extends MIDlet implements CommandListener {

	private GameCanvas game;
	private Form helpForm =  new Form(decode(""));
	private Command exitCommand = new Command(decode(""), Command.EXIT, 1);
	private Command pauseCommand = new Command(decode(""), Command.SCREEN, 1);
	private Command resumeCommand = new Command(decode(""), Command.SCREEN, 1);
	private Command quitGameCommand = new Command(decode(""), Command.STOP, 1);
	private Command helpCommand = new Command(decode(""), Command.HELP, 1);
	private Command backCommand = new Command(decode(""), Command.BACK, 1);
	private Command infoCommand = new Command(decode(""), Command.HELP, 2);
	private Command aboutCommand = new Command(decode(""), Command.OK, 1);
	private Display display = null;
	private List menu =
		new List(decode(""), Choice.IMPLICIT, new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode("")
		}, null);
	private final static String[] helpLines = new String[] {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};
	private static final String blank = "";
	public static boolean trialExpired;

	public Tennis() {
		boolean b = trialExpired;
		// Help lines are joined with a newline between each pair, none before the first; nothing
		// is appended once trialExpired is set.
		for(int i = 0; i < helpLines.length; i++) {
			if (!b) {
				if (i != 0) helpForm.append("\n");
				helpForm.append(helpLines[i]);
			}
		}
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
		menu.addCommand(exitCommand);
		menu.addCommand(aboutCommand);
		menu.setCommandListener(this);
		// trialExpired is set here only when it was clear and SplashCanvas.mode is non-zero. Being
		// static, it then holds for any later instance too.
		if (!b) {
			if (SplashCanvas.mode != 0) trialExpired = !b;
			else return;
		}
	}

	public void startApp() {
		boolean b = trialExpired;
		if (!b) {
			// display is null only before the first start, so the splash is built once; a later
			// startApp goes straight to the menu.
			if (display == null) {
				display = Display.getDisplay(this);
				new SplashCanvas(display, menu);
				return;
			}
		}
		display.setCurrent(menu);
	} 

	public void commandAction(Command command, Displayable screen) {
		boolean b = trialExpired;
		if (!b) {
			if (command == exitCommand) {
				destroyApp(false);
				notifyDestroyed();
				if (!b) return;
			}
			// Pause and resume replace each other on the game canvas, so only the command that
			// fits the current state is offered.
			if (command == pauseCommand) {
				game.setPaused(true);
				game.removeCommand(pauseCommand);
				game.addCommand(resumeCommand);
				if (!b) return;
			}
			if (command == resumeCommand) {
				game.removeCommand(resumeCommand);
				game.addCommand(pauseCommand);
				game.setPaused(false);
				if (!b) return;
			}
			// The game is stopped and dropped, so the next selection builds a fresh canvas.
			if (command == quitGameCommand) {
				game.stop();
				game = null;
				display.setCurrent(menu);
				if (!b) return;
			}
		}
		if (!b) {
			if (command == helpCommand) {
				display.setCurrent(helpForm);
				if (!b) return;
			}
			if (command == backCommand) {
				display.setCurrent(menu);
				if (!b) return;
			}
			// aboutCommand and the list's implicit SELECT_COMMAND both act on the selected menu
			// entry; any other unmatched command is ignored.
			if (command == aboutCommand) {
			} else {
				if (command != List.SELECT_COMMAND) return;
			}
			switch (menu.getSelectedIndex()) {
			case 0:
			case 1:
				// Entries 0 and 1 start a game, and the boolean tells GameCanvas whether entry 0
				// was chosen. start runs only after the canvas is made current.
				game = new GameCanvas(Display.getDisplay(this),
					menu.getSelectedIndex() == 0);
				game.addCommand(pauseCommand);
				game.addCommand(quitGameCommand);
				game.setCommandListener(this);
				display.setCurrent(game);
				game.start();
				if (!b) return;
			case 2:
				display.setCurrent(helpForm);
				if (!b) return;
			// case 3 is matched by value, so even though it follows default in the text, index 3
			// goes straight to the alert; any index outside 0 to 3 returns here.
			default:
				if (!b) return;
			case 3:
				Alert alert = new Alert(decode(""),
					decode(
					""),
					null, AlertType.INFO);
				// With a FOREVER timeout the alert stays until the user dismisses it, after which
				// the display returns to the screen that was current before it.
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert);
				return;
			}
		}
	} 

	public void pauseApp() {
		// Passing null to setCurrent asks the device to move the application to the background.
		Display.getDisplay(this).setCurrent(null);
	} 

	public void destroyApp(boolean unconditional) {
	} 

	/**
	 * Uses the same XOR scheme as the splash canvas's decode, with its own five keys cycled by
	 * index mod 5; for example, index 5 uses the case 0 key.
	 */
	private static String decode(String text) {
		char[] temp = text.toCharArray();
		int i, size = temp.length;
		for (i = 0; i < size; i++) {
			switch(i % 5) {
			case 0: temp[i] = (char) (temp[i] ^ 44); break;
			case 1: temp[i] = (char) (temp[i] ^ 7); break;
			case 2: temp[i] = (char) (temp[i] ^ 45); break;
			case 3: temp[i] = (char) (temp[i] ^ 21); break;
			case 4: temp[i] = (char) (temp[i] ^ 63); break;
			}
		}
		return new String(temp);
	}

}
