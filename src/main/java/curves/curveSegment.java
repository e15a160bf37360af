/*
 * Models one curve segment as a sum of seven harmonics, a[i]·sin(i·θ) + b[i]·cos(i·θ) for i =
 * 0..6, where θ comes from t, shift and period. Constructors fill the coefficients either randomly
 * or from a comma-separated string, optionally with a shift. getVal evaluates the sum, and plot
 * prints it for t from 0 to 1. The copy constructors take only a and b, so period and shift come
 * from their own argument or from the field defaults.
 */
package curves;

import java.util.Random;

// Each curveSegment covers one unit of t
// It has 7 sine and 7 cosine coefficients : a[7], b[7]
// The period of sine and cosine functions is controlled by period
// Offset of a curveSegment is controled by an on-demand "shift"
public class curveSegment {

    public double a[] = new double[7];
    public double b[] = new double[7];
    public double period = 2;
    double shift = 0;

    public curveSegment() { // default curve contructor, creating a curve with random parameters
        Random rd = new Random();

        for (int i = 0; i < 7; i++) {
            // nextDouble lies in [0, 1), so each coefficient is uniform in [-5, 5).
            a[i] = rd.nextDouble() * 10 - 5;
            b[i] = rd.nextDouble() * 10 - 5;
        }
    }

    public curveSegment(double shift) {
        this.shift = shift;
        Random rd = new Random();

        for (int i = 0; i < 7; i++) {
            a[i] = rd.nextDouble() * 10 - 5;
            b[i] = rd.nextDouble() * 10 - 5;
        }
    }

    public curveSegment(curveSegment seg) {
        // Clone a curveSegment
        for (int i = 0; i < 7; i++) {
            a[i] = seg.a[i];
            b[i] = seg.b[i];
        }
    }

    public curveSegment(curveSegment seg, double shift) {
        // Clone a curveSegment
        this.shift = shift;
        for (int i = 0; i < 7; i++) {
            a[i] = seg.a[i];
            b[i] = seg.b[i];
        }
    }

    public curveSegment(String str) {
        int n = 0;
        String[] parms = str.split(",");
        // a[0] only ever multiplies sin(0), which is zero, so it is set rather than read; the
        // string holds 13 values, a[1]..a[6] followed by b[0]..b[6].
        a[0] = 0;
        try {
            for (int i = 1; i < 7; i++) {
                a[i] = Double.valueOf(parms[n].trim());
                n++;
            }
            for (int i = 0; i < 7; i++) {
                b[i] = Double.valueOf(parms[n].trim());
                n++;
            }
        } catch (Exception ex) {
            // A short or non-numeric string stops parsing at the bad entry; coefficients read
            // before it are kept and the rest stay 0.
            System.err.println("string format incorrect for curveSegment:");
            System.err.println(str);
        }
    }

    public curveSegment(String str, double shift) {
        int n = 0;
        this.shift = shift;
        String[] parms = str.split(",");
        a[0] = 0;
        try {
            for (int i = 1; i < 7; i++) {
                a[i] = Double.valueOf(parms[n].trim());
                n++;
            }
            for (int i = 0; i < 7; i++) {
                b[i] = Double.valueOf(parms[n].trim());
                n++;
            }
        } catch (Exception ex) {
            System.err.println("string format incorrect for curveSegment:");
            System.err.println(str);
        }
    }
    
    public void print() {
        System.out.println("a_i\tb_i");
        for (int i = 0; i < 7; i++) {
            System.out.print(a[i]);
            System.out.print("\t");
            System.out.println(b[i]);
        }
    }

    public double getVal(double t) {
        t=t+shift;
        // With the default period 2, t in [0, 1] sweeps θ over [0, 2π]; e.g. t = 0.25 gives θ =
        // π/2, where the i = 1 term reduces to a[1].
        t = t * Math.PI * period;  // 1 period of sine and cosine wave
        double val = 0;

        for (int i = 0; i < 7; i++) {
            // The i = 0 term is b[0]·cos(0) = b[0], a constant offset for the whole segment.
            val = val + a[i] * Math.sin(i * t) + b[i] * Math.cos(i * t);
        }
        return val;
    }

    public void plot(double step) {
        double start = 0;
        double end = 1;
        while (start <= end) {
            System.out.print(start);
            System.out.print("\t");
            System.out.println(getVal(start));
            start += step;
        }
    }
}
