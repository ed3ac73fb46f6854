/*
 * Drives a live FourierAnalyzer window whose capture reads the samples that writeInput puts in
 * target/mic.raw. Each test opens the window and waits until the waveform holds 8192 samples. It
 * then checks the display, mouse readout, pausing, popup menu, overlays and resizing through
 * events dispatched on the AWT event thread. Capture threads are counted as live
 * FourierAnalyzer.AudioThread instances. stopCapture sets pause and waits until none remain, so
 * the data stays still while it is asserted on.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts FourierAnalyzer on the stand-in microphone (stubs/asound.conf, which reads target/mic.raw).
 */
class FourierAnalyzerTest {
	/**
	 * Width of one FFT bin in Hz, about 5.383, so bin 186 lies near 1001 Hz.
	 */
	static final float BIN = 44100f / 8192;
	FourierAnalyzer fa;
	float[] input;
	
	@BeforeEach
	void start() throws Exception {
		// a loud tone at bin 186 (1001 Hz) and a quieter one at bin 558 (3004 Hz)
		input = writeInput(new int[] { 8000, 4000 }, new int[] { 186, 558 });
		fa = new FourierAnalyzer();
		waitFor(() -> fa.waveform.data.length == 8192);
	}
	
	@AfterEach
	void stop() throws Exception {
		stopCapture();
		fa.dispose();
	}
	
	@Test
	void startShowsWaveformAndSpectrumOfTheInput() throws Exception {
		assertTrue(fa.isShowing());
		stopCapture();
		// Sines at whole bins repeat exactly every 8192 samples, so any read the analyzer took
		// equals the one read that writeInput returned.
		assertEquals(max(input), max(fa.waveform.data));
		assertEquals(min(input), min(fa.waveform.data));
		assertTrue(max(input) > 8000 && min(input) < -8000);
		// One sample in milliseconds, about 0.0227.
		assertEquals(1000f / 44100, fa.waveform.dres);
		
		float[] f = fa.frequency.data;
		assertEquals(BIN, fa.frequency.dres);
		// Both searches start at 1 to skip bin 0. The quiet search also skips the loud bin and its
		// two neighbours, so leakage beside the loud peak cannot win.
		int loud = 1, quiet = 1;
		for (int i=1; i<4096; i++)
			if (f[i] > f[loud])
				loud = i;
		for (int i=1; i<4096; i++)
			if (Math.abs(i - loud) > 1 && f[i] > f[quiet])
				quiet = i;
		assertEquals(186, loud);
		assertEquals(558, quiet);
		// As in FFTTest, a sine reads half its amplitude: 8000 reads 4000 and 4000 reads 2000.
		assertEquals(4000, f[186], 10);
		assertEquals(2000, f[558], 10);
	}
	
	@Test
	void mouseOverShowsReadoutAndLeavingHidesIt() throws Exception {
		stopCapture();
		int x = 182;
		onEdt(() -> fa.ac.dispatchEvent(new MouseEvent(fa.ac, MouseEvent.MOUSE_MOVED, 0, 0, x, 50, 0, false)));
		assertEquals(x, fa.xmouse);
		// Painting draws the cross marks into fa.image, which the pixel checks below read.
		onEdt(() -> fa.ac.paint(fa.ac.getGraphics()));
		
		assertEquals(x * 1000f / 44100, fa.waveform.getXValue(x), 1e-4);
		assertEquals(fa.waveform.data[x], fa.waveform.getValue(x), 0.5);
		// The frequency axis starts at 20 Hz: 20 + 182 × 5.383 gives about 999.7 Hz.
		assertEquals(20 + x * BIN, fa.frequency.getXValue(x), 1e-2);
		// 20 Hz + 182 pixels lies 0.715 of the way from bin 185 to the tone's bin 186
		assertEquals(2861, fa.frequency.getValue(x), 10);
		
		// the cross marks: white line ends around both curves, the lower one offset by half the height
		BufferedImage img = (BufferedImage)fa.image;
		int y = fa.waveform.getCoordinate(x);
		// The pixel 3 right of and 3 below the waveform point must be white.
		assertEquals(0xFFFFFFFF, img.getRGB(x+3, y+3));
		y = fa.frequency.getCoordinate(x) + fa.acSize.height/2;
		assertEquals(0xFFFFFFFF, img.getRGB(x+3, y-3));
		
		onEdt(() -> fa.ac.dispatchEvent(new MouseEvent(fa.ac, MouseEvent.MOUSE_EXITED, 0, 0, x, 50, 0, false)));
		assertEquals(-1, fa.xmouse);
	}
	
	@Test
	void leftPressPausesAndResumesRightPressDoesNot() throws Exception {
		// A right press (BUTTON3) must neither pause nor stop the capture.
		press(MouseEvent.BUTTON3);
		assertFalse(fa.pause);
		assertTrue(captureRunning());
		
		press(MouseEvent.BUTTON1);
		assertTrue(fa.pause);
		// After the pause, the capture thread ends by itself.
		waitFor(() -> !captureRunning());
		
		// the new thread opens the line again and delivers the new input
		float[] other = writeInput(new int[] { 1000 }, new int[] { 64 });
		press(MouseEvent.BUTTON1);
		assertFalse(fa.pause);
		waitFor(() -> max(fa.waveform.data) == max(other));
		assertTrue(captureRunning());
		
		// pausing and resuming at once, before the old thread sees the pause: one capture goes on
		float[] third = writeInput(new int[] { 3000 }, new int[] { 32 });
		MouseEvent left = pressEvent(MouseEvent.BUTTON1);
		// Both presses run in one event-thread task, so the old thread cannot observe the pause
		// between them.
		onEdt(() -> { fa.ac.dispatchEvent(left); fa.ac.dispatchEvent(left); });
		assertFalse(fa.pause);
		waitFor(() -> captures() == 1);
		waitFor(() -> max(fa.waveform.data) == max(third));
		// The count is checked again after 300 ms, so a second thread that started late would
		// still be caught.
		Thread.sleep(300);
		assertEquals(1, captures());
	}
	
