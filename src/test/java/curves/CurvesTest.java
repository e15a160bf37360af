/*
 * Tests the curve classes by driving them with hand-picked segments and checking printed output
 * and averaged speeds against values worked out by hand. Before each test, standard output and
 * error are redirected into byte buffers, and they are restored afterwards so the printed rows and
 * error text can be parsed. The generation tests build random sets around a fixed segment and
 * accept a result when each segment's speed is within a relative tolerance of its target. Those
 * tests have timeouts so that a generator that keeps retrying fails instead of hanging.
 */
package curves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The curve library and curves.Main. Standard output and error are captured.
 */
public class CurvesTest {

    /**
     * These are the same thirteen values as the main window's default fixed segment.
     */
    static final String FIXED = "3,-2,4,-3,3,-2,0,-3,2,3,-3,3,-2";
    static final double STEP = 0.01;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * These are captured when the instance is created, before capture() swaps the streams, so
     * restore() puts back the real ones.
     */
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;

    @Before
    public void capture() {
        // Autoflush sends each println to the buffer at once, so the text is there when the test
        // reads it.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore() {
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    @Test
    public void mainPrintsTheCurveFromZeroToThree() {
        Main.main(new String[0]);
        String[] rows = out.toString().trim().split("\n");
        // About 3000 rows over 0 to 3 means a step of 0.001; one row either side allows for
        // rounding in whether the end points get printed.
        assertTrue(rows.length >= 2999 && rows.length <= 3001);
        String[] first = rows[0].split("\t");
        assertEquals(2, first.length);
        assertEquals(0, Double.parseDouble(first[0]), 0);
        assertEquals(0, Double.parseDouble(first[1]), 0);
        String[] last = rows[rows.length - 1].split("\t");
        assertEquals(2, last.length);
        assertEquals(3, Double.parseDouble(last[0]), 0.002);
    }

    @Test
    public void segmentFromStringGivesTheFormula() {
        // Taken with the two checks below, the thirteen values split into six sine coefficients a1
        // to a6 followed by seven cosine coefficients b0 to b6.
        curveSegment seg = new curveSegment("1,2,3,4,5,6,7,8,9,10,11,12,13");
        // t=0: only the cosines count, so the sum of b.
        assertEquals(7 + 8 + 9 + 10 + 11 + 12 + 13, seg.getVal(0), 1e-9);
        // t=0.25 at period 2 is a quarter cycle: a1 - a3 + a5 + b0 - b2 + b4 - b6.
        assertEquals(1 - 3 + 5 + 7 - 9 + 11 - 13, seg.getVal(0.25), 1e-9);
        // A shift moves t.
        assertEquals(seg.getVal(0.4), new curveSegment(seg, 0.15).getVal(0.25), 1e-9);
    }

    @Test
    public void malformedSegmentStringIsReported() {
        // The constructor reports the bad string on standard error and does not throw, so no
        // exception is expected here.
        new curveSegment("1,2,x");
        assertTrue(err.toString().startsWith("string format incorrect for curveSegment:"));
        assertTrue(err.toString().contains("1,2,x"));
    }

    @Test
    public void setBlendsItsSegments() {
        curveSet set = new curveSet(new curveSegment(), new curveSegment(), new curveSegment());
        for (double t : new double[] {-0.5, 0, 1, 2, 3, 3.5}) {
            assertEquals(0, set.getVal(t), 0);
        }
        // At t = 0.05 the first segment is halfway up its 0.1-wide fade-in, so the set gives
        // exactly half of its value.
        assertEquals(set.segs[0].getVal(0.05) / 2, set.getVal(0.05), 1e-9);
        // Segment 1 covers 1 to 2, so set time 1.5 maps to local time 0.5 at full weight.
        assertEquals(set.segs[1].getVal(0.5), set.getVal(1.5), 1e-9);

        // A step of 0.5 over 0 to 3 gives 7 rows, and row 3 is at t = 1.5. With the flag set, a
        // third column appears, holding the covering segment evaluated at the set time.
        set.plot(0.5, true);
        String[] rows = out.toString().trim().split("\n");
        assertEquals(7, rows.length);
        String[] row = rows[3].split("\t");
        assertEquals(1.5, Double.parseDouble(row[0]), 0);
        assertEquals(set.getVal(1.5), Double.parseDouble(row[1]), 1e-9);
        assertEquals(set.segs[1].getVal(1.5), Double.parseDouble(row[2]), 1e-9);

        out.reset();
        // Differential rows sit at interval midpoints 0.25, 0.75, 1.25, 1.75, each holding the
        // squared change divided by the step.
        set.plotDifferential(0.5);
        row = out.toString().split("\n")[3].split("\t");
        assertEquals(2, row.length);
        assertEquals(1.75, Double.parseDouble(row[0]), 0);
        assertEquals(Math.pow(set.getVal(2) - set.getVal(1.5), 2) / 0.5,
                Double.parseDouble(row[1]), 1e-9);
    }

    @Test
    public void averageSpeedIsRootMeanSquarePlusOne() {
        // Slots 1 to 3 are the segments; slot 0 covers the whole set, which is why the
        // acceleration check divides by 300, the sample count over 0 to 3 at 0.01.
        double[] V = new double[4];
        curveSegment zero = new curveSegment("0,0,0,0,0,0,0,0,0,0,0,0,0");
        new curveSet(zero, zero, zero).calcAvgV(STEP, V);
        // No motion gives sqrt(0 + 1) = 1 in every slot.
        assertArrayEquals(new double[] {1, 1, 1, 1}, V, 0);

        // sin(2 pi t) * 10 over half a cycle per segment: RMS speed 20 pi / sqrt(2).
        curveSegment wave = new curveSegment("10,0,0,0,0,0,0,0,0,0,0,0,0");
        new curveSet(wave, wave, wave).calcAvgV(0.25, STEP, V);
        // sqrt(200·π² + 1) is about 44.4; the 0.5 tolerance absorbs sampling and ramp effects.
        assertEquals(Math.sqrt(2 * Math.PI * Math.PI * 100 + 1), V[1], 0.5);

        // A constant moves only in the fade ramps, 5 over 0.1, a fifth of each segment.
        curveSegment flat = new curveSegment("0,0,0,0,0,0,5,0,0,0,0,0,0");
        curveSet flatSet = new curveSet(flat, flat, flat);
        flatSet.calcAvgV(0, STEP, V);
        // Speed 50 over 20% of each segment gives a mean square of 500, and sqrt(501) is about
        // 22.4.
        assertEquals(Math.sqrt(0.2 * 50 * 50 + 1), V[2], 1);
        // A first argument of 0.15, wider than the 0.1 ramps, leaves only flat samples, so each
        // slot is 1.
        flatSet.calcAvgV(0.15, STEP, V);
        assertArrayEquals(new double[] {1, 1, 1, 1}, V, 1e-9);

        double[] A = new double[4];
        // Here V is the mean absolute speed without the +1: 0.2 × 50 = 10.
        flatSet.calcAvgVA(STEP, V, A);
        assertEquals(0.2 * 50, V[2], 1);
        // Its acceleration is only at the ramps' kinks, whose slope changes sum to 550.
        assertEquals(550 / STEP / 300, A[0], 2);
    }

    /**
     * Generation retries random segments, so the timeout turns an endless search into a failure.
     */
    @Test(timeout = 30000)
    public void generationMatchesTheFixedSegment() {
        double[] V = new double[4];
        curveSegment fixed = new curveSegment(FIXED);
        // By default the fixed segment takes position 2, so segs[1] keeps its b values; the last
        // argument 1 below moves it to segs[0].
        curveSet set = new curveSet(fixed, 0.3, STEP, 2);
        set.calcAvgV(STEP, V);
        assertNear(V[2], V[1], 0.3);
        assertNear(V[2], V[3], 0.3);
        assertArrayEquals(fixed.b, set.segs[1].b, 0);

        set = new curveSet(fixed, 0.3, STEP, 2, 1);
        set.calcAvgV(STEP, V);
        assertNear(V[1], V[2], 0.3);
        assertNear(V[1], V[3], 0.3);
        assertArrayEquals(fixed.a, set.segs[0].a, 0);
    }

    @Test(timeout = 30000)
    public void generationMeetsTargetDifficulties() {
        double[] V = new double[4];
        curveSegment fixed = new curveSegment(FIXED);
        // Targets apply to the non-fixed positions in order, so with position 2 fixed, 120 goes to
        // segment 1 and 180 to segment 3.
        curveSet set = new curveSet("120,180", fixed, 0.3, STEP, 2, 2);
        set.calcAvgV(STEP, V);
        assertNear(120, V[1], 0.3);
        assertNear(180, V[3], 0.3);

        // Zero marks the fixed position in a three-value list. The extra 0.1 is the gap, which is
        // passed to calcAvgV as well.
        set = new curveSet("0,150,150", fixed, 0.3, STEP, 2, 1, 0.1);
        set.calcAvgV(0.1, STEP, V);
        assertNear(150, V[2], 0.3);
        assertNear(150, V[3], 0.3);
        assertArrayEquals(fixed.b, set.segs[0].b, 0);

        // The string form matches how the main window builds a set; the shifts list sets each
        // segment's shift in order.
        set = new curveSet("150,150,0", FIXED, 0.3, STEP, 2, 3, 0.1, "0.1,0.2,0.3");
        set.calcAvgV(0.1, STEP, V);
        assertNear(150, V[1], 0.3);
        assertNear(150, V[2], 0.3);
        assertArrayEquals(fixed.a, set.segs[2].a, 0);
        assertArrayEquals(fixed.b, set.segs[2].b, 0);
        for (int i = 0; i < 3; i++) {
            assertEquals(0.1 * (i + 1), set.segs[i].shift, 1e-12);
        }
    }

    /**
     * The check is relative: with target 150 and diff 0.3, v may be 105 to 195, and the 1e-9 keeps
     * exact boundaries passing.
     */
    static void assertNear(double target, double v, double diff) {
        assertTrue(v + " not within " + diff + " of " + target,
                Math.abs(v / target - 1) <= diff + 1e-9);
    }
}
