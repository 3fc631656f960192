/*
 * Static string helpers: split on one character, percent-escape chosen characters, resolve a
 * relative reference against a base URL, and remove newline characters. Each builds its result in
 * a StringBuffer and returns a new String.
 */
package unnamed;

public final class StringUtils
{
  public static String[] split(String value, char delimiter)
  {
    // Counting first sizes the array exactly: n delimiters give n+1 tokens, so "a,,b" gives "a",
    // "", "b", and "" gives one empty token.
    int delimiterCount = 0;
    int len = value.length();
    for (int idx = 0; idx < len; idx++) {
      if (value.charAt(idx) == delimiter) {
        delimiterCount++;
      }
    }
    String[] tokens = new String[delimiterCount + 1];
    int token = 0;
    StringBuffer buffer = new StringBuffer(len);
    for (int idx = 0; idx < len; idx++) {
      char currentChar = value.charAt(idx);
      if (currentChar == delimiter) {
        tokens[token] = buffer.toString();
        token++;
        buffer.delete(0, buffer.length());
      } else {
        buffer.append(value.charAt(idx));
      }
    }
    // The text after the last delimiter becomes the final token, which is empty when the value
    // ends with the delimiter.
    tokens[(tokens.length - 1)] = buffer.toString();

    return tokens;
  }

  public static String escapeChars(String input, char[] specialChars)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < input.length(); )
    {
      char ch = input.charAt(i++);
      // '%' is always escaped, along with any character in the list.
      boolean shouldEscape = ch == '%' ? true : false;
      for (int j = 0; (!shouldEscape) && (j < specialChars.length); j++) {
        shouldEscape |= specialChars[j] == ch;
      }
      if (shouldEscape)
      {
        sb.append('%');
        // Only the low 8 bits are written, as two uppercase hex digits; a space (32) becomes
        // "%20".
        sb.append(Integer.toHexString(ch >> 4 & 0xF).toUpperCase());
        sb.append(Integer.toHexString(ch & 0xF).toUpperCase());
      }
      else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  public static String resolveUrl(String base, String child)
  {
    // a leading scheme (letters followed by ':') means the child is already absolute
    for (int i = 0; i < child.length(); i++)
    {
      char ch = child.charAt(i);
      // "ab:x" is returned at the ':', while a non-letter before any ':' ends the scan, so "a/b:c"
      // is treated as relative.
      if (ch == ':') {
        return child;
      }
      boolean isLetter = ('A' <= ch) && (ch <= 'Z') || ('a' <= ch) && (ch <= 'z') ? true : false;

      if (!isLetter) {
        break;
      }
    }

    // an empty child refers to the base itself
    if (0 == child.length()) {
      return base;
    }

    if (child.charAt(0) == '/') {
      int i = base.indexOf(':');
      i++;
      while ((i < base.length()) && (base.charAt(i) == '/')) {
        i++;
      }
      while ((i < base.length()) && (base.charAt(i) != '/')) {
        i++;
      }
      return new StringBuffer().append(base.substring(0, i)).append(child).toString();
    }

    int lastSlash = base.length();
    int lastQuestion = 0;
    int slashCount = 0;
    // Scans up to the first '?', recording the position just after the last '/' and how many
    // slashes come before the query.
    for (; lastQuestion < base.length(); lastQuestion++) {
      char ch = base.charAt(lastQuestion);
      if (ch == '/') {
        lastSlash = lastQuestion + 1;
        slashCount++;
      } else if (ch == '?') {
        break;
      }
    }

    if ((child.length() > 0) && (child.charAt(0) == '?')) {
      return new StringBuffer().append(base.substring(0, lastQuestion)).append(child).toString();
    }

    if (2 == slashCount) {
      int queryIndex = base.indexOf('?');
      String newUrl;
      if (-1 == queryIndex)
        newUrl = new StringBuffer().append(base.substring(0, base.length())).append('/').append(child).toString();
      else {
        newUrl = new StringBuffer().append(base.substring(0, queryIndex)).append('/').append(child).toString();
      }
      return newUrl;
    }

    // newlen keeps the end of the directory part found above, while lastSlash is reused for the
    // last '/' anywhere in the base, query included.
    int newlen = lastSlash;
    lastSlash = base.lastIndexOf('/');
    boolean isFilename = true;

    if ((0 > lastSlash) || (lastSlash == base.length() - 1)) {
      if (lastSlash == base.length() - 1) {
        isFilename = false;
      }
    }
    else {
      for (int i = lastSlash; i < base.length(); i++) {
        if ('.' == base.charAt(i))
          isFilename = false;
        else if ('?' == base.charAt(i)) {
          isFilename = false;
        }
      }
    }
    String newUrl;
    if (isFilename)
      newUrl = new StringBuffer().append(base.substring(0, base.length())).append('/').append(child).toString();
    else {
      newUrl = new StringBuffer().append(base.substring(0, newlen)).append(child).toString();
    }

    return newUrl;
  }

  public static String stripNewlines(String value)
  {
    StringBuffer buffer = new StringBuffer(value);
    for (int idx = 0; idx < buffer.length(); idx++) {
      if ('\n' == buffer.charAt(idx)) {
        // Stepping idx back after a deletion rechecks the character that moved into this position,
        // so runs such as "\n\n" are removed completely; '\r' is kept.
        buffer.deleteCharAt(idx);
        idx--;
      }
    }
    return buffer.toString();
  }
}
