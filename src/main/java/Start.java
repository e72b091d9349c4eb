/*
 * Starts the program as a MIDlet. It keeps itself, its Display and a single GameHost canvas in
 * static fields, shows that canvas whenever the app starts, and clears the display when destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Start extends MIDlet
{
    protected static Display display;
    protected static Canvas canvas;
    protected static MIDlet midlet;

    public Start()
    {
        midlet = this;
        display = Display.getDisplay(this);

        try
        {
            // Any failure while building the canvas is rethrown as a RuntimeException carrying the
            // exception's toString text.
            canvas = new GameHost(this);
        }
        catch (Exception e) { throw new RuntimeException(e.toString()); }
    }

    public void startApp()
    {
        display.setCurrent(canvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean flag)
    {
        display.setCurrent(null);
    }

    public void exitApp()
    {
        // Clears the display before notifyDestroyed, because the platform does not call destroyApp
        // after that call.
        destroyApp(false);
        notifyDestroyed();
    }
}
