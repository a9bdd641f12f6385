/*
 * Robolectric tests for Printer30API, run against the stubbed printer SDK, which writes one
 * System.out line per label. PrinterLines captures those lines. One test opens a 50x30 label with
 * gap 1 and direction 90, adds a two-line text block and a rotated image, prints one copy and
 * compares the whole line. The other test expects Open to return 1 with nothing paired, both with
 * Bluetooth on and with it off.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Printer30APITest {
	private final Context context = RuntimeEnvironment.getApplication();
	private BluetoothAdapter adapter;
	private PrinterLines printer;

	@Before
	public void enableBluetooth() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Every test starts with Bluetooth on; the no-device test turns it off itself.
		shadowOf(adapter).setEnabled(true);
		// Created here so System.out is redirected before anything prints; restoreOut puts it
		// back.
		printer = new PrinterLines();
	}

	@After
	public void restoreOut() {
		// Runs even when an assertion fails, so later tests print to the real System.out.
		printer.close();
	}

	@Test
	public void printPrintsTheComposedLabel() throws Exception {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		shadowOf(device).setName("WEWIN-P30");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		Printer30API api = new Printer30API();
		assertEquals(3, api.Open(50, 30, 1, 90, context));
		api.AddNewLabel();
		api.AddTextBlock(5, 6, 24f, 0, new String[] {"A-01", "Rack 3"});
		api.AddImageBlock(10, 12, 90, Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
		api.Print(1, context);

		Paint paint = new Paint();
		paint.setTextSize(24f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The expected block height is two text lines, each from ascent to descent at size 24. It
		// is measured with Paint because it depends on the native font metrics.
		float lineHeight = fm.descent - fm.ascent;
		assertTrue(lineHeight > 0);
		// Waits up to 5 s for the line, because printing may finish on another thread.
		List<String> lines = printer.await("wewinPrinter label", 1);
		// name=null because no label name is set. size=0.0x... means the text block keeps width 0
		// while its height is two line heights.
		assertEquals(Collections.singletonList("wewinPrinter label name=null index=1/1 size=50x30 gap=1 direction=90 copies=1"
				+ " | text at=5,6 size=0.0x" + (lineHeight * 2) + " rotation=0 textSize=24.0 texts=[A-01, Rack 3]"
				+ " | imgae at=10,12 size=16.0x8.0 rotation=90 bitmap=16x8"), lines);
		api.close();
	}

	@Test
	public void openWithoutBluetoothOrPairedDeviceReturnsNoDevice() {
		// Bluetooth on but no bonded device; the second call repeats with Bluetooth off.
		assertEquals(1, new Printer30API().Open(50, 30, 0, 0, context));
		shadowOf(adapter).setEnabled(false);
		assertEquals(1, new Printer30API().Open(50, 30, 0, 0, context));
	}
}
