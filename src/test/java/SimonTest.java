/*
 * Tests the Simon sketch end to end by launching it in a real window and reading its fields and
 * screen pixels. The sketch calls this class's draw() on its own thread after every frame. draw()
 * logs each new quadrant press, then runs the read tasks the test thread has queued, so every read
 * happens between frames. apres() posts an event from inside one frame and reads the result in a
 * later one. The tests compare the logged presses with the sketch's sequence.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.core.PApplet;
import processing.data.IntList;
import processing.event.Event;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import processing.sound.SoundFile;

/** Runs the real sketch in its window and drives it with posted mouse and key events. */
public class SimonTest {
	// Points inside each quadrant, by index: 0 green, 1 red, 2 yellow, 3 blue.
	static final int[][] CARRES = { { 250, 250 }, { 550, 250 }, { 250, 550 }, { 550, 550 } };
	/**
	 * Dimmed colour of each quadrant, compared with the pixel under its point in CARRES.
	 */
	static final int[] ETEINT = { 0xFF008200, 0xFF820000, 0xFF828200, 0xFF000082 };
	/**
	 * Lit colour of each quadrant; a press only counts as shown when the pixel equals this colour.
	 */
	static final int[] ALLUME = { 0xFF00FF00, 0xFFFF0000, 0xFFFFFF00, 0xFF0000FF };

	simon sketch;
	/**
	 * The test thread adds tasks and the sketch thread polls them, so the queue must be
	 * thread-safe.
	 */
	final Queue<FutureTask<?>> taches = new ConcurrentLinkedQueue<>();
	// Quadrants lit by a press or a replay step, in order, seen from their press times.
	final List<Integer> appuis = new ArrayList<>();
	/**
	 * Press times seen in the previous frame; any field that differs from this means a new press.
	 */
	int[] appuisAvant = new int[4];

	@BeforeEach
	void lancer() throws Exception {
		sketch = new simon();
		// Makes Processing call draw() below after the sketch's own draw, every frame.
		sketch.registerMethod("draw", this);
		PApplet.runSketch(new String[] { "simon" }, sketch);
		// Each test starts from the idle screen with all four quadrants dimmed.
		attendre(() -> tousEteints());
	}

	@AfterEach
	void arreter() {
		sketch.dispose();
		sketch.getSurface().setVisible(false);
	}

	/** Called by the sketch after each frame and its events, on its own thread. */
	public void draw() {
		// The order of these fields matches the quadrant indexes of CARRES.
		int[] temps = { sketch.s1carGH, sketch.s1carDH, sketch.s1carGB, sketch.s1carDB };
		for (int i = 0; i < 4; i++) {
			// -1 marks a press whose quadrant is not lit or whose sound does not play
			if (temps[i] != appuisAvant[i]) {
				boolean allume = sketch.get(CARRES[i][0], CARRES[i][1]) == ALLUME[i] && son(i).isPlaying();
				appuis.add(allume ? i : -1);
			}
		}
		appuisAvant = temps;
		// The count is taken before the loop, so a task added while another task runs (as apres
		// does) waits for the next frame.
		for (int n = taches.size(); n > 0; n--) {
			taches.poll().run();
		}
	}

	<T> T surSketch(Callable<T> lecture) throws Exception {
		FutureTask<T> tache = new FutureTask<>(lecture);
		taches.add(tache);
		// Fails with a timeout if the sketch stops drawing for 20 seconds.
		return tache.get(20, TimeUnit.SECONDS);
	}

	void attendre(Callable<Boolean> condition) throws Exception {
		// Each check costs one frame, so this loop polls once per frame until the 30-second
		// deadline.
		long fin = System.currentTimeMillis() + 30000;
		while (!surSketch(condition)) {
			assertTrue(System.currentTimeMillis() < fin, "the sketch never got there");
		}
	}

	/** Posts the event and reads the sketch in the frame that handles it. */
	<T> T apres(Event evenement, Callable<T> lecture) throws Exception {
		FutureTask<T> tache = new FutureTask<>(lecture);
		// The event is posted on the sketch thread, and the read is queued behind it for the next
		// frame.
		surSketch(() -> {
			sketch.postEvent(evenement);
			return taches.add(tache);
		});
		return tache.get(20, TimeUnit.SECONDS);
	}

