/*
 * Joins three curveSegments end to end over t in [0, 3], with segment k covering [k, k+1] at local
 * t − k, and fades each one to zero at its ends so that neighbours meet at zero. Most constructors
 * keep one segment as given and redraw the others at random until calcAvgV reports a speed close
 * enough to the fixed segment or to a target value; they loop until that match succeeds. plot and
 * plotDifferential print tab-separated samples of the joined curve, and calcAvgVA and calcAvgV
 * estimate speed and acceleration by finite differences of getVal.
 */
package curves;

public class curveSet {

    /**
     * Always three entries; getVal and the index arithmetic in the other methods assume this
     * length.
     */
    public curveSegment[] segs = new curveSegment[3];
    /**
     * Width in t of the linear fade-in and fade-out at each end of a segment.
     */
    double overlap = 0.1;
    /**
     * One-based position of the segment kept as given, so it indexes V directly as V[segFixed],
     * while the matching segs index is segFixed − 1.
     */
    int segFixed = 2; // use the 2nd segment as the fixed curvesegment

    /**
     * Copies only the coefficients of each argument, so these segments have period 2 and shift 0
     * whatever the arguments held, and later changes to the arguments do not reach the set.
     */
    public curveSet(curveSegment seg1, curveSegment seg2, curveSegment seg3) {
        segs[0] = new curveSegment(seg1);
        segs[1] = new curveSegment(seg2);
        segs[2] = new curveSegment(seg3);
    }

    /**
     * Rejection sampling: segs[0] is redrawn until its speed V[1] is within the relative tolerance
     * diff of V[2], then segs[2] is redrawn until V[3] meets the same test; e.g. diff = 0.2
     * accepts V[1] = 12 against V[2] = 10, since |12/10 − 1| = 0.2.
     */
    public curveSet(curveSegment seg2, double diff, double step, double period) {
        // create a curveSet object, using the given seg2 as 2nd segment, then seg1 and seg3 is selected by comparing the velocity of generated curves
        segs[1] = new curveSegment(seg2);
        segs[1].period = period;
        segs[0] = new curveSegment(); // seg[0] gets a default value first, then may be changing by following code
        segs[0].period = period;
        segs[2] = new curveSegment();// seg[2] gets a default value first, then may be changing by following code
        segs[2].period = period;

        double[] V = new double[4];  // V[0] is for average velocity for whole 3-segements. v[1], v[2] and v[3] are average speed for segment 1, 2 and 3
        do {
            calcAvgV(step, V);
            System.err.print("trying seg[0]:  ");
            System.err.printf("%8.2f%8.2f%8.2f\n", V[1], V[2], V[3]);
            if (Math.abs(V[1] / V[2] - 1) <= diff) {  // speed difference between 1st and 2nd segment is acceptable

                do { // now focus on change 3rd segment 
                    calcAvgV(step, V);
                    System.err.print("trying seg[2]:  ");
                    System.err.printf("%8.2f%8.2f%8.2f\n", V[1], V[2], V[3]);
                    if (Math.abs(V[3] / V[2] - 1) <= diff) { // speed difference between 2nd and 3rd segment is acceptable
                        return; // after found a suitable seg[2]
                    }
                    segs[2] = new curveSegment();
                    segs[2].period = period;
                } while (true);
            }
            // Reached only when segs[0] failed the test, because once the inner loop starts it
            // leaves only through the return.
            segs[0] = new curveSegment();  // re-generate seg[0] if its difficulty doesn't match seg[1]
            segs[0].period = period;
        } while (true);
    }

