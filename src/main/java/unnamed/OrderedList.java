package unnamed;

/**
 * A numbered list: each item is labelled with its number, written as the list type says (1, a, A,
 * i or I).
 */
public final class OrderedList extends StyleBlock {
    private String type;
    private int counter = 1;

    public OrderedList(String type, String start) {
        super(null);
        this.type = type == null ? "1" : type.trim();
        if (start != null) {
            this.counter = parseNumber(start);
        }
    }

    /**
     * Adds the next item; a value sets the number of this item and of those after it.
     */
    public PaddedItemContainer createItem(String value) {
        if (value != null) {
            this.counter = parseNumber(value);
        }
        ContentScreen item = new ContentScreen(format(this.counter++) + ".");
        this.children.addElement(item);
        return item;
    }

    private static int parseNumber(String value) {
        int n = AttributeParser.parseIntOrDefault(value.trim(), -1);
        return n < 0 ? RomanNumerals.fromRoman(value.trim()) : n;
    }

    private String format(int n) {
        if (this.type.equals("a") || this.type.equals("A")) {
            String letters = "";
            for (; n > 0; n = (n - 1) / 26) {
                letters = (char) (this.type.charAt(0) + (n - 1) % 26) + letters;
            }
            return letters;
        } else if (this.type.equals("i")) {
            return RomanNumerals.toRoman(n).toLowerCase();
        } else if (this.type.equals("I")) {
            return RomanNumerals.toRoman(n);
        }
        return Integer.toString(n);
    }
}
