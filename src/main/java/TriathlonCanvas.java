/*
 * Runs the in-race screen of a four-stage triathlon game, an opening dive animation followed by
 * swim, bike and run, entirely from paint(), which switches on the stage and phase bytes every
 * frame. Phase 2 shows a stage's intro and then sets phase 0. Phase 0 moves the racers, scrolls
 * the scenery, draws the HUD and tests the finish line. A finish hit ranks the player, adds the
 * stage score and sets phase 1, the scorecard. The key handlers only change fields that the next
 * paint reads, and key 5 on the scorecard swaps in the next stage's images and zeroes per-stage
 * state through resetState(). Control goes back to game.menuCanvas by setting the static
 * IronMaxTriathlon_N40.screen code and making the menu canvas current.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas; all animation and game logic run inside paint, so they advance only as often
 * as the canvas is repainted, for example through refresh().
 */
final class TriathlonCanvas extends FullCanvas {

	/**
	 * Owner object that supplies the screen size, the display, the menu canvas, the shared tick
	 * counter and gameCanvas.
	 */
	IronMaxTriathlon_N40 game;

	/**
	 * Current stage: 0 is the dive-in animation, 1 swim, 2 bike, 3 run. Both paint and keyPressed
	 * branch on it.
	 */
	byte stage;

	/**
	 * Current phase within the stage: 0 racing, 1 scorecard, 2 pre-stage screen (dive animation or
	 * scrolling instructions).
	 */
	byte phase;

	int canvasWidth;

	int canvasHeight;

	/**
	 * Guards loadImages and unloadImages so each acts once per cycle; it becomes true even when an
	 * image failed to load.
	 */
	boolean imagesLoaded;

	/**
	 * Frames painted while unpaused, zeroed by resetState; the modulo tests on it pace animations
	 * and random decisions.
	 */
	int frameTick;

	int totalScore;

	/**
	 * Counts racing frames in the current stage; addTotalScore adds it to totalScore when the
	 * finish is reached.
	 */
	int stageScore;

	/**
	 * Runs 0..1000 and wraps to 0; each value divisible by ten bumps game.tick.tickCount.
	 */
	int frameCounter;

	/**
	 * Race clock advanced once per racing frame, so one "second" here is one painted frame; 60
	 * roll over to the next unit.
	 */
	int hours, minutes, seconds;

	boolean paused;

	Random random = new Random();

	boolean hitFlag;

	Image backgroundImage;

	Image backgroundImage2;

	Image panelImage;

	Image finalLineImage;

	Image finishLineImage;

	Image arrowImage;

	Image mapImage;

	Image markerImage;

	Image waveImage;

	Image wave2Image;

	Image boatImage;

	/**
	 * Racer frames of the loaded stage: 7 for the dive, 5 swim, 4 bike, 8 run; frameIndex must
	 * stay below the current length.
	 */
	Image[] racerImages;

	/**
	 * Indexed directly by digit value 0..9 when drawSequence shows the bike sequence.
	 */
	Image[] digitImages;

	Image[] birdImages;

	Image[] bowImages;

	/**
	 * Dive animation frame (0..6) for each of the four lanes; it picks both the image and the y
	 * from frameOffsets.
	 */
	int[] startFrames = { 0, 0, 0, 0 };

	/**
	 * Fixed x of the four swim lanes; index 0 is always the player in every per-racer array.
	 */
	int[] laneX = { 16, 48, 80, 112 };

	/**
	 * Y position used for each dive frame, one entry per racerImages frame of the dive stage.
	 */
	int[] frameOffsets = { 100, 90, 80, 70, 70, 70, 76 };

	/**
	 * Swim racer y positions; a smaller y is further up the screen and therefore further ahead.
	 * resetState restores 110.
	 */
	int[] laneY = { 110, 110, 110, 110 };

	int[] lapTicks = { 0, 0, 0, 0 };

	/**
	 * Per-opponent behaviour code: 0..2 during the swim, 1..6 during the bike (the movement table
	 * in paint maps each code to a step).
	 */
	int[] laneState = { 0, 0, 0, 0 };

	int[] laneTicks = { 0, 0, 0, 0 };

	/**
	 * One animation frame shared by every racer; paint wraps it at 4 (swim), 3 (bike) or 7 (run),
	 * one below each stage's image count.
	 */
	int frameIndex;

	/**
	 * Vertical scroll of the swim background, 0..96 before it wraps back to 0.
	 */
	int scrollY;

	/**
	 * Horizontal scroll of the bike and run backgrounds, wrapped at 120 (bike) and 112 (run).
	 */
	int scrollX;

	/**
	 * Speed level 0..100 whose source differs by stage: alternating 4/6 presses in the swim, ten
	 * times a sequence length in the bike, and 4/6 steps of 10 in the run.
	 */
	int energy;

	/**
	 * Average run energy over the last three samples, recomputed every 30 frames.
	 */
	int pace;

	/**
	 * Key held now during the swim (4, 6 or 0); keyReleased clears it and records the released key
	 * in keyPrevious.
	 */
	int keyCurrent;

	int keyPrevious;

	/**
	 * 1 right after an energy gain, so that the next drain takes 4 instead of 8 and then returns
	 * to 0.
	 */
	int drainPhase;

	int drainCounter;

	/**
	 * Progress in the current stage; the swim stops scrolling at 1620, and the bike and run finish
	 * lines reach x 110 at distances 2000 and 2350.
	 */
	int distance;

	/**
	 * Finishing place 1..4 set by the check*Result methods and shown on the scorecard.
	 */
	int stagePosition;

	int[] bikeIndexes = { 0, 1, 2, 3 };

	int[] bikeIndexesCopy = { 0, 1, 2, 3 };

	/**
	 * Bike x positions; a larger x is further ahead, and the player stops advancing on screen at
	 * 66.
	 */
	int[] bikeX = { 0, 0, 0, 0 };

	/**
	 * Per-opponent offset: -3..2 re-rolled during the bike, and fixed at 5..9 by loadRunStage
	 * where checkRunResult adds it to runner positions.
	 */
	int[] bikeJitter = { 0, 0, 0, 0 };

	/**
	 * Fixed rows of the four bikes, player lowest at 78.
	 */
	int[] bikeY = { 78, 61, 44, 27 };

	/**
	 * The ten digits the player must type in order during the bike stage, refilled by
	 * resetSequence.
	 */
	int[] sequence = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Digits typed correctly so far (0..10); it is also the index of the next expected digit.
	 */
	int sequenceLength;

	/**
	 * Frames since the last correct digit; drawSequence starts a new round when it hits a multiple
	 * of 30 - 2 * sequenceLength.
	 */
	int inputTimer;

	/**
	 * Length reached in the previous round; it keeps bike speed up until the current round beats
	 * it.
	 */
	int prevSequenceLength;

	int roundCount;

	int[] runnerX = { 0, 0, 0, 0 };

	int[] runnerY = { 76, 72, 66, 62 };

	/**
	 * Exhaustion meter for the run, raised by addPaceEnergy; at 100 the race ends through
	 * finishRace.
	 */
	int sprintEnergy;

	/**
	 * Sum of run energy samples taken every 10 frames; it is averaged into pace every 30.
	 */
	int paceSum;

	int markerX, markerY;

	/**
	 * Map progress over the whole race: 0..6 in the swim, 6..12 in the bike, 12..18 in the run.
	 * Each value selects markerX.
	 */
	int segment;

	int birdX, birdY;

	int birdState, birdTimer, birdFrame;

	int waveY;

	int boatOffset, boatFrame, boatState, boatCounter;

	/**
	 * Top of the scrolling instruction text; it falls from 128 to 40, two pixels per frame.
	 */
	int textY = 128;

	/**
	 * Frames counted after the instruction text stops; every 20th ends the intro.
	 */
	int textTimer;

	/**
	 * Keeps the owner and copies its screen size, which the full-screen fills and centred drawing
	 * use.
	 */
	public TriathlonCanvas(IronMaxTriathlon_N40 game) {
		this.game = game;
		this.canvasWidth = game.width;
		this.canvasHeight = game.height;
	}

