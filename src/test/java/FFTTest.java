/*
 * Checks FFT.transform on 64- and 32-sample inputs: the magnitude output for a constant and a
 * sine, and the phase output, in degrees, for cosines shifted into each quadrant and for a
 * negative constant.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FFTTest {
	@Test
	void magnitudeOfConstantAndSine() {
		float[] data = new float[64], magn = new float[64];
		Arrays.fill(data, 3);
		FFT.transform(data, magn);
		// Magnitudes are scaled so that a constant 3 reads 3 at bin 0, which means the DC term is
		// not doubled.
		assertEquals(3, magn[0], 1e-5);
		assertEquals(0, magn[5], 1e-5);
		
		for (int i=0; i<64; i++)
			data[i] = 4 * (float)Math.sin(2 * Math.PI * 5 * i / 64);
		FFT.transform(data, magn);
		for (int i=0; i<64; i++)
			assertEquals(i == 5 || i == 59 ? 2 : 0, magn[i], 1e-4, "bin " + i);
	}
	
	@Test
	void phaseInEachQuadrant() {
		// cos(t + p) at bin 3 reads -p: a cosine 0, a sine (p = -90) 90
		for (int p : new int[] { 0, 45, 90, 135, -45, -90, -135 }) {
			float[] data = new float[32];
			for (int i=0; i<32; i++)
				data[i] = (float)Math.cos(2 * Math.PI * 3 * i / 32 + Math.toRadians(p));
			float[] angl = phase(data);
			assertEquals(-p, angl[3], 1e-3, "phase " + p);
			// The mirror bin 32 - 3 = 29 reads the same phase with the opposite sign.
			assertEquals(p, angl[29], 1e-3, "phase " + p);
		}
		float[] data = new float[32];
		Arrays.fill(data, -2);
		// A negative constant reads 180 degrees at bin 0, not 0.
		assertEquals(180, phase(data)[0], 1e-3);
	}
	
	/**
	 * Runs the five-array form of transform. The second and third arrays are fresh and are not
	 * read afterwards, so only the phase array is returned.
	 */
	static float[] phase(float[] data) {
		int n = data.length;
		float[] magn = new float[n], angl = new float[n];
		FFT.transform(data, new float[n], new float[n], magn, angl);
		return angl;
	}
}
