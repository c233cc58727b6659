/*
 * Runs a Simon memory game as a Processing sketch: a growing random sequence of four coloured
 * quadrants is replayed, each lit for 610 ms with its own sound, and the player repeats it by
 * clicking. Each frame, draw repaints the dimmed board, re-lights quadrants whose timestamps are
 * still fresh, then calls verify, which checks clicks, extends the sequence after a correct round
 * and steps the replay. Clicks and the replay both go through drawcarre, which stamps the time and
 * plays the sound. Once a mismatch sets isloosing, draw shows the game-over screen on every later
 * frame.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.data.IntList;
import processing.sound.SoundFile;

public class simon extends PApplet{
	SoundFile rouge;
	SoundFile bleu;
	SoundFile jaune;
	SoundFile vert;
	SoundFile perdu;
	/**
	 * Quadrant indices clicked in the current round (0 green, 1 red, 2 yellow, 3 blue).
	 */
	IntList indcareclic;
	/**
	 * Sequence the player must repeat; it grows by one step after each correct round.
	 */
	IntList indcarejeux;
	/**
	 * The s1 fields hold millis() when drawcarre last lit each quadrant; the s2 fields hold the
	 * current frame's time.
	 */
	int s1carDB;
	int s2carDB;
	int s1carGB;
	int s2carGB;
	int s1carGH;
	int s2carGH;
	int s1carDH;
	int s2carDH;
	int numberclick;
	int numberround;
	/**
	 * Position in indcarejeux of the next step to replay.
	 */
	int ind;
	boolean isloosing = false;
	boolean hasDeathBeenPlayedOnce = false;
	PFont comic;
	int score;
	/**
	 * True while any quadrant is still inside its lit window this frame; the replay waits until it
	 * is false.
	 */
	boolean isstilltaken = false;
	boolean needToDraw = true;
	int colbc = 200;
	/**
	 * Set while draw re-lights quadrants, so drawcarre keeps the original timestamps; refreshing
	 * them would keep a quadrant lit indefinitely.
	 */
	boolean isRedrawing = false;

	/**
	 * Cleared for a quadrant that draw re-lights this frame, so its sound is not restarted.
	 */
	boolean needtoplayrouge = true;
	boolean needtoplaybleu = true;
	boolean needtoplayjaune = true;
	boolean needtoplayvert = true;
	public void settings() {
		size(800, 800);
	}
	GameOverState gameOver;

	public void setup() {
		gameOver = new GameOverState();
		rouge = new SoundFile(this, "rouge.mp3");
		bleu = new SoundFile(this, "bleu.mp3");
		jaune = new SoundFile(this, "jaune.mp3");
		vert = new SoundFile (this, "vert.mp3");
		perdu = new SoundFile (this, "perdu.mp3");
		indcareclic = new IntList();
		indcarejeux = new IntList();
		// random(0, 4) returns a float in [0, 4), and truncation gives an index from 0 to 3 for
		// the first step.
		indcarejeux.append(parseInt(random(0, 4)));
		ind = 0;
		comic = createFont("COMIC.TTF", 10);
		textFont(comic);
	}

	public void draw() {
		if (!isloosing) {
			background(colbc);

			s2carDB = millis();
			s2carGB = millis();
			s2carGH = millis();
			s2carDH = millis();
			isstilltaken = false;
			needtoplayrouge = true;
			needtoplaybleu = true;
			needtoplayjaune = true;
			needtoplayvert = true;
			// draw background circle
			strokeWeight(0);
			fill(colbc);
			rectMode(CENTER);
			rect(width / 2, height / 2, width, height);
			strokeWeight(10);
			ellipse(width / 2, height / 2, width - 10, height - 10);

			// colorise
			fill(0, 0, 255);
			arc(width / 2, height / 2, width - 10, height - 10, 0, PI / 2);
			fill(255, 255, 0);
			arc(width / 2, height / 2, width - 10, height - 10, PI / 2, PI);
			fill(0, 255, 0);
			arc(width / 2, height / 2, width - 10, height - 10, -PI, -PI / 2);
			fill(255, 0, 0);
			arc(width / 2, height / 2, width - 10, height - 10, -PI / 2, 0);
			// A half-transparent black layer dims every quadrant; lit quadrants are painted bright
			// over it below.
			fill(0, 0, 0, 125);
			ellipse(width / 2, height / 2, width - 10, height - 10);

			line(width / 2, height / 3, width / 2, 5);
			line(width / 2, height - height / 3, width / 2, height - 5);
			line(width / 3, height / 2, 5, height / 2);
			line(width - width / 3, height / 2, width - 5, height / 2);
			isRedrawing = true;
			if (!isstilltaken) {
				// Each colour stays lit for 610 ms.
				if ((s1carDB + 610) > s2carDB) {
					needtoplaybleu = false;
					drawcarre(3);
					isstilltaken = true;
				}
				if ((s1carGB + 610) > s2carGB) {
					needtoplayjaune = false;
					drawcarre(2);
					isstilltaken = true;
				}
				if ((s1carDH + 610) > s2carDH) {
					needtoplayrouge = false;
					drawcarre(1);
					isstilltaken = true;
				}
				if ((s1carGH + 610) > s2carGH) {
					needtoplayvert = false;
					drawcarre(0);
					isstilltaken = true;
				}
			}
			isRedrawing = false;
			fill(colbc);
			ellipse(width / 2, height / 2, width / 3, height / 3);
			// Runs after isstilltaken is computed, so the replay only advances once nothing is
			// lit.
			verify();

			// score
			fill(0);
			comic = createFont("COMIC.TTF", 52);
			textAlign(CENTER);
			textFont(comic);
			text("score: " + str(score), width / 2, height / 2);
		} else {
			// The loss sound waits until every colour sound has stopped, then plays once.
			if (!rouge.isPlaying() && !vert.isPlaying() && !bleu.isPlaying() && !jaune.isPlaying()) {
				if (!hasDeathBeenPlayedOnce) {
					perdu.play();
					hasDeathBeenPlayedOnce = true;
				}
			}
			gameOver.draw(score);
		}
	}

	public void mousePressed() {
		// The pixel colour under the cursor selects the quadrant: a 255 channel under the
		// 125-alpha overlay becomes 130 (0x82), so both dimmed and bright shades are matched.
		int couleurpoint = get(mouseX, mouseY);
		// Clicks are only taken when numberclick is at least numberround and the game is not lost.
		if (numberclick >= numberround && !isloosing) {
			// click evaluation
			switch (couleurpoint) {
				case (0xFF000082):
					indcareclic.append(3);
					drawcarre(3);
					break;
				case (0xFF0000FF):
					indcareclic.append(3);
					drawcarre(3);
					break;
				case (0xFF008200):
					indcareclic.append(0);
					drawcarre(0);
					break;
				case (0xFF00FF00):
					indcareclic.append(0);
					drawcarre(0);
					break;
				case (0xFF820000):
					indcareclic.append(1);
					drawcarre(1);
					break;
				case (0xFF828200):
					indcareclic.append(2);
					drawcarre(2);
					break;
				case (0xFFFF0000):
					indcareclic.append(1);
					drawcarre(1);
					break;
				case (0xFFFFFF00):
					indcareclic.append(2);
					drawcarre(2);
					break;
				default:
					break;
			}
		}
	}
	
	public void keyPressed() {
		// Only logs the key; input has no effect on the game.
		println(key, keyCode);
		println("désactivé");
	}

	/**
	 * nocarr 0 is green top-left, 1 red top-right, 2 yellow bottom-left and 3 blue bottom-right;
	 * any other value paints no quadrant.
	 */
	public void drawcarre(int nocarr) {
		strokeWeight(1);
		switch (nocarr) {
			case 0:
				fill(0, 255, 0);
				arc(width / 2, height / 2, width - 10, height - 10, -PI, -PI / 2);
				if (!isRedrawing) {
					s1carGH = millis();
				}
				if (!vert.isPlaying() && needtoplayvert) {
					vert.play();
				}
				break;
			case 1:
				fill(255, 0, 0);
				arc(width / 2, height / 2, width - 10, height - 10, -PI / 2,
						0);
				if (!isRedrawing) {
					s1carDH = millis();
				}
				if (!rouge.isPlaying() && needtoplayrouge) {
					rouge.play();
				}
				break;
			case 2:
				fill(255, 255, 0);
				arc(width / 2, height / 2, width - 10, height - 10, PI / 2,
						PI);
				if (!isRedrawing) {
					s1carGB = millis();
				}
				if (!jaune.isPlaying() && needtoplayjaune) {
					jaune.play();
				}
				break;
			case 3:
				fill(0, 0, 255);
				arc(width / 2, height / 2, width - 10, height - 10, 0, PI / 2);
				if (!isRedrawing) {
					s1carDB = millis();
				}
				if (!bleu.isPlaying() && needtoplaybleu) {
					bleu.play();
				}
				break;
			default:
				break;
		}

		// Repaints the centre disc, rim and divider lines over the bright arc.
		strokeWeight(10);
		fill(colbc);
		ellipse(width / 2, height / 2, width / 3, height / 3);
		noFill();
		ellipse(width / 2, height / 2, width - 10, height - 10);
		line(width / 2, height / 3, width / 2, 5);
		line(width / 2, height - height / 3, width / 2, height - 5);
		line(width / 3, height / 2, 5, height / 2);
		line(width - width / 3, height / 2, width - 5, height / 2);

	}

	public void verify() {
		// verify answers
		if (indcareclic.size() <= indcarejeux.size()) {
			for (int i = 0; i < indcareclic.size(); i++) {
				if (indcareclic.get(i) != indcarejeux.get(i)) {
					isloosing = true;
				}
			}
		}

		// Equal lengths mean the round is complete, so the sequence is replayed again.
		if (indcareclic.size() == indcarejeux.size()) {
			needToDraw = true;

			if (isloosing) {
				fill(255);
				rect(width / 2, height / 2, width, height);
				fill(0);
				comic = createFont("COMIC.TTF", 45);
				textFont(comic);
				textSize(width);
				textAlign(CENTER);
				text("Perdu. Votre score est de " + str(score), width / 2,
						height / 2);
			} else {
				// random choice
				indcareclic = new IntList();
				indcarejeux.append(parseInt(random(0, 4)));

				// score
				score++;
			}
		}

		// draw a sequency
		if (needToDraw) {
			if (!isstilltaken) {
				// Keeps ind inside the sequence before indexing it.
				if (ind > indcarejeux.size() - 1) {
					ind = indcarejeux.size() - 1;
				}
				drawcarre(indcarejeux.get(ind));
				ind++;
			}
			// For example, with sequence [2, 0], yellow lights and ind becomes 1; green lights
			// after yellow's 610 ms, ind becomes 2, and the replay stops and resets.
			if (ind == indcarejeux.size()) {
				needToDraw = false;
				ind = 0;
			}
		}
	}

	/**
	 * Repaints the white loss screen with the final score on every frame.
	 */
	class GameOverState {

		PFont comic;

		public void draw(int score) {
			background(255);

			// text
			comic = createFont("COMIC.TTF", 45);
			textFont(comic);

			textAlign(CENTER);

			// score
			fill(0);
			text("Vous avez perdu. Votre score est de " + str(score),
					width / 2, height / 2);
		}
	}

	public static void main(String[] passedArgs) {
		// The sketch class name for PApplet.main; any command-line arguments are appended after
		// it.
		String[] appletArgs = new String[] { "simon" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
