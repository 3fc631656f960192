package unnamed;

/**
 * Behaves exactly like BlockBox and only gives it a separate type.
 */
public class SkinComponent extends BlockBox {

    public SkinComponent() {
    }
}
