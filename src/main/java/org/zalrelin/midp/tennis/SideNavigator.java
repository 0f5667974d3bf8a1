/*
 * Wraps a Court and maps its coordinates onto the screen for a horizontal or a vertical layout. In
 * the vertical case, the court is built with width and height swapped and its X and Y are
 * exchanged on the way out. The player's paddle is on the last row or column and the opponent on
 * row or column 0. retreat and advance pick opposite Court moves by layout, and the remaining
 * methods delegate unchanged.
 */
package org.zalrelin.midp.tennis;

final class SideNavigator {

	private boolean horizontal;
	private int width;
	private int height;
	private Court court;

	/**
	 * When trialExpired is set, height stays 0 and the court always gets the swapped dimensions,
	 * whatever horizontal says. Otherwise the inner return makes the two Court constructions
	 * exclusive.
	 */
	public SideNavigator(boolean horizontal, int width, int height,
			int ballSize, int paddleSize) {
		boolean b = Tennis.trialExpired;
		this.horizontal = horizontal;
		this.width = width;
		if (!b) {
			this.height = height;
			if (horizontal) {
				court = new Court(width, height, ballSize, paddleSize);
				if (!b) return;
			}
		}
		court = new Court(height, width, ballSize, paddleSize);
	}

	public int getBallX() {
		// The vertical layout swaps axes: screen X is the court's Y plus one, so court Y 4 gives X
		// 5.
		return horizontal ? court.getBallX() : court.getBallY() + 1;
	}

	public int getBallY() {
		return horizontal ? court.getBallY() + 1 : court.getBallX();
	}

	public int getPaddleY() {
		// In the horizontal layout the paddle sits on the bottom row, height - 1, and moves along
		// X. In the vertical layout it sits in column width - 1 and moves along Y.
		return horizontal ? height - 1 : court.getPaddlePos();
	}

	public int getPaddleX() {
		return horizontal ? court.getPaddlePos() : width - 1;
	}

	public int getOpponentY() {
		return horizontal ? 0 : court.getOpponentPos();
	}

	public int getOpponentX() {
		return horizontal ? court.getOpponentPos() : 0;
	}

	public Scoreboard getScore() {
		return court.getScore();
	}

	public void retreat() {
		// In the horizontal layout retreat calls moveUp; in the vertical layout, or once
		// trialExpired is set, it calls moveDown. advance is the mirror of this.
		boolean b = Tennis.trialExpired;
		if (!b) {
			if (horizontal) {
				court.moveUp();
				if (!b) return;
			}
		}
		court.moveDown();
	}

	public void advance() {
		boolean b = Tennis.trialExpired;
		if (!b) {
			if (horizontal) {
				court.moveDown();
				if (!b) return;
			}
		}
		court.moveUp();
	}

	public void followTarget(int target) {
		court.followTarget(target);
	}

	public void stopMoving() {
		court.stopMoving();
	}

	public void armSmash() {
		court.armSmash();
	}

	public boolean stepBall() {
		return court.stepBall();
	}

	public void predictLanding() {
		court.predictLanding();
	}

}