    /**
     * Extends the previous constructor to any fixed position: with segFixed = 3, fixedSeg goes to
     * segs[2], and V[1] and V[2] are each compared against V[3]. Flexible segments are settled in
     * order, each redrawn until its own speed is within diff of the fixed one.
     */
    public curveSet(curveSegment fixedSeg, double diff, double step, double period, int segFixed) {
        // create a curveSet object, using the given fixedSeg as segment number segFixed, then the other segments are selected by comparing the velocity of generated curves
        this.segFixed = segFixed;

        for (int i = 0; i < 3; i++) {
            if (this.segFixed == i + 1) {
                segs[i] = new curveSegment(fixedSeg);
            } else {
                segs[i] = new curveSegment();
            }
            // Set after construction so that copied and random segments share one angular scale,
            // since the copy constructor leaves period at 2.
            segs[i].period = period;
        }

        double[] V = new double[4];  // V[0] is for average velocity for whole 3-segements. v[1], v[2] and v[3] are average speed for segment 1, 2 and 3
        for (int i = 0; i < 3; i++) {
            if (this.segFixed != i + 1) {
                do {
                    calcAvgV(step, V);
                    System.err.printf("trying seg[%d]: ", i);
                    System.err.printf("%8.2f%8.2f%8.2f  ", V[1], V[2], V[3]);
                    System.err.printf("diff=%8.2f\n", Math.abs(V[i + 1] / V[this.segFixed] - 1));
                    if (Math.abs(V[i + 1] / V[this.segFixed] - 1) <= diff) { // speed difference between seg[i] and the fixed segment is acceptable
                        break;
                    }
                    segs[i] = new curveSegment();  // re-generate seg[i] if its difficulty doesn't match the fixed segment
                    segs[i].period = period;
                } while (true);
            }
        }
    }

    /**
     * Matches each flexible segment to its own target speed instead of to the fixed segment; e.g.
     * with segFixed = 2 the string "10,12" gives segs[0] target 10 and segs[2] target 12.
     */
    public curveSet(String flexSegDifficulties, curveSegment fixedSeg, double diff, double step, double period, int segFixed) {
        String[] parms = flexSegDifficulties.split(",");
        Double[] segDiffs = new Double[3];
        int nFlex = 0;
        this.segFixed = segFixed;
        for (int i = 0; i < 3; i++) {
            if (this.segFixed == i + 1) {
                segs[i] = new curveSegment(fixedSeg);
            } else {
                segs[i] = new curveSegment();
                // nFlex advances only at flexible positions, so the list needs one entry per
                // flexible segment; fewer entries throw on the array access.
                segDiffs[i] = Double.valueOf(parms[nFlex].trim());
                nFlex++;
            }
            segs[i].period = period;
        }
        double[] V = new double[4];
        for (int i = 0; i < 3; i++) {
            if (this.segFixed != i + 1) {
                do {
                    calcAvgV(step, V);
                    System.err.printf("trying seg[%d]: ", i);
                    System.err.printf("%8.2f%8.2f%8.2f  ", V[1], V[2], V[3]);
                    System.err.printf("diff=%8.2f\n", Math.abs(V[i + 1] / segDiffs[i] - 1));
                    if (Math.abs(V[i + 1] / segDiffs[i] - 1) <= diff) { // speed of seg[i] is close enough to its target difficulty
                        break;
                    }
                    segs[i] = new curveSegment();  // re-generate seg[i] if its difficulty doesn't match its target
                    segs[i].period = period;
                } while (true);
            }
        }
    }

    /**
     * Like the previous constructor, but the target list is indexed by segment position and speeds
     * come from calcAvgV with gap. With segFixed = 2 the string needs three entries, such as
     * "10,x,12", and the middle entry is never parsed.
     */
    public curveSet(String flexSegDifficulties, curveSegment fixedSeg, double diff, double step, double period, int segFixed, double gap) {
        String[] parms = flexSegDifficulties.split(",");
        Double[] segDiffs = new Double[3];
        this.segFixed = segFixed;
        for (int i = 0; i < 3; i++) {
            if (this.segFixed == i + 1) {
                segs[i] = new curveSegment(fixedSeg);
            } else {
                segs[i] = new curveSegment();
                segDiffs[i] = Double.valueOf(parms[i].trim());
            }
            segs[i].period = period;
        }
        double[] V = new double[4];
        for (int i = 0; i < 3; i++) {
            if (this.segFixed != i + 1) {
                do {
                    calcAvgV(gap, step, V);
                    System.err.printf("trying seg[%d]: ", i);
                    System.err.printf("%8.2f%8.2f%8.2f  ", V[1], V[2], V[3]);
                    System.err.printf("diff=%8.2f\n", Math.abs(V[i + 1] / segDiffs[i] - 1));
                    if (Math.abs(V[i + 1] / segDiffs[i] - 1) <= diff) { // speed of seg[i] is close enough to its target difficulty
                        break;
                    }
                    segs[i] = new curveSegment();  // re-generate seg[i] if its difficulty doesn't match its target
                    segs[i].period = period;
                } while (true);
            }
        }
    }

