/*
 * Robolectric tests for PrinterW10, which sends raster labels over an RFCOMM socket and caches its
 * link in the static Common.bluetooth_w10. The setup bonds a headset and a printer, so the printer
 * has to be picked out of two devices. It also creates the SPP socket on the printer, whose output
 * sink shows the bytes sent. One test checks the exact byte stream for three bitmaps. The other
 * expects -1 for an empty list, and 2 when a write or a reconnect fails, with the cached link
 * cleared each time.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class PrinterW10Test {
	private BluetoothSocket socket;

	@Before
	public void pairPrinter() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		shadowOf(other).setName("Headset");
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("WEWIN-W10");
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(other, printer)));
		socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	@After
	public void dropLink() {
		// The cached link is static, so it is cleared after each test to keep it from leaking into
		// the next one.
		Common.bluetooth_w10 = null;
	}

	/**
	 * Builds a white bitmap and paints black each (x, y) pair read from blackPixels, two ints at a
	 * time.
	 */
	private static Bitmap bitmap(int width, int height, int... blackPixels) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int i = 0; i < blackPixels.length; i += 2) {
			bitmap.setPixel(blackPixels[i], blackPixels[i + 1], Color.BLACK);
		}
		return bitmap;
	}

	@Test
	public void labelPrintSendsProbeHeaderRasterAndCopies() throws Exception {
		// 10 x 2: row 0 black at x 0 and 9, row 1 black at x 3; 8 x 1: black at x 7;
		// 408 x 2, 51 bytes a row: row 0 black at x 407, row 1 black at x 0
		Bitmap first = bitmap(10, 2, 0, 0, 9, 0, 3, 1);
		Bitmap second = bitmap(8, 1, 7, 0);
		Bitmap wide = bitmap(408, 2, 407, 0, 0, 1);

		PrinterW10 printer = new PrinterW10();
		assertEquals(3, printer.LabelPrint(Arrays.asList(first, second, wide), 2, 0));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// A single N\r comes before the first label. Each label is then N\r, a GW header of x, y,
		// bytes per row and rows, the raster rows, and W with the copy count 2.
		expected.write("N\rN\rGW0,0,2,2,".getBytes(StandardCharsets.US_ASCII));
		// Rows are packed most significant bit first: 1 is white, 0 is black, and padding bits are
		// 1. Row 0 of the 10x2 gives 0x7F (x 0 black) and 0xBF (x 8 white, x 9 black, 6 padding
		// bits). Row 1 gives 0xEF (x 3 black) and 0xFF.
		expected.write(new byte[] {(byte) 0x7F, (byte) 0xBF, (byte) 0xEF, (byte) 0xFF});
		expected.write("\rW2\rN\rGW0,0,1,1,".getBytes(StandardCharsets.US_ASCII));
		expected.write(new byte[] {(byte) 0xFE});
		// 408 pixels fill 51 bytes a row with no padding. Byte 50 has the last bit clear (x 407 of
		// row 0), and byte 51 has the first bit clear (x 0 of row 1).
		expected.write("\rW2\rN\rGW0,0,51,2,".getBytes(StandardCharsets.US_ASCII));
		byte[] wideRows = new byte[102];
		Arrays.fill(wideRows, (byte) 0xFF);
		wideRows[50] = (byte) 0xFE;
		wideRows[51] = (byte) 0x7F;
		expected.write(wideRows);
		expected.write("\rW2\r".getBytes(StandardCharsets.US_ASCII));

		// Read after LabelPrint returns, so the whole print is expected to be in the sink already.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] sent = new byte[sink.available()];
		sink.read(sent);
		assertArrayEquals(expected.toByteArray(), sent);
		// The link PrinterW10 holds is the one cached in Common.bluetooth_w10.
		assertEquals(printer.bluetooth, Common.bluetooth_w10);

		printer.Close();
		assertNull(Common.bluetooth_w10);
	}

	@Test
	public void labelPrintErrorPaths() throws IOException {
		PrinterW10 printer = new PrinterW10();
		// An empty list gives -1.
		assertEquals(-1, printer.LabelPrint(Collections.<Bitmap>emptyList(), 1, 0));

		// The printer goes away after a print: the next print fails and forgets the cached link
		assertEquals(3, printer.LabelPrint(Arrays.asList(bitmap(8, 1)), 1, 0));
		// With the sink closed, the write on the cached link fails. That gives 2 and drops the
		// cached link.
		shadowOf(socket).getOutputStreamSink().close();
		assertEquals(2, printer.LabelPrint(Arrays.asList(bitmap(8, 1)), 1, 0));
		assertNull(Common.bluetooth_w10);

		// Robolectric's socket throws the set exception on connect once it is closed
		socket.close();
		shadowOf(socket).setConnectException(new IOException("printer off"));
		// This time the reconnect itself fails, which also gives 2 and leaves no cached link.
		assertEquals(2, printer.LabelPrint(Arrays.asList(bitmap(8, 1)), 1, 0));
		assertNull(Common.bluetooth_w10);
	}
}
