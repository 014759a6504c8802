/*
 * MIDlet entry point that creates the GameCore canvas once, shows it and runs it on its own
 * thread. Later startApp calls after a pause return early, and pauseApp passes the pause on to the
 * canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {

    static Gamelet instance;
    private GameCore canvas;

    public final void destroyApp(boolean unconditional) {
    }

    public final void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public final void startApp() {
        if (canvas != null) 
            return; 
           
         instance = this; 
           
         canvas = new GameCore(); 
           
         Display.getDisplay(this).setCurrent(canvas); 
           
         new Thread(canvas).start(); 
    }
}