	@Test
	void popupMenuSetsTheAxes() throws Exception {
		// 32768 is the full scale of a 16-bit sample.
		float a = 32768;
		// items in menu order: waveform timescale, amplitude, frequency range; each default last
		float[][] expected = {
			{ 0, 0 }, { 0, 10 }, { 0, 20 }, { 0, 50 },
			{ -a, a }, { -a/2, a/2 }, { -a/5, a/5 }, { -a/10, a/10 },
			{ 20, 20 }, { 20, 2000 }, { 20, 5000 }, { 20, 10000 } };
		// Within each group of four, the loop chooses index 0 last, so every choice moves the axis
		// away from the previous item's values.
		for (int i : new int[] { 1, 2, 3, 0, 5, 6, 7, 4, 9, 10, 11, 8 }) {
			choose((MenuItem)fa.popup.getItem(i));
			// Items 0 to 7 act on the waveform and items 8 to 11 on the spectrum. Items 0 to 3 and
			// 8 to 11 set the x range, and items 4 to 7 set the y range.
			Graph g = i < 8 ? fa.waveform : fa.frequency;
			float[] axis = i < 4 || i >= 8 ? new float[] { g.xmin, g.xmax } : new float[] { g.ymin, g.ymax };
			assertArrayEquals(expected[i], axis, 1e-3f, fa.popup.getItem(i).getLabel());
		}
	}
	
	@Test
	void saveDataKeepsAnOverlayUntilCleared() throws Exception {
		stopCapture();
		// w and f hold the data shown when Save is chosen; after new input arrives, the overlays
		// must still equal them.
		float[] w = fa.waveform.data, f = fa.frequency.data;
		choose(fa.mosave);
		assertTrue(fa.waveform.boverlay && fa.frequency.boverlay);
		
		float[] other = writeInput(new int[] { 1000 }, new int[] { 64 });
		press(MouseEvent.BUTTON1);
		waitFor(() -> max(fa.waveform.data) == max(other));
		stopCapture();
		assertArrayEquals(w, fa.waveform.datao);
		assertArrayEquals(f, fa.frequency.datao);
		assertTrue(fa.waveform.boverlay && fa.frequency.boverlay);
		
		choose(fa.moclear);
		assertFalse(fa.waveform.boverlay || fa.frequency.boverlay);
	}
	
	@Test
	void resizeSplitsTheCanvasBetweenTheGraphs() throws Exception {
		Insets in = fa.getInsets();
		// Insets are added so the content area is 400 × 301. The odd row goes to the lower graph:
		// 150 for the waveform and 151 for the spectrum.
		onEdt(() -> fa.setSize(400 + in.left + in.right, 301 + in.top + in.bottom));
		waitFor(() -> fa.waveform.width == 400 && fa.frequency.height == 151);
		assertEquals(150, fa.waveform.height);
		assertEquals(400, fa.frequency.width);
		assertEquals(150, fa.waveform.image.getHeight(null));
		assertEquals(151, fa.frequency.image.getHeight(null));
		assertEquals(301, fa.image.getHeight(null));
	}
	
	/** Writes four reads of sines at the given FFT bins as the stand-in's input and returns one read. */
	static float[] writeInput(int[] amps, int[] bins) throws Exception {
		// Four reads of 8192 samples, each stored as a 2-byte little-endian short.
		ByteBuffer b = ByteBuffer.allocate(4 * 8192 * 2).order(ByteOrder.LITTLE_ENDIAN);
		float[] read = new float[8192];
		for (int n=0; n<4*8192; n++) {
			double s = 0;
			for (int i=0; i<amps.length; i++)
				s += amps[i] * Math.sin(2 * Math.PI * bins[i] * n / 8192);
			short v = (short)Math.round(s);
			b.putShort(v);
			// Each read overwrites the same 8192 slots, so the last read is returned; because the
			// input is periodic, it equals every read.
			read[n % 8192] = v;
		}
		Files.createDirectories(Paths.get("target"));
		Files.write(Paths.get("target/mic.raw"), b.array());
		return read;
	}
	
	void press(int button) throws Exception {
		onEdt(() -> fa.ac.dispatchEvent(pressEvent(button)));
	}
	
	MouseEvent pressEvent(int button) {
		// The modifier mask matches the pressed button, BUTTON1 or BUTTON3.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		return new MouseEvent(fa.ac, MouseEvent.MOUSE_PRESSED, 0, mask, 10, 10, 1, false, button);
	}
	
	static void choose(MenuItem item) throws Exception {
		onEdt(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel())));
	}
	
	void stopCapture() throws Exception {
		fa.pause = true;
		waitFor(() -> !captureRunning());
	}
	
	static boolean captureRunning() {
		return captures() > 0;
	}
	
	static long captures() {
		// Counts live AudioThread instances across all JVM threads, including those still
		// finishing after a pause.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof FourierAnalyzer.AudioThread && t.isAlive()).count();
	}
	
	static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}
	
	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls for up to 200 × 50 ms = 10 s, then asserts, so a timeout fails the test instead of
		// passing silently.
		for (int i=0; i<200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}
	
	static float max(float[] d) {
		// Starts from d[0], so an empty array throws.
		float m = d[0];
		for (float v : d)
			m = Math.max(m, v);
		return m;
	}
	
	static float min(float[] d) {
		float m = d[0];
		for (float v : d)
			m = Math.min(m, v);
		return m;
	}
}
