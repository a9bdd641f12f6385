// Stand-in for the printer maker's SDK and for the printer itself: written from this library's
// callers only. It keeps the connection state and the label settings, asks the caller for the
// labels as the SDK does, and in place of printing writes one line a label to System.out.
package com.wewin.wewinprinter2015_api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class wewinPrinterOperateAPI {
	private volatile boolean connected = false;
	private String labelName;
	private int ddfGap;
	private int labelWidth;
	private int labelHeight;
	private int printCounts;
	private int printListCount;
	private int printDirect;
	private ISetLabelParamListThread labelParamListThread;

	public wewinPrinterOperateAPI(Context context) {
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean doOpenConnection(wewinPrinterOperatePrinterType type, Object device) {
		switch (type) {
			case bluetooth:
				connected = device instanceof BluetoothDevice;
				break;
			case wifi:
				connected = device instanceof WifiConfiguration;
				break;
			default:
				connected = device == null;
				break;
		}
		return connected;
	}

	public void doStopConnection() {
		connected = false;
	}

	public void doCloseConnection() {
		connected = false;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setDdfGap(int ddfGap) {
		this.ddfGap = ddfGap;
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	public void setLabelHeight(int labelHeight) {
		this.labelHeight = labelHeight;
	}

	public void setPrintCounts(int printCounts) {
		this.printCounts = printCounts;
	}

	public void setPrintListCount(int printListCount) {
		this.printListCount = printListCount;
	}

	public void setPrintDirect(int printDirect) {
		this.printDirect = printDirect;
	}

	public void setISetLabelParamListThread(ISetLabelParamListThread labelParamListThread) {
		this.labelParamListThread = labelParamListThread;
	}

	public void doOperatePrinter(OperatePrinterType type, int value) {
		if (connected) {
			System.out.println("wewinPrinter darkness=" + value);
		}
	}

	public void doOperatePrinter(Context context) {
		if (!connected || labelParamListThread == null) {
			return;
		}
		List<wewinPrinterLabelParamHelper> labels = new ArrayList<wewinPrinterLabelParamHelper>();
		Thread fill = labelParamListThread.setLabelParamListThread(labels);
		fill.start();
		try {
			fill.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		for (int i = 0; i < labels.size(); i++) {
			StringBuilder line = new StringBuilder("wewinPrinter label name=" + labelName
					+ " index=" + (i + 1) + "/" + printListCount + " size=" + labelWidth + "x" + labelHeight
					+ " gap=" + ddfGap + " direction=" + printDirect + " copies=" + printCounts);
			for (wewinPrinterBlockParamHelper block : labels.get(i).blocks) {
				line.append(" | ").append(block.viewType).append(" at=").append(block.left).append(",").append(block.top)
						.append(" size=").append(block.width).append("x").append(block.height)
						.append(" rotation=").append(block.rotation);
				if (block.viewType == wewinPrinterBlockParamHelper.ViewTypeEnum.text) {
					line.append(" textSize=").append(block.paintTextSize)
							.append(" texts=").append(Arrays.toString(block.blockTextParamList));
				} else {
					line.append(" bitmap=").append(block.bitmap.getWidth()).append("x").append(block.bitmap.getHeight());
				}
			}
			System.out.println(line);
		}
	}

	public void doOperatePrinterThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doOperatePrinter((Context) null);
			}
		}).start();
	}

	public enum wewinPrinterOperatePrinterType { bluetooth, wifi, serialport }

	public enum OperatePrinterType { operateDarkness }

	public interface ISetLabelParamListThread {
		Thread setLabelParamListThread(List<wewinPrinterLabelParamHelper> list);
	}
}
