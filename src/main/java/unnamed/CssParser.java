/*
 * Parses an inline style string of "name: value;" pairs and writes the results into a
 * BoxProperties. parseStyle scans the characters with a small state machine and hands each
 * completed name and value to applyProperty. applyProperty matches the lowercased name against
 * padding and margin, border, colour, size, alignment and font properties, and stores resolved
 * integers, Length objects or strings. Shorthand values with one to four space-separated parts are
 * spread over the four sides in CSS order. The parser keeps no state between calls and is reached
 * through one shared instance.
 */
package unnamed;

/**
 * A simple CSS parser for inline style attributes.
 * Supports parsing of "property: value; property: value;" style strings.
 */
public final class CssParser {
	
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to obtain a parser.
	 */
	private static CssParser instance = new CssParser();
	
	private CssParser() {
	}
	
	/**
	 * Parse inline style attribute and apply to box properties.
	 */
	public final void parseStyle(BoxProperties style, String css) {
		// A null style or a null string does nothing and raises no exception.
		if (style != null && css != null) {
			String rules = css.trim();
			// Whitespace inside a property name is dropped, so "font size" becomes "fontsize",
			// while a value keeps its inner spaces and is trimmed only when it is applied.
			int state = 0; // 0=waiting for property, 1=in property name, 3=in value
			String currentProperty = null;
			StringBuffer buffer = new StringBuffer();
			
			for (int i = 0; i < rules.length(); ++i) {
				char c = rules.charAt(i);
				switch (state) {
					case 0:
						// Waiting for property name - skip whitespace
						if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
							// The first non-whitespace character both leaves state 0 and starts
							// the name, so a stray ';' or ':' here becomes part of the next name.
							state = 1;
							buffer.setLength(0);
							buffer.append(c);
						}
						break;
						
					case 1:
						// Collecting property name until ':'
						if (c == ':') {
							// A name that never reaches a ':' never gets a value, so a lone word
							// such as "bold" is discarded at the end.
							state = 3;
							currentProperty = buffer.toString().trim();
							buffer.setLength(0);
						} else if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
							buffer.append(c);
						}
						break;
						
					case 3:
						// Collecting value until ';' or end
						if (c == ';') {
							state = 0;
							// Each ';' applies the pair collected so far; an empty value such as
							// "color:;" still reaches applyProperty as "".
							applyProperty(style, currentProperty, buffer.toString().trim());
							buffer.setLength(0);
							currentProperty = null;
						} else {
							// Every other character is kept, including ':' and spaces, so only ';'
							// can end a value.
							buffer.append(c);
						}
						break;
				}
			}
			