	MouseEvent clic(int x, int y) {
		// Builds a left-button press with a click count of 1 and no native event.
		return new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1);
	}

	MouseEvent clic(int carre) {
		return clic(CARRES[carre][0], CARRES[carre][1]);
	}

	boolean tousEteints() {
		for (int i = 0; i < 4; i++) {
			if (sketch.get(CARRES[i][0], CARRES[i][1]) != ETEINT[i]) {
				return false;
			}
		}
		return true;
	}

	SoundFile son(int carre) {
		// The array order matches the quadrant indexes, so son(i) is the sound of quadrant i.
		return new SoundFile[] { sketch.vert, sketch.rouge, sketch.jaune, sketch.bleu }[carre];
	}

	boolean noirDans(int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				// Only fully opaque black counts as text or outline.
				if (sketch.get(x, y) == 0xFF000000) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void demarrageMontreLeDisqueEteintEtLeScore() throws Exception {
		Font comic = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/data/COMIC.TTF"));
		surSketch(() -> {
			assertEquals(800, sketch.width);
			assertEquals(800, sketch.height);
			assertEquals(0xFFC8C8C8, sketch.get(10, 10));
			assertEquals(0xFF000000, sketch.get(400, 100));
			assertEquals(0xFFC8C8C8, sketch.get(400, 460));
			assertTrue(noirDans(330, 360, 470, 400), "score text");
			assertEquals(0, sketch.score);
			assertEquals(comic.getName(), sketch.comic.getName());
			return null;
		});
	}

	@Test
	void rejoueLaSequenceAvecSonSon() throws Exception {
		surSketch(() -> {
			assertEquals(1, sketch.indcarejeux.size());
			// At launch, the replay of the one-step sequence logs exactly one lit, sounding press.
			assertEquals(List.of(sketch.indcarejeux.get(0)), appuis);
			return null;
		});
	}

	@Test
	void bleuSEteintApres610msCommeRouge() throws Exception {
		// Sets both press times 650 ms in the past, past the 610 ms lit time.
		surSketch(() -> sketch.s1carDB = sketch.s1carDH = sketch.millis() - 650);
		surSketch(() -> {
			assertEquals(ETEINT[3], sketch.get(CARRES[3][0], CARRES[3][1]));
			assertEquals(ETEINT[1], sketch.get(CARRES[1][0], CARRES[1][1]));
			return null;
		});
	}

	@Test
	void unClicAllumeLeCarreEtAjouteSonIndice() throws Exception {
		int carre = surSketch(() -> sketch.indcarejeux.get(0));
		apres(clic(carre), () -> {
			assertArrayEquals(new int[] { carre }, sketch.indcareclic.toArray());
			// Two entries: the startup replay, then the click.
			assertEquals(List.of(carre, carre), appuis);
			return null;
		});
	}

	@Test
	void uneMancheGagneeMonteLeScoreEtRejoueLaSequenceAllongee() throws Exception {
		int premier = surSketch(() -> sketch.indcarejeux.get(0));
		apres(clic(premier), () -> {
			// Runs after draw has logged the click, so afterwards only the replay of the longer
			// sequence is logged.
			appuis.clear();
			return null;
		});
		attendre(() -> appuis.size() == 2);
		surSketch(() -> {
			assertEquals(1, sketch.score);
			assertEquals(0, sketch.indcareclic.size());
			assertEquals(premier, sketch.indcarejeux.get(0));
			assertArrayEquals(sketch.indcarejeux.toArray(), appuis.stream().mapToInt(i -> i).toArray());
			return null;
		});
	}

	@Test
	void unMauvaisClicFaitPerdre() throws Exception {
		// Adding 1 mod 4 always gives a different quadrant; for example, 3 gives 0.
		int faux = surSketch(() -> (sketch.indcarejeux.get(0) + 1) % 4);
		apres(clic(faux), () -> null);
		attendre(() -> sketch.perdu.isPlaying());
		surSketch(() -> {
			assertEquals(0xFFFFFFFF, sketch.get(10, 10));
			assertEquals(0xFFFFFFFF, sketch.get(CARRES[faux][0], CARRES[faux][1]));
			assertTrue(noirDans(300, 370, 500, 400), "loss text");
			return null;
		});
		// After a loss, a click leaves the clicked list unchanged and the quadrant white.
		apres(clic(0), () -> {
			assertArrayEquals(new int[] { faux }, sketch.indcareclic.toArray());
			assertEquals(0xFFFFFFFF, sketch.get(CARRES[0][0], CARRES[0][1]));
			return null;
		});
	}

	@Test
	void lesTouchesSontDesactivees() throws Exception {
		PrintStream sortie = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Captures console output with autoflush, so the key handler's print is kept.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			apres(new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'a', 65, false), () -> null);
		} finally {
			System.setOut(sortie);
		}
		assertTrue(console.toString("UTF-8").contains("a 65\ndésactivé"), console.toString("UTF-8"));
		surSketch(() -> {
			assertEquals(0, sketch.score);
			assertEquals(0, sketch.indcareclic.size());
			assertEquals(1, sketch.indcarejeux.size());
			assertTrue(tousEteints());
			return null;
		});
	}

	@Test
	void laCouleurSousLeClicDonneLIndice() throws Exception {
		// A nine-step sequence means the eight matching clicks never finish the round.
		surSketch(() -> sketch.indcarejeux = new IntList(0, 0, 1, 1, 2, 2, 3, 3, 0));
		for (int carre = 0; carre < 4; carre++) {
			// the first click finds the quadrant dimmed, the second one lit by the first
			apres(clic(carre), () -> null);
			apres(clic(carre), () -> null);
		}
		// the centre disc, a black line and the background add nothing
		apres(clic(400, 460), () -> null);
		apres(clic(400, 100), () -> null);
		apres(clic(10, 10), () -> null);
		surSketch(() -> {
			assertArrayEquals(new int[] { 0, 0, 1, 1, 2, 2, 3, 3 }, sketch.indcareclic.toArray());
			assertFalse(sketch.isloosing);
			return null;
		});
	}
}