    /**
     * Builds the fixed segment from a 13-value coefficient string. Every segment, redrawn ones
     * included, gets the shift at its position in the comma-separated shifts list, which must hold
     * three entries. Targets are read by position, as in the gap constructor.
     */
    public curveSet(String flexSegDifficulties, String fixedSegParameters, double diff, double step, double period, int segFixed, double gap, String shifts) {
        String[] parms = flexSegDifficulties.split(",");
        String[] segShifts=shifts.split(",");
        Double[] segDiffs = new Double[3];

        this.segFixed = segFixed;
        for (int i = 0; i < 3; i++) {
            if (this.segFixed == i + 1) {
                segs[i] = new curveSegment(fixedSegParameters,Double.valueOf(segShifts[i]));
            } else {
                segs[i] = new curveSegment(Double.valueOf(segShifts[i]));
                segDiffs[i] = Double.valueOf(parms[i].trim());
            }
            segs[i].period = period;
        }

        double[] V = new double[4];
        for (int i = 0; i < 3; i++) {
            if (this.segFixed != i + 1) {
                do {
                    calcAvgV(gap, step, V);
                    System.err.printf("trying seg[%d]: ", i);
                    System.err.printf("%8.2f%8.2f%8.2f  ", V[1], V[2], V[3]);
                    System.err.printf("diff=%8.2f\n", Math.abs(V[i + 1] / segDiffs[i] - 1));
                    if (Math.abs(V[i + 1] / segDiffs[i] - 1) <= diff) { // speed of seg[i] is close enough to its target difficulty
                        break;
                    }
                    // Passing the same shift means only the coefficients change between tries.
                    segs[i] = new curveSegment(Double.valueOf(segShifts[i]));  // re-generate seg[i] if its difficulty doesn't match its target
                    segs[i].period = period;
                } while (true);
            }
        }
    }

    /**
     * Each segment's value is scaled by a weight that rises linearly from 0 to 1 over its first
     * overlap of t and falls back to 0 over its last. E.g. with overlap 0.1, t = 1.05 gives ratio
     * 0.5 and returns half of segs[1] at local t 0.05. At every integer t the weight is 0, and any
     * t outside [0, 3] returns 0.
     */
    public double getVal(double t) {
        double val = 0;
        double ratio = 0;

        if (t >= 0 && t < overlap) {
            ratio = t / overlap;
            val = segs[0].getVal(t) * ratio;
        }
        if (t >= overlap && t <= 1 - overlap) {
            val = segs[0].getVal(t);
        }
        if (t > 1 - overlap && t <= 1) {
            ratio = (t - 1 + overlap) / overlap;
            val = segs[0].getVal(t) * (1 - ratio);
        }
        //---- next segment    
        if (t > 1 && t < 1 + overlap) {
            ratio = (t - 1) / overlap;
            val = segs[1].getVal(t - 1) * ratio;
        }
        if (t >= 1 + overlap && t <= 2 - overlap) {
            val = segs[1].getVal(t - 1);
        }
        if (t > 2 - overlap && t <= 2) {
            ratio = (t - 2 + overlap) / overlap;
            val = segs[1].getVal(t - 1) * (1 - ratio);
        }
        //---- next segment
        if (t > 2 && t < 2 + overlap) {
            ratio = (t - 2) / overlap;
            val = segs[2].getVal(t - 2) * ratio;
        }
        if (t >= 2 + overlap && t <= 3 - overlap) {
            val = segs[2].getVal(t - 2);
        }
        if (t > 3 - overlap && t <= 3) {
            ratio = (t - 3 + overlap) / overlap;
            val = segs[2].getVal(t - 2) * (1 - ratio);
        }

        return val;
    }