			// Handle last property without semicolon
			if (buffer.length() > 0 && currentProperty != null) {
				// Applies a final value that has no ';' after it, as in "color: red", but only if
				// that value is non-empty, so a trailing "color:" is dropped.
				applyProperty(style, currentProperty, buffer.toString().trim());
			}
		}
	}
	
	/**
	 * Parse color value, also in rgb() form.
	 */
	private static int parseColor(String value) {
		// Passes -1 as the fallback, so a negative result marks the value as unparsed and the
		// rgb() form is tried next.
		int color = AttributeParser.parseColor(value, -1);
		if (color < 0 && value != null) {
			try {
				String lower = value.trim().toLowerCase();
				if (lower.startsWith("rgb(") && lower.endsWith(")")) {
					String rgb = lower.substring(lower.indexOf('(') + 1, lower.length() - 1);
					String[] parts = AttributeParser.split(rgb, ',', false);
					if (parts != null && parts.length == 3) {
						int r = AttributeParser.parseIntOrDefault(parts[0].trim(), 0);
						int g = AttributeParser.parseIntOrDefault(parts[1].trim(), 0);
						int b = AttributeParser.parseIntOrDefault(parts[2].trim(), 0);
						// Packs the channels as 0xRRGGBB, for example rgb(255, 0, 16) gives
						// (255<<16)|(0<<8)|16 = 16711696; any part count other than three leaves
						// the negative result in place.
						color = (r << 16) | (g << 8) | b;
					}
				}
			} catch (Exception e) {
				// Ignore parse errors for color
			}
		}
		// Stays negative when neither form parses, and applyProperty then skips the property.
		return color;
	}
	
	/**
	 * Parse border width value.
	 */
	private static int parseBorderWidth(String value) {
		Length len = Length.parse(value);
		// Only a positive length is resolved, against 0; zero or a negative length falls through
		// to the keyword check.
		if (len.value > 0) {
			return len.resolve(0);
		}
		// Check for keywords
		if (value != null) {
			String lower = value.toLowerCase().trim();
			if ("thin".equals(lower)) return 1;
			if ("medium".equals(lower)) return 3;
			if ("thick".equals(lower)) return 5;
		}
		// Anything that is neither a positive length nor one of the three keywords gives width 0.
		return 0;
	}
	
	/**
	 * Apply a single CSS property to box properties.
	 */
	private void applyProperty(BoxProperties style, String property, String value) {
		// Only the name is lowercased here; each branch decides for itself whether to lowercase
		// its value.
		String prop = property.toLowerCase();
		
		// Parts follow CSS shorthand order, for example "margin: 1px 2px" sets top and bottom to 1
		// and left and right to 2; four parts go top, right, bottom, left, and any parts past the
		// fourth are ignored.
		if (prop.equals("padding") || prop.equals("margin")) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null && components.length > 0) {
				if (components.length == 1) {
					style.putAllSides(prop, Length.parse(components[0]).resolve(0));
				} else if (components.length == 2) {
					int v = Length.parse(components[0]).resolve(0);
					style.putInt(prop + "-top", v);
					style.putInt(prop + "-bottom", v);
					int h = Length.parse(components[1]).resolve(0);
					style.putInt(prop + "-left", h);
					style.putInt(prop + "-right", h);
				} else if (components.length == 3) {
					int top = Length.parse(components[0]).resolve(0);
					style.putInt(prop + "-top", top);
					int h = Length.parse(components[1]).resolve(0);
					style.putInt(prop + "-left", h);
					style.putInt(prop + "-right", h);
					style.putInt(prop + "-bottom", Length.parse(components[2]).resolve(0));
				} else if (components.length > 3) {
					style.putInt(prop + "-top", Length.parse(components[0]).resolve(0));
					style.putInt(prop + "-right", Length.parse(components[1]).resolve(0));
					style.putInt(prop + "-bottom", Length.parse(components[2]).resolve(0));
					style.putInt(prop + "-left", Length.parse(components[3]).resolve(0));
				}
			}
			return;
		}
		
		// Matches any name that contains "padding-" or "margin-", not only the four side names,
		// and stores the resolved length under the name as written.
		if (prop.indexOf("padding-") != -1 || prop.indexOf("margin-") != -1) {
			Length length = Length.parse(value.toLowerCase().trim());
			style.putInt(prop, length.resolve(0));
			return;
		}
		
		// Border color
		if (prop.equals("border-color")) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null && components.length > 0) {
				if (components.length == 1) {
					// Border colours pass 0 as the fallback, so they are always stored, unlike
					// color and background-color, which are skipped when they fail to parse.
					int color = AttributeParser.parseColor(components[0], 0);
					style.putNamedSidesInt("border", "color", color);
				} else if (components.length == 2) {
					int vertical = AttributeParser.parseColor(components[0], 0);
					style.putInt("border-top-color", vertical);
					style.putInt("border-bottom-color", vertical);
					int horizontal = AttributeParser.parseColor(components[1], 0);
					style.putInt("border-left-color", horizontal);
					style.putInt("border-right-color", horizontal);
				} else if (components.length == 3) {
					int top = AttributeParser.parseColor(components[0], 0);
					int horizontal = AttributeParser.parseColor(components[1], 0);
					int bottom = AttributeParser.parseColor(components[2], 0);
					style.putInt("border-top-color", top);
					style.putInt("border-left-color", horizontal);
					style.putInt("border-right-color", horizontal);
					style.putInt("border-bottom-color", bottom);
				} else if (components.length > 3) {
					style.putInt("border-top-color", AttributeParser.parseColor(components[0], 0));
					style.putInt("border-right-color", AttributeParser.parseColor(components[1], 0));
					style.putInt("border-bottom-color", AttributeParser.parseColor(components[2], 0));
					style.putInt("border-left-color", AttributeParser.parseColor(components[3], 0));
				}
			}
			return;
		}
		if (prop.equals("border-top-color") || prop.equals("border-right-color") || 
			prop.equals("border-bottom-color") || prop.equals("border-left-color")) {
			// A single-side colour is stored under its own name with the same fallback of 0.
			int color = AttributeParser.parseColor(value, 0);
			style.putInt(prop, color);
			return;
		}
		
		// Border width
		if (prop.equals("border-width")) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null && components.length > 0) {
				if (components.length == 1) {
					int w = parseBorderWidth(components[0]);
					style.putNamedSidesInt("border", "width", w);
				} else if (components.length == 2) {
					int v = parseBorderWidth(components[0]);
					style.putInt("border-top-width", v);
					style.putInt("border-bottom-width", v);
					int h = parseBorderWidth(components[1]);
					style.putInt("border-left-width", h);
					style.putInt("border-right-width", h);
				} else if (components.length == 3) {
					int top = parseBorderWidth(components[0]);
					int h = parseBorderWidth(components[1]);
					style.putInt("border-top-width", top);
					style.putInt("border-left-width", h);
					style.putInt("border-right-width", h);
					style.putInt("border-bottom-width", parseBorderWidth(components[2]));
				} else if (components.length > 3) {
					style.putInt("border-top-width", parseBorderWidth(components[0]));
					style.putInt("border-right-width", parseBorderWidth(components[1]));
					style.putInt("border-bottom-width", parseBorderWidth(components[2]));
					style.putInt("border-left-width", parseBorderWidth(components[3]));
				}
			}
			return;
		}
		if (prop.equals("border-top-width") || prop.equals("border-right-width") || 
			prop.equals("border-bottom-width") || prop.equals("border-left-width")) {
			// A single-side width goes through the same keyword handling as the shorthand, so
			// "thick" stores 5.
			int w = parseBorderWidth(value);
			style.putInt(prop, w);
			return;
		}
		
		// Border style
		if (prop.equals("border-style")) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null && components.length > 0) {
				if (components.length == 1) {
					// One part sets the style of all four sides through putNamedSidesString; with
					// more parts each side is stored separately.
					style.putNamedSidesString("border", "style", components[0]);
				} else if (components.length == 2) {
					style.put("border-top-style", components[0]);
					style.put("border-bottom-style", components[0]);
					style.put("border-left-style", components[1]);
					style.put("border-right-style", components[1]);
				} else if (components.length == 3) {
					style.put("border-top-style", components[0]);
					style.put("border-left-style", components[1]);
					style.put("border-right-style", components[1]);
					style.put("border-bottom-style", components[2]);
				} else if (components.length > 3) {
					style.put("border-top-style", components[0]);
					style.put("border-right-style", components[1]);
					style.put("border-bottom-style", components[2]);
					style.put("border-left-style", components[3]);
				}
			}
			return;
		}
		if (prop.equals("border-top-style") || prop.equals("border-right-style") || 
			prop.equals("border-bottom-style") || prop.equals("border-left-style")) {
			// The side style is stored without being lowercased; parseStyle has already trimmed
			// it.
			style.put(prop, value);
			return;
		}
		
		// Border shorthand (width style color)
		if (prop.indexOf("border-") != -1) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null) {
				if (components.length > 0) {
					// The parts are read by position, not by kind: the first is always treated as
					// a width, the second as a style and the third as a colour.
					int w = parseBorderWidth(components[0]);
					style.putInt(prop + "-width", w);
				}
				if (components.length > 1) {
					style.put(prop + "-style", components[1]);
				}
				if (components.length > 2) {
					int color = AttributeParser.parseColor(components[2], 0);
					style.putInt(prop + "-color", color);
				}
			}
			return;
		}
		// Plain "border" applies width, style and colour to all four sides, again by position.
		if (prop.equals("border")) {
			String val = value.toLowerCase().trim();
			String[] components = AttributeParser.split(val, ' ', false);
			if (components != null) {
				if (components.length > 0) {
					style.putNamedSidesInt("border", "width", parseBorderWidth(components[0]));
				}
				if (components.length > 1) {
					style.putNamedSidesString("border", "style", components[1]);
				}
				if (components.length > 2) {
					style.putNamedSidesInt("border", "color", AttributeParser.parseColor(components[2], 0));
				}
			}
			return;
		}
		
		if (prop.equals("color") || prop.equals("background-color")) {
			int colorValue = parseColor(value);
			// A colour that fails both forms leaves any earlier value for this property untouched.
			if (colorValue != -1) {
				style.putInt(prop, colorValue);
			}
			return;
		}
		
		if (prop.equals("width") || prop.equals("height")) {
			Length length = Length.parse(value);
			// Width and height are stored as the parsed Length object without being resolved,
			// unlike padding and margin.
			style.put(prop, length);
			return;
		}
		
		if (prop.equals("text-align")) {
			int align = AttributeParser.parseAlign(value);
			style.putInt(prop, align);
			return;
		}
		
		if (prop.equals("vertical-align")) {
			int valign = AttributeParser.parseVerticalAlign(value);
			style.putInt(prop, valign);
			return;
		}
		
		if (prop.equals("font-weight") || prop.equals("font-style") || 
			prop.equals("font-size") || prop.equals("font-family") || 
			prop.equals("text-decoration")) {
			// Font and decoration values are stored as lowercased strings, and any name that no
			// branch matches is ignored.
			style.put(prop, value.toLowerCase().trim());
		}
	}
	
	/**
	 * Get singleton instance.
	 */
	public static CssParser getInstance() {
		return instance;
	}
}
