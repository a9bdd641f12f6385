/*
 * Robolectric tests for WifiHelper, which wraps WifiManager for saved networks, scans, static
 * addressing and Wi-Fi Direct peers, and also drives a TCP socket to a printer. Each test gets a
 * new helper over the application's WifiManager. In the socket test, a loopback ServerSocket on a
 * worker thread plays the printer. It reads the seven bytes the helper sends, answers in timed
 * pieces so replies must be reassembled across reads, and then closes. A freshly freed port then
 * checks a failed connect.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private WifiManager wifiManager;
	private WifiHelper helper;

	@Before
	public void setUp() {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		helper = new WifiHelper(context);
	}

	/**
	 * Saved SSIDs are wrapped in double quotes, as WifiManager uses for text SSIDs.
	 */
	private static WifiConfiguration network(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		return config;
	}

	@Test
	public void joinsASavedNetworkWhoseIdIsNotItsListPosition() {
		int officeId = wifiManager.addNetwork(network("Office"));
		int printerId = wifiManager.addNetwork(network("Printer-AP"));
		// After the removal the printer network is at list position 0 but has id 1. A helper that
		// used the position as the id would act on the wrong network.
		wifiManager.removeNetwork(officeId);
		WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
		assertEquals(1, printerId);
		saved.status = WifiConfiguration.Status.CURRENT; // the radio reports it joined

		assertTrue(helper.startScan());
		// The test expects "printer-ap" to match the saved "\"Printer-AP\"" despite the case and
		// quotes, and expects joining to take the Wi-Fi lock.
		assertTrue(helper.connectConfiguration("printer-ap"));
		assertTrue(helper.mWifiLock.isHeld());
		assertTrue(helper.connectConfiguration(saved));
		// Must be the saved id 1, not the list position 0.
		assertEquals(printerId, helper.getNetworkId());
		// A blank name matches no saved network.
		assertFalse(helper.connectConfiguration(" "));

		helper.disconnectConfiguration(printerId);
		// Disconnect disables the network and clears the current configuration; forget then
		// removes it from the saved list.
		assertFalse(shadowOf(wifiManager).isNetworkEnabled(printerId));
		assertNull(helper.getmCurrWifiConfiguration());
		helper.forgetConfiguration(printerId);
		assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void addWifiConfigurationBuildsEachModeAndDropsTheOldEntry() {
		// Lab-2 is saved first, so replacing Lab must remove only the exact SSID and not one that
		// starts with it.
		wifiManager.addNetwork(network("Lab-2"));
		wifiManager.addNetwork(network("Lab"));

		WifiConfiguration none = helper.addWifiConfiguration("Lab", "", "", WifiHelper.passMode.NONE);
		// Only Lab-2 remains afterwards. The old Lab entry was removed, and the returned
		// configuration is not in the saved list.
		assertEquals(1, wifiManager.getConfiguredNetworks().size());
		assertEquals("\"Lab-2\"", wifiManager.getConfiguredNetworks().get(0).SSID);
		assertEquals("\"Lab\"", none.SSID);
		assertTrue(none.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		WifiConfiguration wep = helper.addWifiConfiguration("Lab", "", "abcde", WifiHelper.passMode.WEP);
		// A 5-character WEP key is stored in quotes and uses shared-key authentication.
		assertEquals("\"abcde\"", wep.wepKeys[0]);
		assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));

		// A 64-digit hex key is a raw PSK and is kept unquoted; the shorter passphrase below is
		// quoted.
		String hexKey = "0123456789abcdef0123456789ABCDEF0123456789abcdef0123456789ABCDEF";
		WifiConfiguration raw = helper.addWifiConfiguration("Lab", "", hexKey, WifiHelper.passMode.WPA);
		assertEquals(hexKey, raw.preSharedKey);
		assertTrue(raw.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		WifiConfiguration phrase = helper.addWifiConfiguration("Lab", "", "secret123", WifiHelper.passMode.WPA);
		assertEquals("\"secret123\"", phrase.preSharedKey);
	}

	private static ScanResult scanResult(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		return result;
	}

	@Test
	public void scanListsResultsAndTellsTheirSecurity() {
		// One result per security class. The first has both WEP and WPA-PSK, and the expected 1
		// shows WEP is chosen. PSK gives 2, EAP gives 3 and open gives 0.
		List<ScanResult> results = Arrays.asList(scanResult("wep", "[WEP][WPA-PSK]"), scanResult("psk", "[WPA2-PSK-CCMP]"),
				scanResult("eap", "[WPA2-EAP-CCMP]"), scanResult("open", "[ESS]"));
		shadowOf(wifiManager).setScanResults(results);

		assertTrue(helper.startScan());
		assertEquals(4, helper.getWifiList().size());
		String listing = helper.lookUpScan().toString();
		// The listing numbers results from 1 and includes each capabilities string.
		assertTrue(listing, listing.startsWith("Index_1:") && listing.contains("Index_4:SSID") && listing.contains("capabilities: [ESS]"));
		int[] security = new int[4];
		for (int i = 0; i < 4; i++) {
			security[i] = WifiHelper.getSecurity(helper.getWifiList().get(i));
		}
		assertArrayEquals(new int[] {1, 2, 3, 0}, security);
	}

	@Test
	public void socketSendsAndReceivesFramedReplies() throws Exception {
		// Loopback on a free port with backlog 1; try-with-resources closes it at the end.
		try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			Future<byte[]> received = Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket client = printer.accept()) {
					byte[] got = new byte[7];
					new DataInputStream(client.getInputStream()).readFully(got);
					OutputStream out = client.getOutputStream();
					// Sends three replies split into pieces 100 ms apart: 0x1B, then 0x06 1 2 and
					// 3 4, then 0x1B 0x01 9.
					for (byte[] part : new byte[][] {{0x1B}, {0x06, 1, 2}, {3, 4}, {0x1B, 0x01, 9}}) {
						out.write(part);
						out.flush();
						Thread.sleep(100);
					}
					return got;
				}
			});

			assertTrue(helper.connectSocket("127.0.0.1", String.valueOf(printer.getLocalPort())));
			assertFalse(helper.socketIsClosed());
			assertEquals(3, helper.SendData(new byte[] {'N', '\r', 0}));
			// "标签" is two 2-byte GBK characters, so 4 counts encoded bytes, not characters.
			assertEquals(4, helper.SendData("标签", WifiHelper.charsetType.GBK));
			// The server got the 3 raw bytes followed by the 4 GBK bytes, in order, on one stream.
			assertArrayEquals(new byte[] {'N', '\r', 0, (byte) 0xB1, (byte) 0xEA, (byte) 0xC7, (byte) 0xA9}, received.get());

			// The second byte, 0x06, is the frame's total length. ReceiveData keeps reading across
			// the 100 ms gaps until all six bytes are in.
			assertArrayEquals(new byte[] {0x1B, 0x06, 1, 2, 3, 4}, helper.ReceiveData());
			assertNull(helper.ReceiveData()); // declares 1 byte, 2 already read

			// The printer has closed its end: sending fails once the reset arrives
			int sent = 0;
			// A write to a socket the peer has closed can still succeed until the reset comes
			// back. So sending is retried up to 20 times, 50 ms apart, until it returns -1.
			for (int i = 0; i < 20 && sent != -1; i++, Thread.sleep(50)) {
				sent = helper.SendData(new byte[] {'N', '\r'});
			}
			assertEquals(-1, sent);
			// Once the link is broken, the string overload gives -1 as well.
			assertEquals(-1, helper.SendData("N\r", WifiHelper.charsetType.GBK));
			helper.close();
			assertTrue(helper.socketIsClosed());
		}

		// Binding a ServerSocket and closing it yields a local port with nothing listening, so the
		// connect below is refused.
		int closedPort;
		try (ServerSocket gone = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = gone.getLocalPort();
		}
		assertFalse(helper.connectSocket("127.0.0.1", String.valueOf(closedPort)));
		// A failed connect leaves an error message and a closed socket.
		assertFalse(helper.connectWrongMsg().isEmpty());
		assertTrue(helper.socketIsClosed());
	}

	@Test
	public void staticAddressWritesSettingsAndCancelResetsTheFlag() {
		// In order, the arguments become DNS1, DNS2, gateway, netmask and IP, and the use-static
		// flag is set to "1".
		assertTrue(helper.setStaticAddress("1.1.1.1", "8.8.8.8", "10.0.0.1", "255.255.255.0", "10.0.0.9"));
		String[] keys = {Settings.System.WIFI_USE_STATIC_IP, Settings.System.WIFI_STATIC_DNS1, Settings.System.WIFI_STATIC_DNS2,
				Settings.System.WIFI_STATIC_GATEWAY, Settings.System.WIFI_STATIC_NETMASK, Settings.System.WIFI_STATIC_IP};
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = Settings.System.getString(context.getContentResolver(), keys[i]);
		}
		assertArrayEquals(new String[] {"1", "1.1.1.1", "8.8.8.8", "10.0.0.1", "255.255.255.0", "10.0.0.9"}, values);

		// Cancel only sets the flag to "0"; the stored addresses stay.
		assertTrue(helper.cancelStaticAddress());
		assertEquals("0", Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP));
		assertEquals("10.0.0.9", Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_STATIC_IP));
	}

	private static WifiP2pDeviceList peers(String... addresses) {
		ArrayList<WifiP2pDevice> devices = new ArrayList<>();
		for (String address : addresses) {
			WifiP2pDevice device = new WifiP2pDevice();
			device.deviceAddress = address;
			devices.add(device);
		}
		return new WifiP2pDeviceList(devices);
	}

	@Test
	public void peersReplaceTheListInPlace() {
		helper.onPeersAvailable(peers("02:00:00:00:00:01", "02:00:00:00:00:02"));
		List<WifiP2pDevice> list = helper.getWifiP2pList();
		assertEquals(2, list.size());

		// onPeersAvailable refills the same list object. The list taken earlier now holds only the
		// new peer.
		helper.onPeersAvailable(peers("02:00:00:00:00:03"));
		assertSame(list, helper.getWifiP2pList());
		assertEquals(1, list.size());
		assertEquals("02:00:00:00:00:03", list.get(0).deviceAddress);
	}
}
