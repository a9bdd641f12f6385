/*
 * Opens a Bluetooth serial-port (SPP) RFCOMM link to a device given by its MAC address, and writes
 * raw bytes or encoded strings over it. connect must succeed before SendData can send; until then
 * SendData returns -1. close releases both the stream and the socket, and connect calls it first
 * and again on any failure, so one instance holds at most one link.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙串口操作类
 * @connect 按MAC地址连接蓝牙设备
 * @SendData 发送数据
 * @close 关闭连接
 * */
public class Bluetooth {

	//蓝牙串口服务(SPP)的UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket = null;
	private OutputStream outStream = null;

	//按MAC地址连接蓝牙设备，创建数据传输通道
	public boolean connect(String address) {
		try {
			// Drop any earlier link first, so a reconnect does not leave the old socket open.
			close();
			BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = btAdapt.getRemoteDevice(address);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Blocks until the link is up or throws. Every exception ends in the catch, including
			// a null adapter on a device without Bluetooth and an invalid address.
			socket.connect();
			outStream = socket.getOutputStream();
			return true;
		} catch (Exception ex) {
			// Release whatever was half opened, so SendData keeps returning -1.
			close();
			System.out.println("建立蓝牙连接失败，原因：" + ex);
			return false;
		}
	}

	//关闭蓝牙连接
	public void close() {
		try {
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception ioe) {
			// Both fields are cleared even when a close throws, so the next connect or SendData
			// starts from no link.
			outStream = null;
			socket = null;
			System.out.println("关闭连接失败，原因：" + ioe);
		}
	}

	public synchronized int SendData(byte[] data) {
		try {
			if (outStream != null) {
				outStream.write(data);
				outStream.flush();
				// write either sends all the bytes or throws, so the full length is the count
				// sent.
				return data.length;
			} else {
				// -1 here means there is no link; the catch below uses the same value for a failed
				// write.
				return -1;
			}
		} catch (Exception e) {
			System.out.println("发送信息失败，原因：" + e);
			return -1;
		}
	}

	public synchronized int SendData(String sendStr, charsetType type) {
		try {
			String charset = "";
			switch (type) {
				case GB2312 :
					charset = "GB2312";
					break;
				case GBK :
					charset = "GBK";
					break;
				// UTF8 lands here. A null type throws in the switch instead, and the catch returns
				// -1.
				default :
					charset = "UTF-8";
					break;
			}

			// 按指定编码转换字符串后发送
			return SendData(sendStr.getBytes(charset));
		} catch (Exception e) {
			System.out.println("发送信息失败，原因：" + e);
			return -1;
		}
	}

	//字符编码类型
	public enum charsetType { GB2312, GBK, UTF8; }
}