    /**
     * Cross-fades adjacent segments instead of fading through zero, placing each blend window
     * outside the fixed segment's unit wherever it has a neighbour. Any segFixed other than 1, 2
     * or 3 yields 0.
     */
    public double getVal_old1(double t) {
        double val = 0;
        double ratio = 0;

        if (segFixed == 1) {
            if (t < overlap) {
                ratio = t / overlap;
                val = segs[0].getVal(t) * ratio;
            }
            if (t >= overlap && t <= 1) {
                val = segs[0].getVal(t);
            }
            if (t > 1 && t < 1 + overlap) {
                ratio = (t - 1) / overlap;
                // The weights 1 − ratio and ratio sum to 1, so the value moves from segs[0] to
                // segs[1] across (1, 1 + overlap), with segs[0] evaluated past its own unit.
                val = segs[0].getVal(t) * (1 - ratio) + segs[1].getVal(t - 1) * ratio;
            }
            if (t >= 1 + overlap && t <= 2 - overlap) {
                val = segs[1].getVal(t - 1);
            }
            if (t > 2 - overlap && t < 2 + overlap) {
                // This window is 2·overlap wide, so dividing by 2·overlap still runs ratio from 0
                // to 1; e.g. overlap 0.1 and t = 2 give 0.5.
                ratio = (t - (2 - overlap)) / (2 * overlap); // change ratio slower
                val = segs[1].getVal(t - 1) * (1 - ratio) + segs[2].getVal(t - 2) * ratio;
            }
            if (t >= 2 + overlap && t <= 3) {
                val = segs[2].getVal(t - 2);
            }
        }

        if (segFixed == 2) {
            if (t < overlap) {
                val = segs[0].getVal(t) * (t / overlap);
            }
            if (t >= overlap && t <= 1 - overlap) {
                val = segs[0].getVal(t);
            }
            if (t > 1 - overlap && t < 1) {
                // The weights (1 − t)/overlap and (t − 1 + overlap)/overlap add to 1; e.g. overlap
                // 0.1 and t = 0.95 give 0.5 each.
                val = segs[0].getVal(t) * (1 - t) / overlap + segs[1].getVal(t - 1) * (t - 1 + overlap) / overlap;
            }
            if (t >= 1 && t <= 2) {
                val = segs[1].getVal(t - 1);
            }
            if (t > 2 && t < 2 + overlap) {
                val = segs[1].getVal(t - 1) * (2 + overlap - t) / overlap + segs[2].getVal(t - 2) * (t - 2) / overlap;
            }
            if (t >= 2 + overlap && t <= 3) {
                val = segs[2].getVal(t - 2);
            }
        }

        if (segFixed == 3) {
            if (t < overlap) {
                ratio = t / overlap;
                val = segs[0].getVal(t) * ratio;
            }
            if (t >= overlap && t <= 1 - overlap) {
                val = segs[0].getVal(t);
            }
            if (t > 1 - overlap && t < 1 + overlap) {
                // Dividing by 2 stretches ratio over the window from 1 − overlap to 1 + overlap,
                // so t = 1 gives 0.5.
                ratio = (t - 1 + overlap) / overlap / 2;
                val = segs[0].getVal(t) * (1 - ratio) + segs[1].getVal(t - 1) * ratio;
            }
            if (t >= 1 + overlap && t <= 2 - overlap) {
                val = segs[1].getVal(t - 1);
            }
            if (t > 2 - overlap && t < 2) {
                ratio = (t - 2 + overlap) / overlap;
                val = segs[1].getVal(t - 1) * (1 - ratio) + segs[2].getVal(t - 2) * ratio;
            }
            if (t >= 2 && t <= 3) {
                val = segs[2].getVal(t - 2);
            }
        }

        return val;
    }

    public void plot(double step) {
        this.plot(step, false);
    }

