/*
 * Drives the whole application under a real display. It first points the log into a directory that
 * does not exist and expects an error dialog with the main frame still visible. It then runs a
 * 2-second trial with Robot mouse clicks and checks that the score file's second field is the root
 * mean square of the log's last column. A final click must close the trial window and bring the
 * main frame back.
 */
package tracepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs one short trial through the app as a user would, under a display (Xvfb in CI).
 */
public class TracePointAppTest {

    @Test(timeout = 60000)
    public void trialLogsScoresAndReturnsToMainWindow() throws Exception {
        TracePointApp.main(new String[0]);
        // The empty task runs after the startup events queued before it, so the main view exists
        // afterwards.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        final TracePointView view = (TracePointView) TracePointApp.getApplication().getMainView();
        // invokeLater, because the message dialog is modal and would block an invokeAndWait until
        // the dialog closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.logFileName.setText("target/no-such-dir/trial");
                view.startButton.doClick();
            }
        });
        JDialog error = null;
        // This polls every 100 ms for up to 5 s until a dialog is showing.
        for (int i = 0; i < 50 && error == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) error = (JDialog) w;
            }
        }
        assertNotNull("an unwritable log file is reported", error);
        assertTrue(view.getFrame().isVisible());
        error.dispose();

        // This returns only after the Start handler has run, so the trial window is already
        // showing.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view.duration.setText("2");
                view.logFileName.setText("target/trial-test");
                view.startButton.doClick();
            }
        });
        FullScreenWindow window = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof FullScreenWindow && w.isShowing()) window = (FullScreenWindow) w;
        }
        assertFalse(view.getFrame().isVisible());

        Robot robot = new Robot();
        robot.setAutoDelay(50);
        robot.waitForIdle();
        robot.delay(500);
        // A click in the middle of the screen must leave t at 0.
        click(robot, window.res.width / 2, window.res.height / 2);
        robot.delay(300);
        assertEquals("a click away from the start dot starts nothing", 0, window.t);
        // The test treats a point 8 pixels from the left edge at mid height as the start dot.
        click(robot, 8, window.res.height / 2);
        while (!window.done) Thread.sleep(100);

        List<String> log = Files.readAllLines(Paths.get("target/trial-test.log"));
        assertTrue(log.size() > 10);
        double sum = 0;
        // The first two log lines are skipped as headers; each remaining row's last column is
        // squared and summed.
        for (String row : log.subList(2, log.size())) {
            String[] cols = row.trim().split("\\s+");
            double d = Double.parseDouble(cols[cols.length - 1]);
            sum += d * d;
        }
        double rms = Math.sqrt(sum / (log.size() - 2));
        String[] score = Files.readAllLines(Paths.get("target/trial-test.score")).get(0)
                .trim().split("\\s+");
        // The score line starts with the log name, followed by four numbers.
        assertEquals("target/trial-test", score[0]);
        assertEquals(5, score.length);
        assertEquals(rms, Double.parseDouble(score[1]), 0.05);

        // A click after the trial is done disposes the window and shows the main frame again.
        click(robot, window.res.width / 2, window.res.height / 2);
        robot.waitForIdle();
        assertTrue(view.getFrame().isVisible());
        assertFalse(window.isDisplayable());
    }

    private static void click(Robot robot, int x, int y) {
        robot.mouseMove(x, y);
        // BUTTON1 is the left mouse button.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
}
