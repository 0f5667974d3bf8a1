/*
 * Shows a full-screen splash image and then hands the display to another screen. Construction
 * makes the canvas current. When it becomes visible, it queues a DismissTask on a Timer and starts
 * a thread that flips blinkPhase and repaints every 500 ms. A key or pointer press calls dismiss,
 * which ends that loop, cancels the timer and shows the next screen. The static mode decides
 * whether the two text lines are drawn over the image or alternate with it.
 */
package org.zalrelin.midp.common;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

	private Display display;
	private Displayable next;
	private Timer timer = new Timer();
	private Image splashImage = null;
	private boolean shown = false;
	private boolean active = true;
	private int blinkPhase = 0;
	/**
	 * Image bytes, turned into splashImage by Image.createImage on a paint while splashImage is
	 * still null.
	 */
	private byte[] imageData = {};
	public static int mode;

	public SplashCanvas(Display display, Displayable screen) {
		this.display = display;
		this.next = screen;
		display.setCurrent(this);
	}

	protected void keyPressed(int keyCode) {
		dismiss();
	}

	protected void paint(Graphics g) {
		int m = mode;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The image is built lazily and kept. If creation throws, the error is printed and the
		// frame stays plain white, and the next paint tries again.
		if (splashImage == null) {
			try {
				splashImage = Image.createImage(imageData, 0, imageData.length);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				System.out.println(e);
				return;
			}
		}
		// Phase 0 draws the image. With mode 0 it stops there, so image and text alternate on each
		// blink; any other mode draws the text over the image as well.
		if (blinkPhase == 0) {
			g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
			if (m == 0) return;
		}
		g.setColor(0);
		Font font = Font.getDefaultFont();
		// The two lines are stacked: the first starts one default-font height above the vertical
		// centre and the second starts at the centre.
		g.drawString(decode(""), getWidth() / 2,
			getHeight() / 2 - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawString(decode(""), getWidth() / 2, getHeight() / 2,
			Graphics.HCENTER | Graphics.TOP);
	}

	protected void pointerPressed(int x, int y) {
		dismiss();	} 

	protected void showNotify() {
		// Each time the canvas becomes visible, a DismissTask built with this canvas is queued for
		// 2500 ms and a new blink thread starts. shown is set before start so that run sees it.
		timer.schedule(new DismissTask(this), 2500);
		shown = true;
		new Thread(this).start();
	}

	/**
	 * Cancelling the timer drops the pending DismissTask, and clearing active ends the run loop at
	 * its next check.
	 */
	void dismiss() {
		timer.cancel();
		active = false;
		display.setCurrent(next);
	}

	public void run() {
		int m = mode;
		boolean g = m != 0;

		try {
			// Toggle the blink phase every half second while the splash is shown
			while (active) {
				// Each cycle sleeps 500 ms, requests a repaint and flips blinkPhase between 0 and
				// 1. When g is false, the shown branch sets it again. The m == 0 return is reached
				// only while shown is false.
				if (g) {
					Thread.sleep(500);
					repaint();
				} else if (shown) {
					g = true;
					continue;
				} else if (m == 0) {
					return;
				}
				blinkPhase = (blinkPhase + 1) % 2;
				g = false;
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Each char is XORed with one of five keys chosen by its index mod 5; for example, index 7
	 * uses the case 2 key. XOR undoes itself, so applying decode twice gives the input back.
	 */
	private static String decode(String text) {
		char[] temp = text.toCharArray();
		int i, size = temp.length;
		for (i = 0; i < size; i++) {
			switch(i % 5) {
			case 0: temp[i] = (char) (temp[i] ^ 51); break;
			case 1: temp[i] = (char) (temp[i] ^ 120); break;
			case 2: temp[i] = (char) (temp[i] ^ 52); break;
			case 3: temp[i] = (char) (temp[i] ^ 11); break;
			case 4: temp[i] = (char) (temp[i] ^ 28); break;
			}
		}
		return new String(temp);
	}

}
