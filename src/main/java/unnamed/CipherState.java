package unnamed;

/**
 * The buffer starts as 16 zero bytes, and mode and version start at zero.
 */
final class CipherState {

    char mode = 0;
    byte version = 0;
    byte[] buffer = new byte[16];

    public CipherState() {
    }
}
