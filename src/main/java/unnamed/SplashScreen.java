package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provides a splash screen showing the Java Powered logo.
 */
public class SplashScreen extends Canvas {

    private Image logo = null;
    public SplashScreen() {
        try {
            // The leading slash loads the image from the root of the application archive.
            logo = Image.createImage("/JavaPowered.png");
            // On success the constructor returns early. On failure logo stays null and paint draws
            // only the white background.
            return;
        } catch (IOException e) {
        }
        if (splashClass == null) {
            splashClass = loadClass("unnamed.SplashScreen");
        }

    }

    protected void paint(Graphics g) {

        // clear screen
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        // draws the logo centered
        g.setColor(0, 0, 0);
        if (null != logo) {
            g.drawImage(logo, getWidth() / 2, getHeight() / 2, 
                       (Graphics.VCENTER | Graphics.HCENTER));
        }
    }
    // Class looked up by name when the logo could not be loaded
    private static Class splashClass;
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // Rethrowing as an Error lets the static lookup avoid declaring a checked exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
