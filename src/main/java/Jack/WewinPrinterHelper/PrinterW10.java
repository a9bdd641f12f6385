/*
 * Sends bitmaps to a wewin Bluetooth printer as 1-bit raster data inside text commands. LabelPrint
 * prints each bitmap in turn through PrintContent_W10. On first use that method connects and
 * stores the link in Common.bluetooth_w10, so later calls and instances reuse it. Close drops the
 * shared link, so the next print reconnects.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PrinterW10 {
	public Bluetooth bluetooth = new Bluetooth();
	/**
	 * Address of the bonded device matched by name; it is kept between calls and used for the
	 * reconnect attempts.
	 */
	public String deviceMask = "";
	public boolean chkBounded = false;
	public BluetoothDevice bdtemp = null;
	
	/**
	 * 打印
	 * @param list Bitmap集合
	 * @param printcount 打印份数
	 * @param isDDf 纸张间隙类型
	 * @return 3=成功 2=失败
	 */
	public int LabelPrint(List<Bitmap>  list,int printcount,int isDDf){
		// Stays -1 for an empty list. Otherwise it holds the first result other than 3, which ends
		// the loop, or 3 when every bitmap printed.
		int back = -1;
		for (Bitmap lBitmap : list){
			back = PrintContent_W10(lBitmap,printcount,isDDf,5);
			if (back != 3) break;
		}
		return back;
	}
	
	public void Close(){
		if (bluetooth != null){
			try{
				bluetooth.close();
				Common.bluetooth_w10 = null;
			}catch(Exception e){}
		}
	}
	
	private int PrintContent_W10(Bitmap print_bmp,int printCount,int isDDf,int whileCount){
		try{
			//不存在蓝牙对象时需要建立蓝牙链接
			if (Common.bluetooth_w10 == null){
				BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
				Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
		        Iterator<BluetoothDevice> iterator = objlist.iterator();
		        while (iterator.hasNext()){
		    		BluetoothDevice device = iterator.next();
		    		String deviceName = device.getName();
		        	// The match is case-sensitive and takes the first bonded device whose name
		        	// contains WEWIN.
		        	if (deviceName != null && deviceName.indexOf("WEWIN") >= 0){
		        		chkBounded = true;
		        		bdtemp = device;
		        		deviceMask = device.getAddress();
		                break;
		        	}
		        }
		        bluetooth = new Bluetooth();
		        int msg =-1;
		        // Allows at least five probes; each failed probe triggers a connect, and if the
		        // last probe still fails the method returns 2.
		        whileCount = whileCount < 5 ? 5 : whileCount;
		        for (int count=0 ; count < whileCount ; count++){
		        	msg = bluetooth.SendData("N\r", Bluetooth.charsetType.GBK);
		        	if (msg != -1) break;
		        	bluetooth.connect(deviceMask);
		        }
	            if (msg == -1) return 2; 
		        Common.bluetooth_w10 = bluetooth;
			}
			else{
				bluetooth = Common.bluetooth_w10;
			}
			//开始传签道数据
			int width = print_bmp.getWidth();
			int height = print_bmp.getHeight();
			// Pixels are read from an ARGB_8888 copy drawn from the source bitmap.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(print_bmp, 0, 0, null);
			
			// Rows are padded to whole bytes: a width of 203 gives 25 full bytes plus one, so 26
			// bytes per row.
			int byteWidth = width / 8;//每行字节数
			if (width % 8 > 0) {
				byteWidth = byteWidth + 1;
			}
			byte[] sendTempByte = new byte[byteWidth * height];
			for (int i = 0; i < height; i++) {
				int rowOffset = i * byteWidth;
				int tempInt = 0;
				//例黑、白、白、黑、白、黑、黑、白
				// 0  1  1  0  1  0  0  1
				String tempIntStr = "";
				for (int k = 0; k < width; k++) {
					// Transparent or pure white pixels become 1 bits; every other colour becomes 0.
					if (bmp.getPixel(k, i) == Color.TRANSPARENT || bmp.getPixel(k, i) == Color.WHITE) {
						tempIntStr += "1";
					} else {
						tempIntStr += "0";
					}
					if (tempIntStr.length() == 8) {
						tempInt = Integer.parseInt(tempIntStr, 2);// 二进制转十进制
						// Once pixel k completes a byte, (k + 1) / 8 - 1 is that byte's index in
						// the row: k = 7 writes byte 0 and k = 15 writes byte 1.
						sendTempByte[rowOffset + ((k + 1) / 8) - 1] = (byte)(tempInt & 0xFF);
						tempIntStr = "";
					}
				}
				// A partial last byte is filled with 1 bits (white). With width 203, the last 3
				// pixels are followed by five 1s and stored in the row's final byte.
				if (tempIntStr.length() > 0) {
					for (int z = tempIntStr.length(); z < 8; z++) {
						tempIntStr = tempIntStr + "1";
					}
					tempInt = Integer.parseInt(tempIntStr, 2);// 二进制转十进制
					sendTempByte[((i + 1) * byteWidth) - 1] = (byte)(tempInt & 0xFF);
					tempIntStr = "";
				}
			}
			bluetooth.SendData("N\r", Bluetooth.charsetType.GBK); 
			// The header carries the byte width and height, followed directly by the packed bytes
			// and a carriage return.
			bluetooth.SendData("GW0,0," + byteWidth + "," + height + "," , Bluetooth.charsetType.GBK);
			bluetooth.SendData(sendTempByte);

			bluetooth.SendData("\r", Bluetooth.charsetType.GBK);
			// Print the buffered image printCount times. A failed send means the link has dropped:
			// it is closed and forgotten so that the next print connects again.
			if (bluetooth.SendData("W" + printCount + "\r", Bluetooth.charsetType.GBK) == -1) {
				Close();
				return 2;
			}
			
			return 3;
		}catch (Exception e) {
			return 2;
		}
	}
}
