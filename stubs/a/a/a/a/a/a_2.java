// Stand-in for the obfuscated FFT: hands on to JTransforms' FloatFFT_1D.
package a.a.a.a.a;

import org.jtransforms.fft.FloatFFT_1D;

public class a_2 {
    private final FloatFFT_1D fft;

    public a_2(int n) {
        fft = new FloatFFT_1D(n);
    }

    /** Forward real transform in place, from offset. */
    public void a(float[] data, int offset) {
        fft.realForward(data, offset);
    }

    /** Inverse real transform in place. */
    public void a(float[] data, boolean scale) {
        fft.realInverse(data, scale);
    }
}
