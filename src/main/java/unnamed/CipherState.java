package unnamed;

/**
 * The code counts start as 16 zero bytes, and length and classAndId start at zero.
 */
final class CipherState {

    char length = 0;
    byte classAndId = 0;
    byte[] codeCounts = new byte[16];

    public CipherState() {
    }
}
