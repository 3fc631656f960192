/*
 * Holds one parsed HTML tag: fixed-size attribute arrays, the value, name and size attributes
 * copied into fields, and child tags. The constructor classifies the tag into an inputType code (9
 * plain input, 10 select, 11 option, 12 label, 13 textarea, -1 other), and addAttribute refines a
 * plain input to a specific code from its type attribute. getTagName, toString, isSelect, isOption
 * and isChecked read that code rather than the raw name, so the constructor and addAttribute must
 * use the same codes.
 */
package unnamed;

import java.util.Vector;

/**
 * This is a tag class implementation
 */
public final class HtmlTag {
	/**
	 * Parallel to attributeNames: slot i of each array holds one attribute, filled in order up to
	 * attributeCount.
	 */
	private String[] attributeValues = null;

	private int attributeCount = -1;
	/**
	 * Stays -1 only if the constructor throws; otherwise it is 128 unless a numeric size attribute
	 * replaces it.
	 */
	int size = -1;


	protected String value = null;
	protected String name = null;
	private String[] attributeNames = null;
	protected String text = null;
	private String tagName = null;
	protected Vector children = null;
	boolean processed = false;

	/**
	 * Codes from getInputType are 0 text, 1 password, 2 submit, 3 reset, 4 hidden, 5 checkbox, 6
	 * radio, 7 phone and 8 email, alongside the codes set by the constructor.
	 */
	protected int inputType = -1;

	protected HtmlTag(int maxAttributes, String tag) {
		// Zero attributes is allowed; addAttribute then still sets the value, name, size and type
		// fields but stores nothing in the arrays.
		if(maxAttributes < 0) {
			throw new IllegalArgumentException("Cannot create a tag with less than 0 attributes!");
		} else if(null != tag && !"".equals(tag)) {
			this.size = 128;
			this.attributeCount = 0;
			this.attributeValues = new String[maxAttributes];
			this.attributeNames = new String[maxAttributes];
			// Only unrecognised tags and inputs of an unknown type keep tagName; getTagName rebuilds
			// the known names from inputType, always in lower case.
			if("input".equalsIgnoreCase(tag)) {
				this.inputType = 9;
			} else if("option".equalsIgnoreCase(tag)) {
				this.inputType = 11;
			} else if("select".equalsIgnoreCase(tag)) {
				this.inputType = 10;
			} else if("textarea".equalsIgnoreCase(tag)) {
				this.inputType = 13;
			} else if("label".equalsIgnoreCase(tag)) {
				this.inputType = 12;
			} else {
				this.inputType = -1;
				this.tagName = tag;
			}
		} else {
			throw new IllegalArgumentException("Cannot create a tag with an empty tagname");
		}
	}

	/**
	 * Recognised attributes update their fields, and every attribute is also appended to the
	 * arrays while there is room; for example with maxAttributes 2 a third attribute is not
	 * stored, though its value or name field is still set.
	 */
	public final void addAttribute(String attrName, String attrValue) {

		if("value".equalsIgnoreCase(attrName)) {
			this.value = attrValue;
		} else if("name".equalsIgnoreCase(attrName)) {
			this.name = attrValue;
		} else if("size".equalsIgnoreCase(attrName)) {
			try {
				// A non-numeric or null size keeps the previous size, 128 by default.
				this.size = Integer.parseInt(attrValue);
			} catch (NumberFormatException e) {
				;
			} catch (NullPointerException e) {
				;
			}
		} else if("id".equalsIgnoreCase(attrName)) {
			;
		} else if("type".equalsIgnoreCase(attrName)) {
			(new StringBuffer())
					.append("<addAttribute> this.type == INPUT_UNDEFINED ")
					.append(this.inputType == 9)
					.append(" getInputType(attributeValue): ")
					.append(getInputType(attrValue))
					.append(" this.type ")
					.append(this.inputType)
					.toString();
			// Only a plain input takes its type from the attribute, so the first type attribute
			// wins and later ones are ignored. An unknown type keeps the tag name input.
			if (9 == inputType) {
				// A type of "textarea" yields 13, after which getTagName reports textarea instead
				// of input.
				inputType = getInputType(attrValue);
				if (-1 == inputType) tagName = "input";
			}
		}
		if(this.attributeCount >= this.attributeValues.length) {
			return;
		} else {
			this.attributeValues[this.attributeCount] = attrValue;
			this.attributeNames[this.attributeCount] = attrName;
			++this.attributeCount;
		}
	}

