/*
 * Shares PrinterW10's open Bluetooth link across calls; null means none yet.
 */
package Jack.WewinPrinterHelper;

public class Common {
	public static Bluetooth bluetooth_w10 = null;
}
