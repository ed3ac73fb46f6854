/**
 * Computes a radix-2 discrete Fourier transform in place on separate real and imaginary arrays,
 * then turns the bins into magnitudes divided by the sample count and, in the longer overload,
 * into phase in degrees.
 */
public class FFT {
	/**
	 * Uses magn as the real work array and a fresh zeroed imaginary array. For a constant signal
	 * of 1 with four samples, bin 0 becomes 4, and 4 / 4 gives a magnitude of 1.
	 */
	public static void transform(float[] data, float[] magn) {
		int dl = data.length;
		
		System.arraycopy(data, 0, magn, 0, dl);
		float[] imag = new float[dl];
		
		complex(1, dl, magn, imag);
		
		for (int c=0; c<dl; c++)
			magn[c] = (float)Math.sqrt(magn[c]*magn[c]+imag[c]*imag[c]) / dl;
	}
	
	public static void transform(float[] data, float[] real, float[] imag, float[] magn, float[] angl) {
		int dl = data.length;
		
		// imag is read as the imaginary input, not cleared here, so the caller passes zeros for a
		// purely real signal.
		System.arraycopy(data, 0, real, 0, dl);
		
		complex(1, dl, real, imag);
		for (int c=0; c<dl; c++) {
			magn[c] = (float)Math.sqrt(real[c]*real[c]+imag[c]*imag[c]) / dl;
			if (real[c] == 0 && imag[c] == 0)
				angl[c] = 0;
			else
				angl[c] = (float)(Math.atan(imag[c] / real[c]) * 180 / Math.PI);
			
			if (real[c] < 0)
				if (imag[c] < 0)
					angl[c] -= 180;
				else
					angl[c] += 180;
		}
	}
	
	/**
	 * len must be a power of two. dir is the sign of the twiddle angle, and the output is not
	 * scaled.
	 */
	public static void complex(int dir, int len, float[] real, float[] imag) {
		float angle, wr, wi, angle2, tr, ti;
		int i, j, m, max, step;
		
		i = 0;
		j = 0; //index of the complex number to swap
		
		//bit-reversal reordering
		while (i < len) {
			// Swapping only when j >= i exchanges each bit-reversed pair once.
			if (j >= i) {
				tr = real[j];
				ti = imag[j];
				real[j] = real[i];
				imag[j] = imag[i];
				real[i] = tr;
				imag[i] = ti;
			}
			m = len/2;
			while (m >= 1 && j >= m) {
				j -= m;
				m = m/2;
			}
			j += m;
			i++;
		}
		
		max = 1;
		step = max * 2;
		
		//butterfly passes
		while (max < len) {
			angle = dir * (float)Math.PI / max;
			for (m=0; m < max; m++) {
				angle2 = angle * m;
				wr = (float)Math.cos(angle2);
				wi = (float)Math.sin(angle2);
				for (i=m; i<len; i+=step) {
					j = i + max;
					tr = wr * real[j] - wi * imag[j];
					ti = wr * imag[j] + wi * real[j];
					real[j] = real[i] - tr;
					imag[j] = imag[i] - ti;
					real[i] += tr;
					imag[i] += ti;
				}
			}
			max = step;
			step = max * 2;
		}
	}
}
