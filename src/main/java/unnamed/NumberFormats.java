/*
 * Holds one shared DecimalFormat that prints at most two decimal places.
 */
package unnamed;

import java.text.DecimalFormat;

@SuppressWarnings({"unused", "SameReturnValue"})
public class NumberFormats {
	public static final DecimalFormat formatter = new DecimalFormat("#.##");
}
