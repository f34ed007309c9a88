import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts; it also takes the commands of M's text boxes.
public class FW extends MIDlet implements CommandListener {

public static FW fw;
public static TextBox TB;
public static Displayable CD;
public static Command LC;
public Thread t;

public FW() {
    fw = this;
}

public void startApp() {
    // startApp comes again after a pause; the game is made only once.
    if (t != null) return;
    M.T = new M();
    // The image takes the canvas's size, so M.T must exist before it.
    M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
    M.G = M.I.getGraphics();
    // CD tracks the screen shown, and Phone.box waits on it.
    CD = M.T;
    Display.getDisplay(this).setCurrent(M.T);
    t = new Thread(M.T);
    t.start();
}

public void pauseApp() {
}

public void destroyApp(boolean unconditional) {
    notifyDestroyed();
}

// M polls LC and clears it.
public void commandAction(Command c, Displayable d) {
    // Only the last command is kept, so one not yet polled is replaced by the next.
    LC = c;
}
}