    /**
     * With showSegs, adds the raw value of the segment containing t; n = floor(t) is capped at 2
     * so that t = 3 still indexes segs[2].
     */
    public void plot(double step, boolean showSegs) {
        double start = 0;
        double end = 3;
        int n = 0;
        while (start <= end) {
            System.out.print(start);
            System.out.print("\t");
            System.out.print(getVal(start));
            if (showSegs) {
                n = (int) start;
                n = n > 2 ? 2 : n;
                System.out.print("\t");
                System.out.print(segs[n].getVal(start));
            }
            System.out.println();
            start += step;
        }
    }

    public void plotDifferential(double step) {
        this.plotDifferential(step, false);
    }

    /**
     * The first column is the midpoint of each step, where the forward difference is centred. The
     * second is the squared difference divided by step, so a change of 0.02 over step 0.01 prints
     * 0.04. The segment column prints the plain difference quotient.
     */
    public void plotDifferential(double step, boolean showSegs) {
        double start = 0;
        double end = 3;
        int n = 0;
        while (start <= end) {
            System.out.print(start + 0.5 * step);
            System.out.print("\t");
            System.out.print(Math.pow((getVal(start + step) - getVal(start)), 2) / step);
            if (showSegs) {
                n = (int) start;
                n = n > 2 ? 2 : n;
                System.out.print("\t");
                System.out.print((segs[n].getVal(start + step) - segs[n].getVal(start)) / step);
            }
            System.out.println();
            start += step;
        }
    }

    /**
     * Adds to V and A without clearing them first, so callers pass zeroed arrays of length 4.
     * Index 0 holds the mean over all samples and 1..3 the mean per segment. Speed is the absolute
     * first forward difference over step, and acceleration the absolute second difference over
     * step². Near t = 3 the look-ahead samples pass 3, where getVal returns 0.
     */
    public void calcAvgVA(double step, double[] V, double[] A) {
        int[] n = {0, 0, 0, 0};
        int seg;
        double speed, acce;
        for (double i = 0; i < 3; i = i + step) {
            seg = (int) i;
            seg = seg > 2 ? 2 : seg;
            speed = (getVal(i + step) - getVal(i)) / step;
            speed = Math.abs(speed);
            acce = (getVal(i + 2 * step) - 2 * getVal(i + step) + getVal(i)) / step / step;
            acce = Math.abs(acce);
            V[0] += speed;  //for overall 3 seconds
            A[0] += acce;
            n[0]++;
            V[seg + 1] += speed; // for specific segment(1,2 or 3)
            A[seg + 1] += acce;
            n[seg + 1]++;
        }
        for (int i = 0; i < 4; i++) {
            V[i] /= n[i];
            A[i] /= n[i];
        }
    }

    public void calcAvgV(double step, double[] V) {
        calcAvgV(0, step, V);
    }

    /**
     * Fills V with sqrt(mean(speed²) + 1), so a mean square of 8 gives 3. The +1 keeps each entry
     * at least 1 whenever its segment was sampled, so the constructors' ratios never divide by 0.
     * Samples within gap of an integer t are skipped; with gap 0, every sample below 3 − step
     * counts.
     */
    public void calcAvgV(double gap, double step, double[] V) {
        int[] n = {0, 0, 0, 0};
        int seg;
        double speed;
        // start from a clean accumulator, V is reused between calls
        for (int i = 0; i < 4; i++) {
            V[i] = 0;
        }
        for (double i = 0; i < 3 - step; i = i + step) {
            if ((i >= gap && i <= 1 - gap) || (i >= 1 + gap && i <= 2 - gap) || (i >= 2 + gap && i <= 3 - gap)) {
                // An i of exactly 1.0 passes the first range test, but its floor is 1, so the
                // sample counts toward the second segment.
                seg = (int) i;
                speed = (getVal(i + step) - getVal(i)) / step;
                // Squaring removes the sign and weights fast stretches more heavily than the
                // absolute value used in calcAvgVA.
                speed *= speed;
                V[0] += speed;  //for overall 3 seconds
                n[0]++;
                V[seg + 1] += speed; // for specific segment(1,2 or 3)
                n[seg + 1]++;
            }
        }
        for (int i = 0; i < 4; i++) {
            V[i] /= n[i];
            V[i] = Math.sqrt(V[i] + 1);
        }
    }

}
