/*
 * Serves the main controller's current page HTML to the page builder as a byte stream, encoded as
 * UTF-8.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Gives the page builder the HTML of the page to show.
 */
public final class Controller {
    private MainController mainController;

    public Controller(MainController mainController) {
        this.mainController = mainController;
    }

    public final InputStream getInputStream() {
        try {
            return new ByteArrayInputStream(this.mainController.getPageHtml().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is rejected, the page HTML is fetched again and encoded in the platform's
            // default encoding.
            return new ByteArrayInputStream(this.mainController.getPageHtml().getBytes());
        }
    }
}
