package unnamed;

/**
 * Behaves exactly like TextBlock and only gives it a separate type.
 */
public class SkinComponent extends TextBlock {

    public SkinComponent() {
    }
}
