/*
 * Runs one full-screen tracking trial: a red point waits at the left middle of the screen, and a
 * click on it starts a Swing timer that repaints at the sample interval. Each paint moves the
 * point steadily across the screen over preLine plus duration ms. After preLine the point's height
 * follows the curve. Each of these repaints logs the distance from the mouse to the point and adds
 * the squared distance to a total and to a total for the current third of the curve. When time
 * runs out, the timer writes RMS errors to a .score file and sets done, the last paint shows the
 * score or a prompt, and the next click calls quit.
 */
package tracepoint;

import curves.curveSet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JWindow;
import javax.swing.Timer;

import org.jdesktop.application.SingleFrameApplication;

public class FullScreenWindow extends JWindow {

    Timer myTimer;
    /**
     * Milliseconds since the start click; 0 means the trial has not started.
     */
    int t = 0;
    int preLine = 500;  // duration of red line in ms
    int duration = 15000; //  in ms
    int delay = 50;  // ms
    long starttime = 0;
    int pointRadius = 10;
    String logFileName;
    int x = 0;
    int y = 0;

    /**
     * Index 0 holds the sum over the whole curve and 1 to 3 hold the sums for each third; these
     * become RMS values once the trial ends.
     */
    double rms[] = {0, 0, 0, 0};
    int sampleCounts[] = {0, 0,0, 0};

    public boolean showTrj = false;
    public boolean showScore = true;


    public boolean done = false;

    PrintWriter logFile;
    curveSet Curve;
    Dimension res;

    TracePointView view;
    SingleFrameApplication app;

    public Color pointColor = Color.red;
    /**
     * Part of a segment that is left out of scoring at each edge; with 0, every sample counts.
     */
    double gap = 0;

    FullScreenWindow(double sampleRate, double preLine, double duration,
            curveSet Curve, String logFileName, int radius) {
        // Sample rate is in Hz, so 20 gives a 50 ms timer delay.
        delay = (int) (1000 / sampleRate);
        // preLine and duration arrive in seconds and are stored in ms.
        this.preLine = (int)(preLine*1000);
        this.duration = (int)(duration*1000);
        this.Curve = Curve;
        res = Toolkit.getDefaultToolkit().getScreenSize();
        pointRadius = radius;
        this.logFileName = logFileName;
        try {
            logFile = new PrintWriter(new File(logFileName+".log"));
        } catch (Exception ex) {
           System.err.print(ex.getMessage());
           throw new IllegalStateException(ex.getMessage(), ex);
        } 
        logFile.println("Trajactory:");
        logFile.println("t       x    y     M_x  M_y    Distance");
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        addMouseListener(new MouseAdapter() {

             @Override
             public void mouseMoved(MouseEvent e) {
                 super.mouseMoved(e);
             }

            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                Point2D mouseP = getMousePosition();
                // Starts only before the first tick, and only for a click within pointRadius of
                // the start point (8, height/2).
                if (t == 0 &&
                    mouseP.distance(8,res.height/2) < pointRadius) {
                // Let's start moving right
                myTimer =  new Timer(delay, new myTimerActionPerformer());
                starttime = System.currentTimeMillis();
                myTimer.start();

                }
                if (done) quit();
            }


        });

    }

    private class myTimerActionPerformer implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            // Uses wall-clock time rather than counting ticks, so late timer events do not slow
            // the point.
            t = (int) (System.currentTimeMillis() - starttime);
            if (t <= duration+preLine) {
                repaint();
            }
            else {
                myTimer.stop();
                logFile.close();
                // write rms to a log file
                for (int i=0; i<4; i++) rms[i] = Math.sqrt(rms[i]/sampleCounts[i]);
                try {
                    // The score file holds the base name followed by four RMS values, each 10 wide
                    // with 2 decimals.
                    logFile = new PrintWriter(new File(logFileName+ ".score"));
                    logFile.print(logFileName);
                    for (int i=0; i< 4; i++) logFile.printf("%10.2f", rms[i]);
                    logFile.println();
                    logFile.close();
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                }
                done = true;
                repaint();
             }

        }
    }

    public void quit() {
        app.show(view);
        dispose();
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, res.width, res.width); //Clear Screen

        // deal with the point
        g.setColor(this.pointColor);
        if (t == 0) { // initial position
            g.fillArc(8 - pointRadius,
                    res.height / 2 - pointRadius,
                    2 * pointRadius,
                    2 * pointRadius,
                    0, 360);
        } else if (!done) {
            // With screen width 1936, t=7750 and a total of 15500 ms: 1920*7750/15500+8 = 968, the
            // middle of the screen.
            x = (res.width - 16) * t / (duration+preLine) + 8;
            y = 0;
            double relativePos = 3;
            if (t < preLine) y = 0;
            else {
                // Maps the curve phase onto 0 to 3, one unit for each third.
                relativePos = 3 * (t - preLine)/(double)duration;
                y = (int) (Curve.getVal(relativePos) *
                           res.height/60.0);
            }
            // Screen y grows downward, so the curve value is measured up from the middle. With
            // height 1080, a value of 10 gives 540-180 = 360.
            y = res.height / 2 - y;
            g.fillArc(x - pointRadius, y - pointRadius,
                    pointRadius*2, pointRadius*2, 0, 360);
        }

        // calculate rms error and save it to log file
        if (t > preLine && t <= duration+preLine) {
            // distance^2 from mouse position to the center of the circle
            Point2D mouseP = getMousePosition();
            double d = mouseP.distance(x,y);
            logFile.printf("%-8d%-5d%-5d %-5d%-5d%10.2f",
                       t, x, y, (int)mouseP.getX(), (int)mouseP.getY(), d);
            logFile.println();
            d *= d;
            double relativePos = (t - preLine)*3/(double)duration;
            // A relativePos of 1.4 gives segment 2. Exactly 3.0 would give 4, so it is clamped to
            // 3.
            int seg = (int) relativePos + 1;
            seg = seg > 3 ? 3 : seg;
            // Only samples at least gap away from both segment edges are counted.
            if (relativePos >= seg-1+gap && relativePos <= seg -gap) {
                rms[0] += d;
                sampleCounts[0]++;
                rms[seg] += d;
                sampleCounts[seg]++;
            }
        }

        // draw the trj
        if (showTrj && !done) {
            g.setColor(Color.WHITE);
            int x_ = 8;
            int y_ = res.height/2;
            // Draws the path as lines joining 1024 steps of the whole run, starting from the start
            // point. It overwrites the x and y fields, so it must run after the error code above
            // that reads them.
            for (double tt = preLine; tt < duration+preLine;
                 tt+=(duration+preLine)/1024.0) {
                x = (int) ((res.width - 16) * tt / (duration+preLine) + 8);
                double relativePos = 3 * (tt - preLine)/(double)duration;
                y = (int) (Curve.getVal(relativePos) *
                           res.height/60.0);
                y = res.height / 2 - y;
                g.drawLine(x_, y_, x, y);
                x_ = x;
                y_ = y;
             }
        }

        if (done) {
            if (showScore) {
                // An RMS error of 12.5 shows as 87.50; errors of 100 or more show 0.
                double sc = 100 - rms[0];
                sc = sc > 0? sc : 0;
                g.setColor(Color.WHITE);
                g.setFont(new Font("Arial", Font.BOLD, 120));
                g.drawString(String.format("%-10.2f", sc), res.width/2-180,
                         res.height/2);
            }
            else{
                g.setColor(Color.WHITE);
                g.setFont(new Font("Arial", Font.BOLD, 50));
                g.drawString("Click to continue", res.width/2-180,
                         res.height/2);
            }
        }
    }
}
