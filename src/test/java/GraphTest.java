/*
 * Exercises Graph on a Frame that is made displayable but never shown. It checks the colours of
 * the background, grid, curve and overlay at known pixels, values interpolated from pixel columns,
 * automatic y scaling, and the smallest size that still yields an image. Each test sets size, axes
 * and data, then calls getImage before it reads coordinates or values.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GraphTest {
	Frame frame = new Frame();
	Graph g = new Graph(frame);
	
	@BeforeEach
	void display() {
		// createImage needs a displayable container, as the shown FourierAnalyzer frame is
		frame.addNotify();
	}
	
	@AfterEach
	void dispose() {
		frame.dispose();
	}
	
	@Test
	void drawsGridCurveAndOverlayInTheirColours() {
		// 200 x 100 plot area: 0.5 per pixel across, 0.2 per pixel up; major grid 50 x 20, minor 10 x 5
		g.setSize(200, 136);
		g.setXAxis(0, 100, true, true, false, "");
		g.setYAxis(0, 20, true, true, false, "");
		g.setColors(Color.black, Color.red, Color.blue, Color.white, Color.gray, Color.green);
		g.setData(new float[] { 0, 20 }, 0, 100);
		BufferedImage img = (BufferedImage)g.getImage();
		
		assertEquals(Color.black.getRGB(), img.getRGB(190, 90));
		assertEquals(Color.white.getRGB(), img.getRGB(100, 60));
		assertEquals(Color.gray.getRGB(), img.getRGB(40, 30));
		for (int x : new int[] { 10, 50, 130, 190 }) {
			// Pixel x maps to x-value x/2, where the data line from 0 to 20 has y = x/10. That
			// lies x/2 rows above row 100; for example, x = 50 gives row 75.
			assertEquals(Math.round(100 - x / 2f), g.getCoordinate(x));
			assertEquals(Color.red.getRGB(), img.getRGB(x, g.getCoordinate(x)));
		}
		
		g.saveOverlay();
		g.setData(new float[] { 20, 0 }, 0, 100);
		img = (BufferedImage)g.getImage();
		// At column 30 the saved rising curve lies at row 100 - 15 = 85, and the new falling curve
		// lies at row 15.
		assertEquals(Color.blue.getRGB(), img.getRGB(30, 85));
		assertEquals(Color.red.getRGB(), img.getRGB(30, 15));
		
		g.hideOverlay();
		img = (BufferedImage)g.getImage();
		// With the overlay hidden, its old pixel shows the background again.
		assertEquals(Color.black.getRGB(), img.getRGB(30, 85));
	}
	
	@Test
	void valueInterpolatesInsideTheDataAndReadsZeroOutside() {
		g.setSize(100, 100);
		// x-values -2 .. 8 across 100 pixels, data at 0, 2, 4
		g.setXAxis(-2, 8, false, false, false, "");
		g.setYAxis(0, 10, false, false, false, "");
		// Pixel p maps to x-value p/10 - 2. Pixel 20 gives 0, which reads 10; pixel 30 gives 1,
		// halfway from 10 to 30, so 20; pixel 50 gives 3, so 25.
		g.setData(new float[] { 10, 30, 20 }, 0, 2);
		g.getImage();
		assertEquals(10, g.getValue(20), 1e-4);
		assertEquals(20, g.getValue(30), 1e-4);
		assertEquals(25, g.getValue(50), 1e-4);
		// Pixel 0 lies at x-value -2, before the first sample, and pixel 60 lands on the last
		// sample at 4; both read 0.
		assertEquals(0, g.getValue(0), 1e-4);
		assertEquals(0, g.getValue(60));
		assertEquals(0, g.getValue(90));
		
		g.setData(new float[] { 10, 30, 20 }, 0, 0);
		// When the last setData argument is 0, pixel 30 reads 0 as well.
		assertEquals(0, g.getValue(30));
	}
	
	@Test
	void autoYScaleFitsTheLargestVisibleValue() {
		g.setSize(100, 136);
		g.setXAxis(0, 100, false, false, false, "");
		g.setYAxis(0, 0, false, false, false, "");
		// the 1000 at x-value 200 is off the right edge
		g.setData(new float[] { 0, 50, 0, 1000 }, 0, 50);
		g.getImage();
		// The visible 50 at pixel 50 maps to the top row, 0, and the value 0 maps to the bottom
		// row, 100.
		assertEquals(0, g.getCoordinate(50));
		assertEquals(100, g.getCoordinate(0));
	}
	
	@Test
	void sizeBelow37PixelsGivesNoImage() {
		g.setSize(100, 36);
		assertNull(g.getImage());
		// Zero width also gives no image.
		g.setSize(0, 100);
		assertNull(g.getImage());
		g.setSize(100, 37);
		assertNotNull(g.getImage());
	}
}