	/**
	 * Returns matching attribute. <br>
	 * If attribute not found, "" is returned.
	 */

	public final String getAttribute(String attrName) {
		// Returns the first case-insensitive match, so a duplicate name resolves to the earlier
		// one; a null or empty name, or no match, gives "", but a stored null value comes back as
		// null.
		int index = -1;
		if(null != attrName && !"".equals(attrName)) {
			for(int i = 0; i < this.attributeNames.length; ++i) {
				if(attrName.equalsIgnoreCase(this.attributeNames[i])) {
					index = i;
					break;
				}
			}
		}
		return -1 != index ? this.attributeValues[index] : "";
	}

	/**
	 * Maps a type attribute value to its input type code, -1 if unknown.
	 */
	private static int getInputType(String type) {
		if("text".equalsIgnoreCase(type)) {
			return 0;
		} else if("password".equalsIgnoreCase(type)) {
			return 1;
		} else if("checkbox".equalsIgnoreCase(type)) {
			return 5;
		} else if("radio".equalsIgnoreCase(type)) {
			return 6;
		} else if("submit".equalsIgnoreCase(type)) {
			return 2;
		} else if("reset".equalsIgnoreCase(type)) {
			return 3;
		} else if("hidden".equalsIgnoreCase(type)) {
			return 4;
		} else if("phone".equalsIgnoreCase(type)) {
			return 7;
		} else if("email".equalsIgnoreCase(type)) {
			return 8;
		} else if("textarea".equalsIgnoreCase(type)) {
			return 13;
		}
		return -1;
	}
	 /**
	  * Adds a child tag to this tag
	  */
	public final void addChild(HtmlTag child) {
		if(null == this.children) {
			this.children = new Vector();
		}

		if(null != child) {
			this.children.addElement(child);
		}

	}

	 /**
	  * Returns the tagname of this tag
	  */
	public final String getTagName() {
		// Input codes 0 to 9 all report "input", including a type-refined input; -1 returns the
		// stored name, and a code with no match returns null.
		if(0 != inputType && 1 != inputType && 2 != inputType && 3 != inputType && 4 != inputType && 5 != inputType && 6 != inputType && 9 != inputType && 7 != inputType && 8 != inputType) {
			if(10 == inputType) {
				return "select";
			} else if(13 == inputType) {
				return "textarea";
			} else if(11 == inputType) {
				return "option";
			} else if(-1 == inputType && null != tagName) {
				return tagName;
			} else if(12 == inputType) {
				return "label";
			}
			return null;
		} else {
			return "input";
		}
	}


	public final boolean isSelect() {
		if(inputType == 10) {
			return true;
		}
		return false;
	}


	public final boolean isOption() {
		if(inputType == 11) {
			return true;
		}
		return false;
	}

	public final String toString() {
		StringBuffer buffer;
		(buffer = new StringBuffer(100)).append(new StringBuffer().append("< [").append(this.inputType).append("]").toString());
		if(this.inputType >= 0 && this.inputType <= 8) {
			buffer.append("input ");
		} else if(10 == this.inputType) {
			buffer.append("select ");
		} else if(11 == this.inputType) {
			buffer.append("option ");
		} else if(12 == this.inputType) {
			buffer.append("label ");
		}
		if(null != this.attributeValues && null != this.attributeNames) {
			for(int i = 0;
				i < this.attributeValues.length && i < this.attributeNames.length; ++i) {
				buffer.append(new StringBuffer().append("").append(this.attributeNames[i]).append("=\"").append(this.attributeValues[i]).append("\" ").toString());
			}
		}

		buffer.append("/>");
		return buffer.toString();
	}


	public final boolean isChecked() {
		// Radio (6) and checkbox (5) test the checked attribute and options (11) test selected;
		// each passes only when the value is the attribute's own name or "true", ignoring case, so
		// an empty value does not count.
		if(6 != inputType && 5 != inputType) {
			if(inputType == 11) {
				if("selected".equalsIgnoreCase(this.getAttribute("selected"))) {
					return true;
				}
				if("true".equalsIgnoreCase(this.getAttribute("selected"))) {
					return true;
				}
			}
			return false;
		}
		if("checked".equalsIgnoreCase(this.getAttribute("checked"))) {
			return true;
		}
		if("true".equalsIgnoreCase(this.getAttribute("checked"))) {
			return true;
		}
		return false;
	}
}
