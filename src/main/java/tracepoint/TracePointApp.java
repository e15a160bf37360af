/*
 * Starts the Swing Application Framework program: main launches a single instance, and its startup
 * shows a TracePointView.
 */
package tracepoint;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class TracePointApp extends SingleFrameApplication {

   @Override
    protected void startup() {
        show(new TracePointView(this));
    }

    /**
     * Left empty, so the root window gets no extra setup.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    public static TracePointApp getApplication() {
        // Returns the instance that launch created.
        return Application.getInstance(TracePointApp.class);
    }


    public static void main(String[] args) {
        launch(TracePointApp.class, args);
    }
}
