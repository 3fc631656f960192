package unnamed;

/** Represents a message handler.*/
public interface MessageHandler extends Stylable {
}
