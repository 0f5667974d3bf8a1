package org.zalrelin.midp.tennis;

final class SideNavigator {

	private boolean mirrored;
	private int span;
	private int depth;
	private Court track;

	public SideNavigator(boolean mirrored, int width, int outOfBounds,
			int netColumn, int gridHeight) {
		boolean b = Tennis.trialExpired;
		this.mirrored = mirrored;
		this.span = width;
		if (!b) {
			this.depth = outOfBounds;
			if (mirrored) {
				track = new Court(width, outOfBounds, netColumn, gridHeight);
				if (!b) return;
			}
		}
		track = new Court(outOfBounds, width, netColumn, gridHeight);
	}

	public int nextStart() {
		return mirrored ? track.getBallX() : track.getBallY() + 1;
	}

	public int nextEnd() {
		return mirrored ? track.getBallY() + 1 : track.getBallX();
	}

	public int endSecond() {
		return mirrored ? depth - 1 : track.getPaddlePos();
	}

	public int endFirst() {
		return mirrored ? track.getPaddlePos() : span - 1;
	}

	public int startSecond() {
		return mirrored ? 0 : track.getOpponentPos();
	}

	public int startFirst() {
		return mirrored ? track.getOpponentPos() : 0;
	}

	public Scoreboard currentCell() {
		return track.getScore();
	}

	public void retreat() {
		boolean b = Tennis.trialExpired;
		if (!b) {
			if (mirrored) {
				track.moveUp();
				if (!b) return;
			}
		}
		track.moveDown();
	}

	public void advance() {
		boolean b = Tennis.trialExpired;
		if (!b) {
			if (mirrored) {
				track.moveDown();
				if (!b) return;
			}
		}
		track.moveUp();
	}

	public void setPosition(int i) {
		track.followTarget(i);
	}

	public void resetTrack() {
		track.stopMoving();
	}

	public void finishTrack() {
		track.armSmash();
	}

	public boolean isComplete() {
		return track.stepBall();
	}

	public void clearTrack() {
		track.predictLanding();
	}

}