	/**
	 * Loads the image set of the current stage plus the HUD images shared by all stages;
	 * showNotify calls it whenever the canvas becomes visible.
	 */
	public final void loadImages() {
		if (!imagesLoaded) {
			// Menu images are released first so that both image sets are not held in memory at
			// once.
			game.menuCanvas.releaseImages();
			try {
				switch (stage) {
				case 0:
					backgroundImage = Image.createImage("/bg0.png");
					racerImages = new Image[7];
					racerImages[0] = Image.createImage("/man1.png");
					racerImages[1] = Image.createImage("/man2.png");
					racerImages[2] = Image.createImage("/man3.png");
					racerImages[3] = Image.createImage("/man4.png");
					racerImages[4] = Image.createImage("/man5.png");
					racerImages[5] = Image.createImage("/man6.png");
					racerImages[6] = Image.createImage("/man7.png");
					break;
				case 1:
					backgroundImage = Image.createImage("/bg10.png");
					racerImages = new Image[5];
					racerImages[0] = Image.createImage("/m10.png");
					racerImages[1] = Image.createImage("/m11.png");
					racerImages[2] = Image.createImage("/m12.png");
					racerImages[3] = Image.createImage("/m13.png");
					racerImages[4] = Image.createImage("/m14.png");
					finalLineImage = Image.createImage("/final1.png");
					finishLineImage = Image.createImage("/fline1.png");
					waveImage = Image.createImage("/wave.png");
					birdImages = new Image[2];
					birdImages[0] = Image.createImage("/bird1.png");
					boatImage = Image.createImage("/boat.png");
					bowImages = new Image[2];
					bowImages[0] = Image.createImage("/bw1.png");
					bowImages[1] = Image.createImage("/bw2.png");
					break;
				case 2:
					backgroundImage = Image.createImage("/bg2.png");
					racerImages = new Image[4];
					racerImages[0] = Image.createImage("/m20.png");
					racerImages[1] = Image.createImage("/m21.png");
					racerImages[2] = Image.createImage("/m22.png");
					racerImages[3] = Image.createImage("/m23.png");
					finishLineImage = Image.createImage("/fline2.png");
					digitImages = new Image[10];
					digitImages[0] = Image.createImage("/0.png");
					digitImages[1] = Image.createImage("/1.png");
					digitImages[2] = Image.createImage("/2.png");
					digitImages[3] = Image.createImage("/3.png");
					digitImages[4] = Image.createImage("/4.png");
					digitImages[5] = Image.createImage("/5.png");
					digitImages[6] = Image.createImage("/6.png");
					digitImages[7] = Image.createImage("/7.png");
					digitImages[8] = Image.createImage("/8.png");
					digitImages[9] = Image.createImage("/9.png");
					break;
				case 3:
					backgroundImage = Image.createImage("/bg31.png");
					backgroundImage2 = Image.createImage("/bg32.png");
					racerImages = new Image[8];
					racerImages[0] = Image.createImage("/m30.png");
					racerImages[1] = Image.createImage("/m31.png");
					racerImages[2] = Image.createImage("/m32.png");
					racerImages[3] = Image.createImage("/m33.png");
					racerImages[4] = Image.createImage("/m34.png");
					racerImages[5] = Image.createImage("/m35.png");
					racerImages[6] = Image.createImage("/m36.png");
					racerImages[7] = Image.createImage("/m37.png");
					finishLineImage = Image.createImage("/fline2.png");
					waveImage = Image.createImage("/wave31.png");
					wave2Image = Image.createImage("/wave32.png");
					birdImages = new Image[2];
					birdImages[0] = Image.createImage("/bird31.png");
					birdImages[1] = Image.createImage("/bird32.png");
					break;
				}
				// Panel, arrow, map and marker are needed by every stage, so they load after the
				// stage-specific switch.
				panelImage = Image.createImage("/panel.png");
				arrowImage = Image.createImage("/ard.png");
				mapImage = Image.createImage("/map.png");
				markerImage = Image.createImage("/rd.png");
			} catch (Exception e) {
				System.out.println("Error in image loading" + e);
			}
			imagesLoaded = true;
		}
	}

	/**
	 * Drops every stage and HUD image reference and requests garbage collection so the memory can
	 * be reclaimed while the canvas is hidden.
	 */
	public final void unloadImages() {
		if (imagesLoaded) {
			try {
				arrowImage = null;
				panelImage = null;
				backgroundImage = null;
				backgroundImage2 = null;
				racerImages = null;
				finalLineImage = null;
				finishLineImage = null;
				digitImages = null;
				mapImage = null;
				markerImage = null;
				waveImage = null;
				wave2Image = null;
				boatImage = null;
				bowImages = null;
				System.gc();
				imagesLoaded = false;
			} catch (Exception e) {
				System.out.println("Error in image loading" + e);
			}
		}
	}

	/**
	 * Reloads images each time the canvas is shown; loadImages skips the work if they are still
	 * loaded.
	 */
	public final void showNotify() {
		loadImages();
	}

	/**
	 * Box test between img1 drawn at (x1,y1) and img2 at (x2,y2), using the image sizes and
	 * inclusive edges. Each clause pairs a horizontal arrangement (box one straddling box two's
	 * left edge, lying inside it, straddling its right edge, or spanning it) with a vertical one.
	 * Example: two 10x10 boxes at (0,0) and (10,0) touch, and the first clause holds (0<=10,
	 * 10>=10, 10<=20; 0<=0, 10>=0, 10<=10), so the result is true.
	 */
	private static boolean overlaps(Image img1, Image img2, int x1, int y1,
			int x2, int y2) {
		int width1 = img1.getWidth();
		int height1 = img1.getHeight();
		int width2 = img2.getWidth();
		int height2 = img2.getHeight();
		return (x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 <= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2 + width2
				&& y1 >= y2 && y1 <= y2 + height2 && y1 + height1 >= y2
				+ height2 || x1 >= x2 && x1 <= x2 + width2
				&& x1 + width1 <= x2 + width2 && y1 >= y2
				&& y1 <= y2 + height2 && y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 > x2 && x1 < x2 + width2 && x1 + width1 < x2 + width2
				&& y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2 && y1
				+ height1 >= y2 + height2);
	}

	/**
	 * Same clause set as overlaps, but box two counts as five times img2's width, widening the
	 * finish-line target; a 4-pixel-wide line image gives a 20-pixel band.
	 */
	private static boolean overlapsScaled(Image img1, Image img2, int x1,
			int y1, int x2, int y2) {
		int width1 = img1.getWidth();
		int height1 = img1.getHeight();
		// Only the width is scaled; the height stays the image height.
		int width2 = img2.getWidth() * 5;
		int height2 = img2.getHeight();
		return (x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 <= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2 + width2
				&& y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2 + width2
				&& y1 >= y2 && y1 <= y2 + height2 && y1 + height1 >= y2
				+ height2 || x1 >= x2 && x1 <= x2 + width2
				&& x1 + width1 <= x2 + width2 && y1 >= y2
				&& y1 <= y2 + height2 && y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 > x2 && x1 < x2 + width2 && x1 + width1 < x2 + width2
				&& y1 >= y2 && y1 <= y2 + height2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 <= y2 + height2
				|| x1 <= x2 && x1 + width1 >= x2 && x1 + width1 <= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2
				&& y1 + height1 >= y2 + height2
				|| x1 >= x2 && x1 <= x2 + width2 && x1 + width1 >= x2
				+ width2 && y1 <= y2 && y1 + height1 >= y2 && y1
				+ height1 >= y2 + height2);
	}

