/*
 * Robolectric tests for PrinterP30, covering its Bluetooth, threaded, Wi-Fi and serial-port print
 * paths. Each test bonds one device and reads the SDK's label lines through PrinterLines. The
 * tests check that each bitmap becomes its own label, sized from the first bitmap. They check that
 * name, copies, gap and index/count reach every line, and that the Wi-Fi path returns 1 without a
 * configuration. They also check that nothing is printed with Bluetooth off, and that heiduSet
 * reaches the printer as darkness.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class PrinterP30Test {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Two bitmaps of different sizes, so a label size taken from the first (40x30) can be told
	 * apart from each image's own size.
	 */
	private final List<Bitmap> labels = Arrays.asList(
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
	private BluetoothAdapter adapter;
	private PrinterLines printer;

	@Before
	public void pairPrinter() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(device).setName("P30-0042");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		printer = new PrinterLines();
	}

	@After
	public void restoreOut() {
		printer.close();
	}

	@Test
	public void labelPrintP30PrintsEachBitmapAtTheFirstBitmapsSize() throws Exception {
		PrinterP30 p30 = new PrinterP30();
		// As called here the arguments are list, copies 2, gap 1, context and label name; 3 is the
		// success result.
		assertEquals(3, p30.LabelPrintP30(labels, 2, 1, context, "cable"));

		// Waits for both labels, since they may be written from another thread.
		List<String> lines = printer.await("wewinPrinter label", 2);
		assertEquals(2, lines.size());
		// index runs 1/2 and 2/2 over the list. The second image keeps its own 20x10 while its
		// label stays 40x30.
		assertEquals("wewinPrinter label name=cable index=1/2 size=40x30 gap=1 direction=0 copies=2"
				+ " | imgae at=0,0 size=40.0x30.0 rotation=0 bitmap=40x30", lines.get(0));
		assertEquals("wewinPrinter label name=cable index=2/2 size=40x30 gap=1 direction=0 copies=2"
				+ " | imgae at=0,0 size=20.0x10.0 rotation=0 bitmap=20x10", lines.get(1));
		p30.Close();
	}

	@Test
	public void threadWifiAndSerialPortPathsPrintTheList() throws Exception {
		// Each path gets the same two-bitmap list, so six label lines are expected, two per name.
		assertEquals(3, new PrinterP30().LabelPrintP30Thread(labels, 1, 0, context, "bt"));
		// With a null configuration the Wi-Fi connection fails and prints nothing; the next call
		// passes a configuration and prints.
		assertEquals(1, new PrinterP30().LabelPrintP30Wi(labels, 1, 0, context, "wifi", null));
		assertEquals(3, new PrinterP30().LabelPrintP30Wi(labels, 1, 0, context, "wifi", new WifiConfiguration()));
		assertEquals(3, new PrinterP30().LabelPrintP30Serialport(labels, 1, 0, context, "serial"));

		List<String> lines = printer.await("wewinPrinter label", 6);
		for (String name : new String[] {"bt", "wifi", "serial"}) {
			// The trailing space stops one name from matching a longer name that starts with it.
			assertEquals(name, 2, lines.stream().filter(l -> l.contains("name=" + name + " ")).count());
		}
	}

	@Test
	public void bluetoothOffReturnsNoDevice() throws Exception {
		shadowOf(adapter).setEnabled(false);
		PrinterP30 p30 = new PrinterP30();
		// 1 is the same no-device result that Open gives.
		assertEquals(1, p30.LabelPrintP30(labels, 1, 0, context, "off"));
		assertEquals(1, p30.LabelPrintP30Thread(labels, 1, 0, context, "off"));
		p30.heiduSet(7, context);
		// A count of 0 makes await return after its first pass, so this checks that no darkness
		// line was printed with Bluetooth off.
		assertTrue(printer.await("wewinPrinter", 0).isEmpty());
	}

	@Test
	public void heiduSetReachesThePrinterAsDarkness() throws Exception {
		new PrinterP30().heiduSet(7, context);
		// The value 7 arrives unchanged as darkness=7.
		assertEquals(Collections.singletonList("wewinPrinter darkness=7"), printer.await("wewinPrinter", 1));
	}
}
