/*
 * Builds a three-segment curve from random segments and prints it sampled every 0.001 of t.
 */
package curves;

public class Main {

    public static void main(String[] args) {
        curveSegment seg1=new curveSegment();
        curveSegment seg2=new curveSegment();
        curveSegment seg3=new curveSegment();
        curveSet myCurve=new curveSet(seg1,seg2,seg3);
        myCurve.plot(0.001);
    }
}