	/**
	 * Paints one frame and also advances the game: counters, the clock, movement, input effects,
	 * finish tests and phase changes all happen here, so the game runs at the repaint rate. When
	 * paused it only draws a banner, and no state moves.
	 */
	public final void paint(Graphics g) {
		if (!paused) {
			// Sequence 0, 1, ..., 1000, 0; every multiple of ten below feeds the shared tick
			// counter.
			frameCounter = frameCounter >= 1000 ? 0 : frameCounter + 1;
			if (frameCounter % 10 == 0) {
				game.tick.tickCount++;
			}
			g.setColor(0, 0, 0);
			// Clears a fixed 250x250 area before the stage draws its scenery.
			g.fillRect(0, 0, 250, 250);
			frameTick++;
			// Converts map progress to the marker's x on the mini-map; a segment outside 0..18
			// keeps the previous x.
			switch (segment) {
			case 0:
				markerX = 9;
				break;
			case 1:
				markerX = 15;
				break;
			case 2:
				markerX = 21;
				break;
			case 3:
				markerX = 27;
				break;
			case 4:
				markerX = 33;
				break;
			case 5:
				markerX = 40;
				break;
			case 6:
				markerX = 46;
				break;
			case 7:
				markerX = 52;
				break;
			case 8:
				markerX = 58;
				break;
			case 9:
				markerX = 65;
				break;
			case 10:
				markerX = 72;
				break;
			case 11:
				markerX = 78;
				break;
			case 12:
				markerX = 75;
				break;
			case 13:
				markerX = 81;
				break;
			case 14:
				markerX = 87;
				break;
			case 15:
				markerX = 93;
				break;
			case 16:
				markerX = 99;
				break;
			case 17:
				markerX = 105;
				break;
			case 18:
				markerX = 111;
				break;
			}
			markerY = 2;
			switch (phase) {
			case 0:
				// Racing counters advance only in phase 0, so time spent on the intro and the
				// scorecard is not scored.
				stageScore++;
				if (++seconds == 60) {
					seconds = 0;
					minutes++;
				}
				if (minutes == 60) {
					minutes = 0;
					hours++;
				}
				switch (stage) {
				// Swim: the background scrolls downward, the racers sit in four lanes, and the
				// player's speed comes from energy.
				case 1:
					// Two copies 106 pixels apart tile the water so that scrollY can wrap at 96
					// without a gap.
					g.drawImage(backgroundImage, game.width / 2, 20 + scrollY,
							17);
					g.drawImage(backgroundImage, game.width / 2, 20 + scrollY
							- 106, 17);
					// The wave layer moves at twice scrollY, which makes it appear to pass faster
					// than the water.
					g.drawImage(waveImage, game.width / 2, 20 + scrollY * 2
							- 106, 17);
					// Bow spray alternates between its two frames every frame and is drawn under
					// the boat at the same offset.
					boatFrame = boatFrame >= 1 ? 0 : boatFrame + 1;
					g.drawImage(bowImages[boatFrame], game.width / 2
							+ boatOffset, laneY[0] - 115, 17);
					g.drawImage(boatImage, game.width / 2 + boatOffset, laneY[0]
							- 115, 17);
					// Boat drifts: in state 0 it waits, and every 30th frame it picks 0..2. States
					// 1 and 2 step it one pixel left or right, up to 10 steps, and bounce at
					// centre x 42 or 85.
					switch (boatState) {
					case 0:
						if (frameTick % 30 == 0) {
							boatState = Math.abs(random.nextInt() % 3);
							boatCounter = 0;
						}
						break;
					case 1:
						if (game.width / 2 + boatOffset > 42)
							if (boatCounter < 10) {
								boatOffset--;
								boatCounter++;
							} else {
								boatState = 0;
							}
						else
							boatState = 2;
						break;
					case 2:
						if (game.width / 2 + boatOffset < 85)
							if (boatCounter < 10) {
								boatOffset++;
								boatCounter++;
							} else {
								boatState = 0;
							}
						else
							boatState = 1;
						break;
					default:
						break;
					}
					// Map segment climbs one step per threshold (280, 560, 740, 1020, 1300, 1580).
					// Each test also requires the previous segment, so the marker never skips
					// ahead or moves back.
					if (distance >= 280 && distance < 560) {
						if (segment == 0) {
							segment = 1;
						}
					} else if (distance >= 560 && distance < 740) {
						if (segment == 1) {
							segment = 2;
						}
					} else if (distance >= 740 && distance < 1020) {
						if (segment == 2) {
							segment = 3;
						}
					} else if (distance >= 1020 && distance < 1300) {
						if (segment == 3) {
							segment = 4;
						}
					} else if (distance >= 1300 && distance < 1580) {
						if (segment == 4) {
							segment = 5;
						}
					} else if (distance >= 1580 && segment == 5) {
						segment = 6;
					}
					// Before 1620 the scenery scrolls and the player stays put; from then on the
					// scenery stops and the racers move up toward the finish.
					if (distance < 1620) {
						if (scrollY < 96) {
							// Speed bands: energy 0..30 moves 2 per frame and animates every 4th
							// frame, 31..80 moves 4 (every 3rd), 81..100 moves 6 (every 2nd). With
							// energy 40, distance grows by 4 each frame.
							if (energy >= 0 && energy <= 30) {
								scrollY += 2;
								distance += 2;
								if (frameTick % 4 == 0) {
									frameIndex = frameIndex >= 4 ? 0
											: frameIndex + 1;
								}
							} else if (energy > 30 && energy <= 80) {
								scrollY += 4;
								distance += 4;
								if (frameTick % 3 == 0) {
									frameIndex = frameIndex >= 4 ? 0
											: frameIndex + 1;
								}
							} else if (energy > 80 && energy <= 100) {
								scrollY += 6;
								distance += 6;
								if (frameTick % 2 == 0) {
									frameIndex = frameIndex >= 4 ? 0
											: frameIndex + 1;
								}
							}
						} else {
							// Wrapping scrollY costs one frame without any distance gain.
							scrollY = 0;
						}
						// Opponents (lanes 1..3) drift relative to the scrolling player: state 1
						// moves up to y 65 (ahead), state 2 moves back down to y 128.
						for (int i = 1; i < laneY.length; i++) {
							switch (laneState[i]) {
							case 0:
								if (frameTick % 20 == 0) {
									// Math.abs of nextInt() % 3 gives 0..2, because the remainder
									// lies between -2 and 2.
									laneState[i] = Math.abs(random.nextInt() % 3);
									// A player at 84 or more forces opponents to fall back.
									if (energy >= 84) {
										laneState[i] = 2;
									}
									// With any energy the random pick stands; only a player at
									// energy 0 forces the opponent forward into state 1.
									if (energy > 0) {
										continue;
									}
									laneState[i] = 1;
								}
								break;
							case 1:
								if (frameTick % 4 == 0) {
									// laneTicks cycles 0..4 for opponents in state 1.
									laneTicks[i] = laneTicks[i] >= 4 ? 0
											: laneTicks[i] + 1;
								}
								if (laneY[i] > 65) {
									laneY[i] -= 2;
								}
								if (frameTick % 10 == 0) {
									laneState[i] = Math.abs(random.nextInt() % 3);
								}
								break;
							case 2:
								if (laneY[i] < 128) {
									laneY[i] += 2;
								}
								if (frameTick % 10 == 0) {
									laneState[i] = Math.abs(random.nextInt() % 3);
								}
								break;
							default:
								break;
							}
						}

					} else {
						// Final stretch: the player's y now drops (moves up) by the same 2/4/6
						// bands, and frames animate at the same rates as while scrolling.
						if (energy >= 0 && energy <= 30) {
							laneY[0] -= 2;
							if (frameTick % 4 == 0) {
								frameIndex = frameIndex >= 4 ? 0
										: frameIndex + 1;
							}
						} else if (energy > 30 && energy <= 80) {
							laneY[0] -= 4;
							if (frameTick % 3 == 0) {
								frameIndex = frameIndex >= 4 ? 0
										: frameIndex + 1;
							}
						} else if (energy > 80 && energy <= 100) {
							laneY[0] -= 6;
							if (frameTick % 2 == 0) {
								frameIndex = frameIndex >= 4 ? 0
										: frameIndex + 1;
							}
						}
						// Every lane, player included, is tested against the finish line at fixed
						// (0, 45) using the second swimmer frame's size; the first hit while phase
						// is 0 ranks the race.
						for (int i = 0; i < laneY.length; i++) {
							hitFlag = overlaps(racerImages[1], finishLineImage,
									laneX[i], laneY[i], 0, 45);
							// checkSwimResult may set phase 1, and the phase test then keeps later
							// lanes in this loop from ranking again.
							if (hitFlag && phase == 0) {
								checkSwimResult();
							}
						}

						// Opponents now move up the screen on their own, at a speed that depends
						// on the player's energy.
						for (int i = 1; i < laneY.length; i++) {
							switch (laneState[i]) {
							case 0:
								// State 0 always advances 4 per frame; every 20th frame it
								// re-rolls. Energy 84+ forces state 2, energy above 40 keeps the
								// roll, and otherwise state 1 is forced.
								laneY[i] -= 4;
								if (frameTick % 20 == 0) {
									laneState[i] = Math.abs(random.nextInt() % 3);
									if (energy >= 84) {
										laneState[i] = 2;
									}
									if (energy > 40) {
										continue;
									}
									laneState[i] = 1;
								}
								break;
							case 1:
								// Energy 84+ switches the opponent to state 0 for later frames,
								// but this frame still uses the state 1 step of 6.
								if (energy >= 84) {
									laneState[i] = 0;
								}
								if (laneY[i] > 0) {
									laneY[i] -= 6;
								}
								if (frameTick % 10 == 0) {
									laneState[i] = Math.abs(random.nextInt() % 3);
								}
								break;
							case 2:
								// A player at 40 or less sends a state 2 opponent (step 2) to the
								// faster state 1.
								if (energy <= 40) {
									laneState[i] = 1;
								}
								if (laneY[i] > 0) {
									laneY[i] -= 2;
								}
								if (frameTick % 10 == 0) {
									laneState[i] = Math.abs(random.nextInt() % 3);
								}
								break;
							default:
								break;
							}
						}
					}
					// Both lines sit at distance - 1620 below their base y, so they appear as soon
					// as the final stretch starts.
					g.drawImage(finalLineImage, game.width / 2,
							10 + distance - 1620, 17);
					g.drawImage(finishLineImage, game.width / 2,
							45 + distance - 1620, 17);
					// Anchor 3 centres each swimmer on its lane point; all four share the same
					// animation frame.
					g.drawImage(racerImages[frameIndex], laneX[0], laneY[0],
							3);
					g.drawImage(racerImages[frameIndex], laneX[1], laneY[1],
							3);
					g.drawImage(racerImages[frameIndex], laneX[2], laneY[2],
							3);
					g.drawImage(racerImages[frameIndex], laneX[3], laneY[3],
							3);
					// Arrow above the player, anchored at its bottom centre 30 pixels over the
					// swimmer's centre.
					g.drawImage(arrowImage, laneX[0], laneY[0] - 30, 33);
					// Bird: it waits for 80 timer counts, then crosses diagonally 8 pixels per
					// frame. From (-33,119) it takes 21 frames to reach x >= 128 with y <= 20, and
					// then it resets.
					switch (birdState) {
					case 0:
						birdTimer++;
						if (birdTimer % 80 == 0) {
							birdState = 1;
						}
						break;
					case 1:
						g.drawImage(birdImages[0], birdX, birdY, 20);
						birdX += 8;
						birdY -= 8;
						if (birdX >= 128 && birdY <= 20) {
							birdTimer = 0;
							birdX = -33;
							birdY = 119;
							birdState = 0;
						}
						break;
					default:
						break;
					}
					// HUD is drawn last so it stays above the scenery and the racers.
					g.drawImage(panelImage, game.width / 2, 0, 17);
					g.drawImage(mapImage, 13, 2, 20);
					g.drawImage(markerImage, markerX, markerY, 20);
					// Energy rises by 4 only while one key is held right after the other one was
					// released (4 then 6, or 6 then 4). Repeating the same key gains nothing.
					// While the alternate key stays held, each frame adds 4 and restarts the drain
					// count.
					switch (keyCurrent) {
					case 4:
						if (keyPrevious == 6) {
							if (energy < 100) {
								energy += 4;
								drainPhase = 1;
								drainCounter = 0;
							}
						}
						break;

					case 6:
						if (keyPrevious == 4) {
							if (energy < 100) {
								energy += 4;
								drainPhase = 1;
								drainCounter = 0;
							}
						}
						break;

					default:
						break;
					}
					// Without fresh input, energy falls by 8 every second frame. Right after a
					// gain, the first drain is only 4 and then returns to the normal rate.
					switch (drainPhase) {
					case 0:
						drainCounter++;
						if (drainCounter % 2 == 0) {
							if (energy > 0) {
								energy -= 8;
							}
						}
						break;
					case 1:
						drainCounter++;
						if (drainCounter % 2 == 0) {
							if (energy > 0) {
								energy -= 4;
								drainPhase = 0;
								drainCounter = 0;
							}
						}
						break;
					default:
						break;
					}
					// Gains of 4 and drains of 8 or 4 starting from 0 keep swim energy a multiple
					// of 4, and this clamp keeps it at 0 or above.
					if (energy < 0) {
						energy = 0;
					}
					drawClock(g);
					g.setColor(255, 255, 255);
					// The bar is 50 pixels wide and the red fill is energy / 2, so energy 100
					// fills it.
					g.fillRect(5, 2 + 8, 50, 4);
					g.setColor(255, 0, 0);
					g.fillRect(5, 2 + 8, energy / 2, 4);
					g.setColor(0, 0, 0);
					g.drawRect(5, 2 + 8, 50, 4);
					break;

				case 2:
					// bg , board and animation
					g.drawImage(backgroundImage, game.width / 2 - scrollX, 20,
							17);
					g.drawImage(backgroundImage, game.width / 2 - scrollX
							+ 128, 20, 17);
					if (scrollX >= 120) {
						scrollX = 0;
					}

					// Map segment steps 6 to 12 every 333 units of distance, one step per frame,
					// each step needing the previous segment.
					if (distance >= 333 && distance < 666) {
						if (segment == 6) {
							segment = 7;
						}
					} else if (distance >= 666 && distance < 999) {
						if (segment == 7) {
							segment = 8;
						}
					} else if (distance >= 999 && distance < 1332) {
						if (segment == 8) {
							segment = 9;
						}
					} else if (distance >= 1332 && distance < 1665) {
						if (segment == 9) {
							segment = 10;
						}
					} else if (distance >= 1665 && distance < 1998) {
						if (segment == 10) {
							segment = 11;
						}
					} else if (distance >= 1998 && segment == 11) {
						segment = 12;
					}
					// Finish line x is 2000 - distance + 110, so it scrolls in from the right and
					// reaches x 110 at distance 2000.
					g.drawImage(finishLineImage, 2000 - distance + 110, 20, 20);
					for (int i = 0; i < bikeX.length; i++) {
						// Each bike is tested at its row plus its jitter against the widened
						// finish box; the first hit while racing ranks the result.
						hitFlag = overlapsScaled(racerImages[1], finishLineImage,
								bikeX[i], bikeY[i] + bikeJitter[i], 2000
										- distance + 110, 20);
						if (hitFlag && phase == 0) {
							checkBikeResult();
						}
					}
					g.drawImage(panelImage, game.width / 2, 0, 17);
					g.drawImage(mapImage, 13, 2, 20);
					g.drawImage(markerImage, markerX, markerY, 20);
					// riders animation
					if (energy >= 0 && energy <= 20) {
						if (frameTick % 8 == 0) {
							frameIndex = frameIndex >= 3 ? 0 : frameIndex + 1;
						}
					} else if (energy > 20 && energy <= 50) {
						if (frameTick % 6 == 0) {
							frameIndex = frameIndex >= 3 ? 0 : frameIndex + 1;
						}
					} else if (energy > 50 && energy <= 80) {
						if (frameTick % 4 == 0) {
							frameIndex = frameIndex >= 3 ? 0 : frameIndex + 1;
						}
					} else if (energy > 80 && energy <= 100) {
						if (frameTick % 2 == 0) {
							frameIndex = frameIndex >= 3 ? 0 : frameIndex + 1;
						}
					}
					// Bikes are drawn from the top row down so that nearer riders overlap those
					// behind; the player is drawn last without jitter.
					g.drawImage(racerImages[frameIndex], bikeX[3]
							+ bikeJitter[3], bikeY[3], 20);
					g.drawImage(racerImages[frameIndex], bikeX[2]
							+ bikeJitter[2], bikeY[2], 20);
					g.drawImage(racerImages[frameIndex], bikeX[1]
							+ bikeJitter[1], bikeY[1], 20);
					g.drawImage(racerImages[frameIndex], bikeX[0], bikeY[0], 20);
					g.drawImage(arrowImage, bikeX[0] + 22, bikeY[0] - 5, 33);
					// Shows the sequence and may start a new round on timeout, which changes
					// sequenceLength before energy is derived from it.
					drawSequence(g);
					// Speed is ten times the better of this round's progress and last round's
					// length, except in the first round. Example: last round reached 6 and this
					// one has 2 digits, so energy is 60; at 7 digits it becomes 70.
					energy = 10 * (roundCount == 1 || sequenceLength > prevSequenceLength ? sequenceLength
							: prevSequenceLength);
					// Each band first moves the player right up to x 66 and then scrolls instead.
					// While the player is still catching up, opponents get fast forward states
					// 5..6.
					if (energy >= 0 && energy <= 20) {
						distance += 2;
						if (bikeX[0] < 66) {
							bikeX[0] += 2;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 5 + Math.abs(random.nextInt() % 2);
							}
						} else {
							scrollX += 2;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 5 + Math.abs(random.nextInt() % 2);
							}
						}
					} else if (energy > 20 && energy <= 60) {
						distance += 3;
						if (bikeX[0] < 66) {
							bikeX[0] += 4;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 5 + Math.abs(random.nextInt() % 2);
							}
						} else {
							scrollX += 4;
							for (int i = 1; i < bikeX.length; i++) {
								// Once the player is at 66, a faster player gives opponents slower
								// codes: 4..5 here, 3..5 in the next band and 2..4 at the top, so
								// they fall back.
								laneState[i] = 4 + Math.abs(random.nextInt() % 2);
							}
						}
					} else if (energy > 60 && energy <= 80) {
						distance += 4;
						if (bikeX[0] < 66) {
							bikeX[0] += 6;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 5 + Math.abs(random.nextInt() % 2);
							}
						} else {
							scrollX += 6;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 3 + Math.abs(random.nextInt() % 3);
							}
						}
					} else if (energy > 80 && energy <= 100) {
						distance += 5;
						if (bikeX[0] < 66) {
							bikeX[0] += 8;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 5 + Math.abs(random.nextInt() % 2);
							}
						} else {
							scrollX += 8;
							for (int i = 1; i < bikeX.length; i++) {
								laneState[i] = 2 + Math.abs(random.nextInt() % 3);
							}
						}
					}
					// Apply each opponent's movement code: codes 1..3 move left by 6/4/2 while x
					// is above 0, and codes 4..6 move right by 2/4/6 while x is below the canvas
					// width.
					for (int i = 1; i < bikeX.length; i++) {
						if (frameTick % 15 == 0) {
							// Every 15th frame the offset is re-rolled to -3 + (0..5), that is
							// -3..2.
							bikeJitter[i] = -3 + Math.abs(random.nextInt() % 6);
						}
						switch (laneState[i]) {
						case 1:
							if (bikeX[i] > 0) {
								bikeX[i] -= 6;
							}
							break;

						case 2:
							if (bikeX[i] > 0) {
								bikeX[i] -= 4;
							}
							break;

						case 3:
							if (bikeX[i] > 0) {
								bikeX[i] -= 2;
							}
							break;

						case 4:
							if (bikeX[i] < canvasWidth) {
								bikeX[i] += 2;
							}
							break;

						case 5:
							if (bikeX[i] < canvasWidth) {
								bikeX[i] += 4;
							}
							break;

						case 6:
							if (bikeX[i] < canvasWidth) {
								bikeX[i] += 6;
							}
							break;
						}
					}
					drawClock(g);
					g.setColor(255, 255, 255);
					g.fillRect(5, 10, 50, 4);
					g.setColor(255, 0, 0);
					g.fillRect(5, 10, energy / 2, 4);
					g.setColor(0, 0, 0);
					g.drawRect(5, 10, 50, 4);

					break;

				case 3:
					// Run: a fixed sky, then two wave layers and a bird, then runners, with a
					// second background strip drawn over their feet.
					g.drawImage(backgroundImage, game.width / 2, 20, 17);
					g.drawImage(waveImage, game.width / 2, waveY, 17);
					// Bird wing frame alternates every third frame.
					if (frameTick % 3 == 0) {
						birdFrame = birdFrame >= 1 ? 0 : birdFrame + 1;
					}
					// Bird waits 50 timer counts, then flies right to left one pixel per frame at
					// y 45 and restarts at x 128 after passing -4.
					switch (birdState) {
					case 0:
						birdTimer++;
						if (birdTimer % 50 == 0) {
							birdState = 1;
						}
						break;
					case 1:
						g.drawImage(birdImages[birdFrame], birdX, 45, 17);
						birdX--;
						if (birdX < -4) {
							birdTimer = 0;
							birdX = 128;
							birdState = 0;
						}
						break;
					default:
						break;
					}
					// Wave rises one pixel every third frame: from 67 it shows the first wave
					// image until 80, then the second until 88, and then it restarts at 67.
					if (waveY < 80) {
						if (frameTick % 3 == 0) {
							waveY++;
						}
						g.drawImage(waveImage, game.width / 2, waveY, 17);
					} else if (waveY >= 80 && waveY < 88) {
						if (frameTick % 3 == 0) {
							waveY++;
						}
						g.drawImage(wave2Image, game.width / 2, waveY, 17);
					} else {
						waveY = 67;
					}
					if (scrollX >= 112) {
						scrollX = 0;
					}
					// Eight run frames advance one per frame regardless of speed.
					frameIndex = frameIndex >= 7 ? 0 : frameIndex + 1;
					// Energy here moves only in steps of 10 within 0..100 (keyPressed), so each
					// band is reached exactly. Example: energy 40 moves the player 8 (or scrolls 8
					// past x 85) and adds 4 to distance.
					if (energy >= 0 && energy <= 20) {
						if (runnerX[0] < 85) {
							runnerX[0] += 4;
						} else {
							scrollX += 4;
						}
						distance += 2;
						// In the two slow bands opponents head toward x 85, are pushed back past
						// it, and gain a random 0..11 on top, so they tend to lead a slow player.
						for (int i = 1; i < runnerX.length; i++) {
							if (runnerX[i] < 85) {
								runnerX[i] += 4;
							} else {
								runnerX[i] -= 4;
							}
							runnerX[i] += Math.abs(random.nextInt() % 12);
						}

					} else if (energy > 20 && energy <= 60) {
						if (runnerX[0] < 85) {
							runnerX[0] += 8;
						} else {
							scrollX += 8;
						}
						distance += 4;
						for (int i = 1; i < runnerX.length; i++) {
							if (runnerX[i] < 85) {
								runnerX[i] += 4;
							} else {
								runnerX[i] -= 6;
							}
							runnerX[i] += Math.abs(random.nextInt() % 12);
						}
					} else if (energy > 60 && energy <= 80) {
						if (runnerX[0] < 85) {
							runnerX[0] += 12;
						} else {
							scrollX += 12;
						}
						distance += 6;
						// In the fast bands opponents lose 4 and regain only 0..7 or 0..5, so on
						// average they drift back.
						for (int i = 1; i < runnerX.length; i++) {
							runnerX[i] -= 4;
							runnerX[i] += Math.abs(random.nextInt() % 8);
						}
					} else if (energy > 80 && energy <= 100) {
						if (runnerX[0] < 85) {
							runnerX[0] += 16;
						} else {
							scrollX += 16;
						}
						distance += 8;
						for (int i = 1; i < runnerX.length; i++) {
							runnerX[i] -= 4;
							runnerX[i] += Math.abs(random.nextInt() % 6);
						}
					}
					// Each opponent at or past 85 while the player is still behind it scrolls the
					// background by a further 2.
					for (int i = 1; i < runnerX.length; i++) {
						if (runnerX[i] >= 85) {
							if (runnerX[0] < 85) {
								scrollX++;
								scrollX++;
							}
						}
					}
					// Opponents are drawn back to front before the player; the arrow uses bikeY[0]
					// as its fixed row.
					g.drawImage(racerImages[frameIndex], runnerX[3], runnerY[3], 17);
					g.drawImage(racerImages[frameIndex], runnerX[2], runnerY[2], 17);
					g.drawImage(racerImages[frameIndex], runnerX[1], runnerY[1], 17);
					g.drawImage(arrowImage, runnerX[0], bikeY[0] - 5, 33);
					g.drawImage(racerImages[frameIndex], runnerX[0], runnerY[0], 17);
					// Foreground strip at y 106 is drawn after the runners so it covers their
					// lower part, and it tiles every 128 pixels like the bike background.
					g.drawImage(backgroundImage2, game.width / 2 - scrollX, 106, 17);
					g.drawImage(backgroundImage2, game.width / 2 - scrollX + 128, 106, 17);
					// Map segment steps 12 to 18 every 391 units of distance, one step per frame,
					// each step needing the previous segment.
					if (distance >= 391 && distance < 782) {
						if (segment == 12) {
							segment = 13;
						}
					} else if (distance >= 782 && distance < 1173) {
						if (segment == 13) {
							segment = 14;
						}
					} else if (distance >= 1173 && distance < 1564) {
						if (segment == 14) {
							segment = 15;
						}
					} else if (distance >= 1564 && distance < 1955) {
						if (segment == 15) {
							segment = 16;
						}
					} else if (distance >= 1955 && distance < 2346) {
						if (segment == 16) {
							segment = 17;
						}
					} else if (distance >= 2346 && segment == 17) {
						segment = 18;
					}
					// finish line and arrival check
					g.drawImage(finishLineImage, 2350 - distance + 110, 20, 20);
					for (int i = 0; i < runnerX.length; i++) {
						// Each runner is tested at its own row against the widened finish box; the
						// first hit while racing ranks the result.
						hitFlag = overlapsScaled(racerImages[1], finishLineImage,
								runnerX[i], runnerY[i], 2350 - distance + 110, 20);
						if (hitFlag && phase == 0) {
							checkRunResult();
						}
					}
					g.drawImage(panelImage, game.width / 2, 0, 17);
					g.drawImage(mapImage, 13, 2, 20);
					g.drawImage(markerImage, markerX, markerY, 20);
					// Second panel at y 19 gives a backing for the energy label and the exhaustion
					// bar.
					g.drawImage(panelImage, game.width / 2, 19, 17);
					// A sample is added every 10 frames; at frameTick 30 the samples from frames
					// 10, 20 and 30 are averaged. Example: 40, 50 and 60 give pace 50, which adds
					// 4 or 6 to sprintEnergy.
					if (frameTick % 10 == 0) {
						paceSum += energy;
					}
					if (frameTick % 30 == 0) {
						pace = paceSum / 3;
						paceSum = 0;
						addPaceEnergy();
					}
					drawClock(g);
					g.setColor(255, 255, 255);
					g.fillRect(5, 10, 50, 4);
					g.setColor(255, 0, 0);
					g.fillRect(5, 10, energy / 2, 4);
					g.setColor(0, 0, 0);
					g.drawRect(5, 10, 50, 4);
					TextDrawer.drawText(g, "energy:", 5, 22, 0);
					g.setColor(255, 255, 255);
					g.fillRect(5, 28, 100, 4);
					g.setColor(0, 128, 255);
					// Clamped so that the blue bar width 100 - sprintEnergy never goes negative.
					if (sprintEnergy > 100) {
						sprintEnergy = 100;
					}
					// This bar shrinks as exhaustion builds: full at 0, empty at 100.
					g.fillRect(5, 28, 100 - sprintEnergy, 4);
					g.setColor(0, 0, 0);
					g.drawRect(5, 28, 100, 4);
					// Running out of energy ends the whole race through the menu, without a
					// scorecard.
					if (sprintEnergy >= 100) {
						finishRace();
					}
					break;
				}
				break;

			case 1:
				/* scorecard screen */
				switch (stage) {
				// Stage 0 skips the scorecard and goes straight into racing the swim.
				case 0:
					stage = 1;
					phase = 0;
					break;
				// Scorecards for swim, bike and run differ only in the numbers drawStageInfo
				// reads; key 5 leaves this phase.
				case 1:
					// bg
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					TextDrawer.drawText(g, "Scorecard", canvasWidth / 2, 7, 20);
					drawStageInfo(g);
					g.drawImage(game.menuCanvas.footerImage, canvasWidth / 2, canvasHeight - 4, 33);

					break;
				case 2:

					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					TextDrawer.drawText(g, "Scorecard", canvasWidth / 2, 7, 20);
					drawStageInfo(g);
					g.drawImage(game.menuCanvas.footerImage, canvasWidth / 2, canvasHeight - 4, 33);

					break;
				case 3:

					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					TextDrawer.drawText(g, "Scorecard", canvasWidth / 2, 7, 20);
					drawStageInfo(g);
					g.drawImage(game.menuCanvas.footerImage, canvasWidth / 2, canvasHeight - 4, 33);
					break;
				}
				break;

			case 2:
				/* screen before next level starts */
				switch (stage) {
				// Dive-in: a light blue fill, the background anchored to the bottom centre, and
				// four swimmers stepping through the seven dive frames.
				case 0:
					g.setColor(153, 204, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// bg
					g.drawImage(backgroundImage, game.width / 2, game.height, 33);
					// swimmers animation
					if (startFrames[0] < 6) {
						if (frameTick % 4 == 0) {
							startFrames[0]++;
						}
					} else {
						startFrames[0] = 0;
						loadSwimStage();
					}
					// Lanes 1 and 2 advance every 3rd frame and lane 3 every 4th, so the dives are
					// out of step; these lanes just loop.
					if (startFrames[1] < 6) {
						if (frameTick % 3 == 0) {
							startFrames[1]++;
						}
					} else {
						startFrames[1] = 0;
					}
					if (startFrames[2] < 6) {
						if (frameTick % 3 == 0) {
							startFrames[2]++;
						}
					} else {
						startFrames[2] = 0;
					}
					if (startFrames[3] < 6) {
						if (frameTick % 4 == 0) {
							startFrames[3]++;
						}
					} else {
						startFrames[3] = 0;
					}
					// Frame k uses racerImages[k] at y frameOffsets[k]; any value outside 0..6
					// draws nothing.
					for (int i = 0; i < laneX.length; i++) {
						switch (startFrames[i]) {
						case 0:
							g.drawImage(racerImages[0], laneX[i],
									frameOffsets[0], 17);
							break;
						case 1:
							g.drawImage(racerImages[1], laneX[i],
									frameOffsets[1], 17);
							break;
						case 2:
							g.drawImage(racerImages[2], laneX[i],
									frameOffsets[2], 17);
							break;
						case 3:
							g.drawImage(racerImages[3], laneX[i],
									frameOffsets[3], 17);
							break;
						case 4:
							g.drawImage(racerImages[4], laneX[i],
									frameOffsets[4], 17);
							break;
						case 5:
							g.drawImage(racerImages[5], laneX[i],
									frameOffsets[5], 17);
							break;
						case 6:
							g.drawImage(racerImages[6], laneX[i],
									frameOffsets[6], 17);
							break;
						}
					}
					break;

				// Instruction pages: the lines are written into the menu canvas each frame and
				// drawn from textY with its paged text routine, 8 lines per page.
				case 1:
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					// text
					game.menuCanvas.textLines = new String[] { "-------Swimming-------",
							"You start with", "a 1.5 km swim.",
							"Press 4 / left", "& 6 / right in",
							"quick succession", "to build up speed", "" };
					game.menuCanvas.drawPagedText(g, game.menuCanvas.textLines, textY, 8);
					// Text rises 2 pixels per frame from 128 to 40 (44 frames), then racing starts
					// on the next 20th count, about 20 more frames.
					if (textY > 40) {
						textY -= 2;
					} else if (++textTimer % 20 == 0) {
						phase = 0;
					}
					break;

				case 2:
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					// text
					game.menuCanvas.textLines = new String[] { "--------Biking--------",
							"Press numbers", "appearing on the",
							"screen in the correct",
							"sequence to build and",
							"maintain your speed",
							"", "" };
					game.menuCanvas.drawPagedText(g, game.menuCanvas
							.textLines, textY, 8);
					if (textY > 40) {
						textY -= 2;
					} else if (++textTimer % 20 == 0) {
						phase = 0;
						// The bike race needs its first digit sequence ready before the first
						// racing frame, and this also makes roundCount 1.
						resetSequence();
					}
					break;

				case 3:
					// bg and board
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					// board
					g.drawImage(panelImage, game.width / 2, 0, 17);
					// text
					game.menuCanvas.textLines = new String[] { "-------Running-------",
							"Press 4 / Left",
							"to reduce pace,",
							"press 6 / right",
							"to increase pace.",
							"Conserve your energy",
							"and power to make a",
							"sprint towards the end" };
					game.menuCanvas.drawPagedText(g, game.menuCanvas
							.textLines, textY, 8);
					if (textY > 40) {
						textY -= 2;
					} else if (++textTimer % 20 == 0) {
						phase = 0;
					}
					break;
				}
				break;
			}

			g.drawImage(panelImage, game.width / 2, canvasHeight, 17);
		} else {
			// Paused: only a white band with "PAUSED" is drawn over the last frame, and no state
			// advances.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			g.setColor(255, 255, 255);
			g.fillRect(0, canvasHeight / 2 - 10, canvasWidth, 20);
			g.setColor(0, 0, 0);
			g.drawString("PAUSED", canvasWidth / 2,
					canvasHeight / 2 - 8, 17);
		}
	}

	/**
	 * Maps keys to input state; nothing happens while paused except toggling the pause itself. The
	 * negative codes share branches with the keypad keys: -3 with 4, -4 with 6, -5 with 5, -1 with
	 * 2, -2 with 8, which lets the instructions' "left/right" work for 4/6.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		default:
			break;

		// Pound or -7 toggles pause and repaints at once so that the banner shows.
		case -7:
		case KEY_POUND:
			paused = !paused;
			repaint();
			break;

		// Star or -6 leaves for menu screen 15, but only while racing and not paused.
		case -6:
		case KEY_STAR:
			if (!paused && phase == 0) {
				IronMaxTriathlon_N40.screen = 15;
				game.display.setCurrent(game.menuCanvas);
				return;
			}
			break;

		case KEY_NUM4:
		case -3:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					// Run: 4 lowers energy by 10, down to 0; at 0 the handler returns without
					// touching inputTimer.
					case 3:
						if (energy > 0) {
							energy -= 10;
						} else {
							return;
						}
						inputTimer = 1;
						break;

					// Swim: only records the held key; paint compares it with keyPrevious to award
					// energy.
					case 1:
						keyCurrent = 4;
						break;

					// Bike: each of the digit keys is checked against the next expected digit by
					// pressDigit.
					case 2:
						pressDigit(4);
						// Set after pressDigit, so a correct press leaves the timeout count at 1
						// rather than 0.
						inputTimer = 1;
						break;

					default:
						return;
					}
					break;
				}
			}
			break;

		case -4:
		case KEY_NUM6:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 3:
						if (energy < 100) {
							energy += 10;
						} else {
							return;
						}
						inputTimer = 1;
						break;
					case 1:
						keyCurrent = 6;
						break;

					case 2:
						pressDigit(6);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM9:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(9);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM0:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(0);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM7:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(7);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case -5:
		// Key 5 is a digit in the bike race and the "continue" key on the scorecard.
		case KEY_NUM5:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(5);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				case 1:
					switch (stage) {
					case 1:
						// From the swim scorecard: load the bike images and state, then show the
						// bike instructions.
						loadBikeStage();
						stage = 2;
						phase = 2;
						break;

					case 2:
						loadRunStage();
						stage = 3;
						phase = 2;
						break;

					case 3:
						// After the run scorecard the race is over and the menu's screen 18 is
						// shown.
						finishRun();
						break;

					default:
						break;
					}
					break;
				}

				// Records the furthest stage reached as stage - 1 on the menu canvas, for example
				// 1 after moving to the bike, and asks gameCanvas to load its images. This runs
				// after any unpaused key 5 press.
				if (stage - 1 > game.menuCanvas.lastIndex) {
					game.menuCanvas.lastIndex = stage - 1;
					game.gameCanvas.loadImages();
				}
			}
			break;

		case -1:
		case KEY_NUM2:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(2);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM8:
		case -2:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(8);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM1:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(1);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM3:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 2:
						pressDigit(3);
						inputTimer = 1;
						break;

					default:
						break;
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Only the swim uses releases: releasing 4 or 6 clears the held key and remembers it, so that
	 * the other key then earns energy.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
		default:
			break;

		case KEY_NUM4:
		case -3:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 1:
						keyCurrent = 0;
						keyPrevious = 4;
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM6:
		case -4:
			if (!paused) {
				switch (phase) {
				case 0:
					switch (stage) {
					case 1:
						keyCurrent = 0;
						keyPrevious = 6;
						break;
					}
					break;
				}
			}
			break;

		case KEY_NUM2:
		case -1:
			if (!paused) {
				return;
			}
			break;

		case KEY_NUM8:
		case -2:
			if (!paused) {
				return;
			}
			break;
		}
	}

	/**
	 * Starts the swim after the dive: clears totalScore, puts the bird off-screen at its start
	 * corner, swaps the dive images for the swim set, zeroes per-stage state and shows the swim
	 * instructions.
	 */
	private void loadSwimStage() {
		totalScore = 0;
		birdX = -33;
		birdY = 119;
		// All old references are dropped and gc requested before decoding, so that the two image
		// sets need not fit in memory together.
		digitImages = null;
		backgroundImage = null;
		backgroundImage2 = null;
		racerImages = null;
		finalLineImage = null;
		finishLineImage = null;
		birdImages = null;
		waveImage = null;
		boatImage = null;
		bowImages = null;
		System.gc();
		try {
			backgroundImage = Image.createImage("/bg10.png");
			racerImages = new Image[5];
			racerImages[0] = Image.createImage("/m10.png");
			racerImages[1] = Image.createImage("/m11.png");
			racerImages[2] = Image.createImage("/m12.png");
			racerImages[3] = Image.createImage("/m13.png");
			racerImages[4] = Image.createImage("/m14.png");
			finalLineImage = Image.createImage("/final1.png");
			finishLineImage = Image.createImage("/fline1.png");
			birdImages = new Image[2];
			birdImages[0] = Image.createImage("/bird1.png");
			waveImage = Image.createImage("/wave.png");
			boatImage = Image.createImage("/boat.png");
			bowImages = new Image[2];
			bowImages[0] = Image.createImage("/bw1.png");
			bowImages[1] = Image.createImage("/bw2.png");
		} catch (Exception e) {
			System.out.println("Error in image loading" + e);
		}
		// resetState also restores textY to 128, which the instruction scroll needs.
		resetState();
		stage = 1;
		phase = 2;
	}

	/**
	 * Puts the map marker at the first bike segment and zeroes per-stage state.
	 */
	private void enterBikeSegment() {
		segment = 6;
		resetState();
	}

	/**
	 * Bike setup: segment and state first, then the swim images are released and the bike set plus
	 * the ten digit images are loaded; the caller sets stage 2 and phase 2.
	 */
	private void loadBikeStage() {
		enterBikeSegment();
		digitImages = null;
		backgroundImage = null;
		backgroundImage2 = null;
		racerImages = null;
		finalLineImage = null;
		finishLineImage = null;
		birdImages = null;
		waveImage = null;
		boatImage = null;
		bowImages = null;
		System.gc();
		try {
			backgroundImage = Image.createImage("/bg2.png");
			racerImages = new Image[4];
			racerImages[0] = Image.createImage("/m20.png");
			racerImages[1] = Image.createImage("/m21.png");
			racerImages[2] = Image.createImage("/m22.png");
			racerImages[3] = Image.createImage("/m23.png");
			finishLineImage = Image.createImage("/fline2.png");
			digitImages = new Image[10];
			digitImages[0] = Image.createImage("/0.png");
			digitImages[1] = Image.createImage("/1.png");
			digitImages[2] = Image.createImage("/2.png");
			digitImages[3] = Image.createImage("/3.png");
			digitImages[4] = Image.createImage("/4.png");
			digitImages[5] = Image.createImage("/5.png");
			digitImages[6] = Image.createImage("/6.png");
			digitImages[7] = Image.createImage("/7.png");
			digitImages[8] = Image.createImage("/8.png");
			digitImages[9] = Image.createImage("/9.png");
		} catch (Exception e) {
			System.out.println("Error in image loading" + e);
		}
	}

	/**
	 * Run start values: map segment 12, wave at the bottom of its cycle, bird waiting at the right
	 * edge.
	 */
	private void enterRunSegment() {
		segment = 12;
		waveY = 67;
		birdX = 128;
		resetState();
	}

	/**
	 * Run setup: resets state, swaps in the run images, resets state again and then fixes each
	 * opponent's ranking offset.
	 */
	private void loadRunStage() {
		enterRunSegment();
		digitImages = null;
		backgroundImage = null;
		backgroundImage2 = null;
		racerImages = null;
		finalLineImage = null;
		finishLineImage = null;
		birdImages = null;
		waveImage = null;
		boatImage = null;
		bowImages = null;
		System.gc();
		try {
			backgroundImage = Image.createImage("/bg31.png");
			backgroundImage2 = Image.createImage("/bg32.png");
			finishLineImage = Image.createImage("/fline2.png");
			racerImages = new Image[8];
			racerImages[0] = Image.createImage("/m30.png");
			racerImages[1] = Image.createImage("/m31.png");
			racerImages[2] = Image.createImage("/m32.png");
			racerImages[3] = Image.createImage("/m33.png");
			racerImages[4] = Image.createImage("/m34.png");
			racerImages[5] = Image.createImage("/m35.png");
			racerImages[6] = Image.createImage("/m36.png");
			racerImages[7] = Image.createImage("/m37.png");
			waveImage = Image.createImage("/wave31.png");
			wave2Image = Image.createImage("/wave32.png");
			birdImages = new Image[2];
			birdImages[0] = Image.createImage("/bird31.png");
			birdImages[1] = Image.createImage("/bird32.png");
		} catch (Exception e) {
			System.out.println("Error in image loading" + e);
		}
		resetState();
		// These 5..9 offsets stay fixed for the run and are added to opponent x in checkRunResult,
		// so the player must lead by more than that to place ahead.
		for (int i = 1; i < bikeJitter.length; i++) {
			bikeJitter[i] = 5 + Math.abs(random.nextInt() % 5);
		}
	}

	/**
	 * Starts a new bike round: ten fresh digits 0..9, the finished length kept in
	 * prevSequenceLength, and progress and timer zeroed.
	 */
	private void resetSequence() {
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = Math.abs(random.nextInt() % 10);
		}
		roundCount++;
		prevSequenceLength = sequenceLength;
		sequenceLength = 0;
		inputTimer = 0;
	}

	/**
	 * Draws hh mm ss right to left at x 66, 84 and 102, padding each to two digits; 5 seconds
	 * shows as ":05" and 12 hours as " 12".
	 */
	private void drawClock(Graphics g) {
		if (seconds < 10) {
			TextDrawer.drawText(g, ":0" + seconds, 102, 10, 0);
		} else {
			TextDrawer.drawText(g, ":" + seconds, 102, 10, 0);
		}
		if (minutes < 10) {
			TextDrawer.drawText(g, ":0" + minutes, 84, 10, 0);
		} else {
			TextDrawer.drawText(g, ":" + minutes, 84, 10, 0);
		}
		if (hours < 10) {
			TextDrawer.drawText(g, " 0" + hours, 66, 10, 0);
		} else {
			TextDrawer.drawText(g, " " + hours, 66, 10, 0);
		}
	}

	/**
	 * Three scorecard lines centred around mid-screen, 10 pixels apart.
	 */
	private void drawStageInfo(Graphics g) {
		TextDrawer.drawText(g, "stage position: " + stagePosition,
				canvasWidth / 2, canvasHeight / 2 - 15, 20);
		TextDrawer.drawText(g, "stage score: " + stageScore,
				canvasWidth / 2, canvasHeight / 2 - 5, 20);
		TextDrawer.drawText(g, "total score: " + totalScore,
				canvasWidth / 2, canvasHeight / 2 + 5, 20);
	}

	/**
	 * Draws the typed digits solid and the next expected one blinking on even frames, 12 pixels
	 * apart from x 4 at y 24, then checks the timeout.
	 */
	private void drawSequence(Graphics g) {
		switch (sequenceLength) {
		case 0:
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			}
			break;

		case 1:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			}
			break;

		case 2:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			}
			break;

		case 3:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			}
			break;

		case 4:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			}
			break;

		case 5:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[5]], 62 + 2, 22 + 2, 20);
			}
			break;

		case 6:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[5]], 62 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[6]], 74 + 2, 22 + 2, 20);
			}
			break;

		case 7:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[5]], 62 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[6]], 74 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[7]], 86 + 2, 22 + 2, 20);
			}
			break;

		case 8:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[5]], 62 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[6]], 74 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[7]], 86 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[8]], 98 + 2, 22 + 2, 20);
			}
			break;

		case 9:
			g.drawImage(digitImages[sequence[0]], 2 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[1]], 14 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[2]], 26 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[3]], 38 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[4]], 50 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[5]], 62 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[6]], 74 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[7]], 86 + 2, 22 + 2, 20);
			g.drawImage(digitImages[sequence[8]], 98 + 2, 22 + 2, 20);
			if (frameTick % 2 == 0) {
				g.drawImage(digitImages[sequence[9]], 110 + 2, 22 + 2, 20);
			}
			break;

		// A completed sequence of 10 starts a new round, leaving prevSequenceLength at 10 so the
		// bike runs at energy 100.
		case 10:
			resetSequence();
			break;
		}
		// Timeout shrinks as progress grows: 30 frames at length 0, 24 at length 3, 12 at length
		// 9. After a key press sets the timer to 1, length 3 times out 23 frames later.
		if (++inputTimer > 0 && inputTimer % (30 - sequenceLength * 2) == 0) {
			resetSequence();
		}
	}

	/**
	 * A correct digit advances progress and restarts the timeout; any wrong digit, or any press
	 * after 10, starts a new round.
	 */
	private void pressDigit(int digit) {
		if (sequenceLength < 10 && digit == sequence[sequenceLength]) {
			sequenceLength++;
			inputTimer = 0;
		} else {
			resetSequence();
		}
	}

	/**
	 * Adds exhaustion by pace band: higher average energy adds more, from 0 or 2 at pace 0..10 up
	 * to 15 at 91..100. Pace above 100 adds nothing.
	 */
	private void addPaceEnergy() {
		if (pace >= 0 && pace <= 10) {
			sprintEnergy += 2 * Math.abs(random.nextInt() % 2);
		} else if (pace > 10 && pace <= 20) {
			sprintEnergy += 2;
		} else if (pace > 20 && pace <= 30) {
			sprintEnergy += 2 * (1 + Math.abs(random.nextInt() % 2));
		} else if (pace > 30 && pace <= 40) {
			sprintEnergy += 4;
		} else if (pace > 40 && pace <= 50) {
			sprintEnergy += 2 * (2 + Math.abs(random.nextInt() % 2));
		} else if (pace > 50 && pace <= 60) {
			sprintEnergy += 6;
		} else if (pace > 60 && pace <= 70) {
			sprintEnergy += 3 * (3 + Math.abs(random.nextInt() % 2));
		} else if (pace > 70 && pace <= 80) {
			sprintEnergy += 12;
		} else if (pace > 80 && pace <= 90) {
			sprintEnergy += 3 * (4 + Math.abs(random.nextInt() % 2));
		} else if (pace > 90 && pace <= 100) {
			sprintEnergy += 15;
		}
	}

	/**
	 * Ranks the player by comparing its y with the three opponents (smaller y is ahead). Example:
	 * one opponent higher and two lower gives place 2. Any tie returns without ranking, so the
	 * next frame or lane retries.
	 */
	private void checkSwimResult() {
		if (laneY[0] > laneY[1] && laneY[0] > laneY[2] && laneY[0] > laneY[3]) {
			stagePosition = 4;
		} else if (laneY[0] < laneY[1] && laneY[0] < laneY[2]
				&& laneY[0] < laneY[3]) {
			stagePosition = 1;
		} else if (laneY[0] > laneY[1] && laneY[0] > laneY[2]
				&& laneY[0] < laneY[3] || laneY[0] > laneY[1]
				&& laneY[0] < laneY[2] && laneY[0] > laneY[3]
				|| laneY[0] < laneY[1] && laneY[0] > laneY[2]
				&& laneY[0] > laneY[3]) {
			stagePosition = 3;
		} else if (laneY[0] < laneY[1] && laneY[0] < laneY[2]
				&& laneY[0] > laneY[3] || laneY[0] < laneY[1]
				&& laneY[0] > laneY[2] && laneY[0] < laneY[3]
				|| laneY[0] > laneY[1] && laneY[0] < laneY[2]
				&& laneY[0] < laneY[3]) {
			stagePosition = 2;
		} else {
			return;
		}
		// Scoring and the switch to the scorecard happen only after a place was set.
		addTotalScore();
		phase = 1;
	}

	/**
	 * Ranks the player by x against each opponent's x plus jitter (larger is ahead): ahead of all
	 * is 1, behind all is 4, and exactly one opponent ahead is 2. Ties return without ranking.
	 */
	private void checkBikeResult() {
		if (bikeX[0] > bikeX[1] + bikeJitter[1]
				&& bikeX[0] > bikeX[2] + bikeJitter[2]
				&& bikeX[0] > bikeX[3] + bikeJitter[3]) {
			stagePosition = 1;
		} else if (bikeX[0] < bikeX[1] + bikeJitter[1]
				&& bikeX[0] < bikeX[2] + bikeJitter[2]
				&& bikeX[0] < bikeX[3] + bikeJitter[3]) {
			stagePosition = 4;
		} else if (bikeX[0] < bikeX[1] + bikeJitter[1]
				&& bikeX[0] < bikeX[2] + bikeJitter[2]
				&& bikeX[0] > bikeX[3] + bikeJitter[3]
				|| bikeX[0] < bikeX[1] + bikeJitter[1]
				&& bikeX[0] > bikeX[2] + bikeJitter[2]
				&& bikeX[0] < bikeX[3] + bikeJitter[3]
				|| bikeX[0] > bikeX[1] + bikeJitter[1]
				&& bikeX[0] < bikeX[2] + bikeJitter[2]
				&& bikeX[0] < bikeX[3] + bikeJitter[3]) {
			stagePosition = 3;
		} else if (bikeX[0] > bikeX[1] + bikeJitter[1]
				&& bikeX[0] > bikeX[2] + bikeJitter[2]
				&& bikeX[0] < bikeX[3] + bikeJitter[3]
				|| bikeX[0] > bikeX[1] + bikeJitter[1]
				&& bikeX[0] < bikeX[2] + bikeJitter[2]
				&& bikeX[0] > bikeX[3] + bikeJitter[3]
				|| bikeX[0] < bikeX[1] + bikeJitter[1]
				&& bikeX[0] > bikeX[2] + bikeJitter[2]
				&& bikeX[0] > bikeX[3] + bikeJitter[3]) {
			stagePosition = 2;
		} else {
			return;
		}
		addTotalScore();
		phase = 1;
	}

	/**
	 * Same ranking as the bike, but on runner x plus the fixed 5..9 offsets set by loadRunStage.
	 */
	private void checkRunResult() {
		if (runnerX[0] > runnerX[1] + bikeJitter[1]
				&& runnerX[0] > runnerX[2] + bikeJitter[2]
				&& runnerX[0] > runnerX[3] + bikeJitter[3]) {
			stagePosition = 1;
		} else if (runnerX[0] < runnerX[1] + bikeJitter[1]
				&& runnerX[0] < runnerX[2] + bikeJitter[2]
				&& runnerX[0] < runnerX[3] + bikeJitter[3]) {
			stagePosition = 4;
		} else if (runnerX[0] < runnerX[1] + bikeJitter[1]
				&& runnerX[0] < runnerX[2] + bikeJitter[2]
				&& runnerX[0] > runnerX[3] + bikeJitter[3]
				|| runnerX[0] < runnerX[1] + bikeJitter[1]
				&& runnerX[0] > runnerX[2] + bikeJitter[2]
				&& runnerX[0] < runnerX[3] + bikeJitter[3]
				|| runnerX[0] > runnerX[1] + bikeJitter[1]
				&& runnerX[0] < runnerX[2] + bikeJitter[2]
				&& runnerX[0] < runnerX[3] + bikeJitter[3]) {
			stagePosition = 3;
		} else if (runnerX[0] > runnerX[1] + bikeJitter[1]
				&& runnerX[0] > runnerX[2] + bikeJitter[2]
				&& runnerX[0] < runnerX[3] + bikeJitter[3]
				|| runnerX[0] > runnerX[1] + bikeJitter[1]
				&& runnerX[0] < runnerX[2] + bikeJitter[2]
				&& runnerX[0] > runnerX[3] + bikeJitter[3]
				|| runnerX[0] < runnerX[1] + bikeJitter[1]
				&& runnerX[0] > runnerX[2] + bikeJitter[2]
				&& runnerX[0] > runnerX[3] + bikeJitter[3]) {
			stagePosition = 2;
		} else {
			return;
		}
		addTotalScore();
		phase = 1;
	}

	/**
	 * Zeroes everything that belongs to one stage, including the clock, stage score, energy,
	 * distance, sequence, boat and intro text, and puts all racers back at their start positions.
	 * totalScore, segment, stage and phase are left as they are.
	 */
	private void resetState() {
		frameTick = 0;
		scrollX = 0;
		frameIndex = 0;
		scrollY = 0;
		energy = 0;
		pace = 0;
		keyCurrent = 0;
		keyPrevious = 0;
		drainPhase = 0;
		drainCounter = 0;
		birdState = 0;
		distance = 0;
		sequenceLength = 0;
		inputTimer = 0;
		roundCount = 0;
		sprintEnergy = 0;
		paceSum = 0;
		stageScore = 0;
		seconds = 0;
		minutes = 0;
		hours = 0;
		boatOffset = 0;
		boatFrame = 0;
		boatState = 0;
		boatCounter = 0;
		textY = 128;
		textTimer = 0;
		for (int i = 0; i < lapTicks.length; i++) {
			bikeIndexes[i] = bikeIndexesCopy[i];
			lapTicks[i] = 0;
			laneState[i] = 0;
			laneTicks[i] = 0;
			laneY[i] = 110;
			bikeX[i] = 0;
			runnerX[i] = 0;
			bikeJitter[i] = 0;
		}

	}

	/**
	 * Prepares a new race by rewinding the dive animation, the total score and the map segment.
	 */
	final void resetRace() {
		startFrames[0] = 0;
		startFrames[1] = 0;
		startFrames[2] = 0;
		totalScore = 0;
		segment = 0;
	}

	/**
	 * Total is the sum of per-stage racing frame counts.
	 */
	private void addTotalScore() {
		totalScore += stageScore;
	}

	/**
	 * Returns to the menu with screen code 18 after the final scorecard.
	 */
	private void finishRun() {
		IronMaxTriathlon_N40.screen = 18;
		game.display.setCurrent(game.menuCanvas);
	}

	/**
	 * Returns to the menu with screen code 17 when run exhaustion ends the race.
	 */
	private void finishRace() {
		IronMaxTriathlon_N40.screen = 17;
		game.display.setCurrent(game.menuCanvas);
	}

	/**
	 * Requests a repaint of the whole canvas, which also advances the game by one paint call.
	 */
	public final void refresh() {
		repaint(0, 0, canvasWidth, canvasHeight);
	}

}
