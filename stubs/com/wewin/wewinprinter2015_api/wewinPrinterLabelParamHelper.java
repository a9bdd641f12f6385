// Stand-in for the printer maker's SDK (and so for the printer): written from this library's
// callers only, a label is the list of its blocks in the order they were added.
package com.wewin.wewinprinter2015_api;

import java.util.ArrayList;
import java.util.List;

public class wewinPrinterLabelParamHelper {
	final List<wewinPrinterBlockParamHelper> blocks = new ArrayList<wewinPrinterBlockParamHelper>();

	public void setBlockParam(wewinPrinterBlockParamHelper blockParam) {
		blocks.add(blockParam);
	}
}
