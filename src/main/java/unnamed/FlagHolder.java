/*
 * Holds a single byte of bit flags in a package-visible field.
 */
package unnamed;

public final class FlagHolder
{
  byte flagBits;
}
