package unnamed;

/**
 * A CSS length: a pixel count, or a percentage of the length it is resolved against.
 * Units other than % count as pixels; an unreadable length is 0 px.
 */
public final class Length {
    public static final Length ZERO = new Length(0, false);
    public static final Length PERCENT_100 = new Length(100, true);

    public int value;
    private boolean percent;

    private Length(int value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    public static Length of(int px) {
        return new Length(px, false);
    }

    /**
     * Reads "200", "12px" or "50%": the leading whole number and a trailing %.
     */
    public static Length parse(String s) {
        if (s == null) {
            return new Length(0, false);
        }
        s = s.trim();
        int end = 0;
        if (end < s.length() && s.charAt(end) == '-') {
            end++;
        }
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return new Length(AttributeParser.parseIntOrDefault(s.substring(0, end), 0), s.endsWith("%"));
    }

    public int resolve(int base) {
        return this.percent ? base * this.value / 100 : this.value;
    }
}
