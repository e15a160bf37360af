/*
 * Builds the main window as a two-column form of text fields and check boxes filled with default
 * trial settings. Pressing Start reads the fields, builds a curveSet from the curve settings, and
 * opens a FullScreenWindow with the timing, log and radius settings. Before the window is shown,
 * the view copies the gap, both check boxes, the application and itself into the window's public
 * fields. The main frame is then hidden. If the window's constructor throws IllegalStateException,
 * an error dialog appears and the main frame stays up.
 */
package tracepoint;

import curves.curveSet;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Main window: a form with the trial's settings and a Start button that opens a FullScreenWindow.
 */
public class TracePointView extends FrameView {

    /**
     * These fields are package-visible; TracePointAppTest sets duration and logFileName and clicks
     * startButton on them directly.
     */
    JTextField sampleRate = new JTextField("20");
    JTextField preLine = new JTextField("0.5");
    JTextField duration = new JTextField("15");
    JTextField logFileName = new JTextField("trial");
    JTextField radius = new JTextField("10");
    // Random segments at period 2 have speeds of about 100 to 250, so these targets are met
    // within a few tries.
    JTextField difficulties = new JTextField("150,150,150");
    /**
     * These are the same thirteen numbers as FIXED in CurvesTest, whose generation tests aim for
     * difficulties around these defaults.
     */
    JTextField fixedSegParameters = new JTextField("3,-2,4,-3,3,-2,0,-3,2,3,-3,3,-2");
    JTextField diff = new JTextField("0.2");
    JTextField step = new JTextField("0.01");
    JTextField period = new JTextField("2");
    JTextField segFixed = new JTextField("2");
    JTextField gap = new JTextField("0");
    JTextField shifts = new JTextField("0,0,0");
    JCheckBox showTrj = new JCheckBox("Show trajectory", false);
    JCheckBox showScore = new JCheckBox("Show score", true);
    JButton startButton = new JButton("Start");

    public TracePointView(final SingleFrameApplication app) {
        super(app);
        getFrame().setTitle("TracePoint");
        // Zero rows lets the grid grow one row for each pair added, with two columns and 4-pixel
        // gaps; each addRow call fills exactly one row.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        addRow(form, "Sample rate (Hz)", sampleRate);
        addRow(form, "Red-line time (s)", preLine);
        addRow(form, "Duration (s)", duration);
        addRow(form, "Log file name", logFileName);
        addRow(form, "Point radius (px)", radius);
        addRow(form, "Difficulties", difficulties);
        addRow(form, "Fixed segment parameters", fixedSegParameters);
        addRow(form, "Tolerance", diff);
        addRow(form, "Step", step);
        addRow(form, "Period", period);
        addRow(form, "Fixed segment", segFixed);
        addRow(form, "Gap", gap);
        addRow(form, "Shifts", shifts);
        form.add(showTrj);
        // The two check boxes share a row, and the empty label fills the left cell so Start lands
        // in the right column.
        form.add(showScore);
        form.add(new JLabel());
        form.add(startButton);

        startButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Gap is parsed once because the same value goes both to curveSet and to
                // window.gap further down. Number fields are trimmed, while the difficulties,
                // fixed parameters and shifts go to curveSet as raw text.
                double g = Double.valueOf(gap.getText().trim());
                curveSet curve = new curveSet(difficulties.getText(),
                        fixedSegParameters.getText(),
                        Double.valueOf(diff.getText().trim()),
                        Double.valueOf(step.getText().trim()),
                        Double.valueOf(period.getText().trim()),
                        Integer.valueOf(segFixed.getText().trim()), g,
                        shifts.getText());
                // Declared outside the try so it can still be used after the catch block, which
                // returns.
                FullScreenWindow window;
                try {
                    window = new FullScreenWindow(
                            Double.valueOf(sampleRate.getText().trim()),
                            Double.valueOf(preLine.getText().trim()),
                            Double.valueOf(duration.getText().trim()),
                            curve, logFileName.getText().trim(),
                            Integer.valueOf(radius.getText().trim()));
                } catch (IllegalStateException ex) {
                    // The log file could not be opened: say so and stay on the main window.
                    JOptionPane.showMessageDialog(getFrame(), ex.getMessage(),
                            "Cannot start the trial", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // These public fields are assigned only after the constructor returns, so during
                // construction they still hold their defaults.
                window.gap = g;
                window.showTrj = showTrj.isSelected();
                window.showScore = showScore.isSelected();
                // The window gets the application and this view; the app test expects the main
                // frame to be visible again after the click that ends a trial.
                window.app = app;
                window.view = TracePointView.this;
                // Places the window at the screen origin, sized to its res dimensions.
                window.setBounds(0, 0, window.res.width, window.res.height);
                window.setVisible(true);
                // The main frame is hidden only once the window is showing; on the error path
                // above it is never hidden.
                getFrame().setVisible(false);
            }
        });
        setComponent(form);
    }

    /**
     * Adds a label cell followed by its field, so the two land side by side in one grid row.
     */
    private static void addRow(JPanel form, String label, JTextField field) {
        form.add(new JLabel(label));
        form.add(field);
    }
}
