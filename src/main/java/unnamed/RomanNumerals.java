/*
 * Converts between ints and Roman numerals, pairing each ROMAN_VALUES entry with the letter at the
 * same position in "MDCLXVI".
 */
package unnamed;

/**
 * Converts arabic numbers to roman numerals and vice versa.
 */
public final class RomanNumerals {

	private static final int[] ROMAN_VALUES = new int[] { 1000, 500, 100, 50, 10, 5, 1 };
	
	public static int fromRoman(String roman) {
		int result = 0;
		int previousNum = 0;
		int i = 0;
		if (roman != null) {
			try  {
				
				char[] romanArray = roman.toUpperCase().toCharArray();
				for (i = romanArray.length - 1; i >= 0; i--) {
					// An unknown letter gives index -1, and the resulting exception makes the
					// whole result 0. A null input also gives 0.
					int num = ROMAN_VALUES["MDCLXVI".indexOf(romanArray[i])];
				    if (num >= previousNum) {
				      result += num;
				      previousNum = num;
				    } else {
				      result -= num;
				    }
				}
			}
			catch (Exception e) {
				result = 0;
			}
		}
		return result;
	}
	  
  public static String toRoman(int number) {
    String result = "";
    int i = 0;
    while (number > 0) {
      for (i = 0; i < ROMAN_VALUES.length; i++) {
        if (ROMAN_VALUES[i] <= number) { 
        	// Picks the digit placed before the larger one. Example: 90 at i=3 takes X and gives
        	// C-X=90, so the result is "XC".
        	int extra = i + i % 2;
          if (i > 0 && extra < ROMAN_VALUES.length &&
              ROMAN_VALUES[i - 1] - ROMAN_VALUES[extra] <= number) {
        	  result += "" + "MDCLXVI".charAt(extra) + "MDCLXVI".charAt(i - 1);
        	  number -= ROMAN_VALUES[i - 1] - ROMAN_VALUES[extra];
          } else {
        	  result += "" + "MDCLXVI".charAt(i);
        	  number -= ROMAN_VALUES[i];
          }
          // Restarts the scan from the largest value. A number of 0 or less gives "".
          i = -1;
        }
      }
    }
    return result;
  }
}
