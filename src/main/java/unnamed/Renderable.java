/*
 * Extends NodeContainer without adding members, giving node containers a distinct type.
 */
package unnamed;

public interface Renderable extends NodeContainer {
}
