package unnamed;

/**
 * Checked error of the page parser, with an error code.
 */
public class ParseException extends Exception {
    int code;

    public ParseException(String message, int code) {
        super(message);
        this.code = code;
    }
}
