/*
 * Plain holder of one char and one byte, both zero when created.
 */
package unnamed;

final class CharCell2 {
    char length = 0;
    byte flags = 0;

    public CharCell2() {
    }
}
