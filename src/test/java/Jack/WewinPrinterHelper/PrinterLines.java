package Jack.WewinPrinterHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Collects what the printer SDK stand-in writes to System.out, also from its printer thread. */
final class PrinterLines {
	private final PrintStream original = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	PrinterLines() {
		// Autoflush pushes each println into the buffer at once, so await sees lines from other
		// threads.
		System.setOut(new PrintStream(out, true));
	}

	/** The printer's lines so far that start with the prefix, once there are count of them or 5 s have passed. */
	List<String> await(String prefix, int count) throws InterruptedException {
		List<String> lines = new ArrayList<>();
		// Re-reads the whole buffer every 20 ms for up to 5 s. With count 0 it returns after one
		// scan.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			lines.clear();
			for (String line : out.toString().split("\n")) {
				if (line.startsWith(prefix)) {
					lines.add(line);
				}
			}
			if (lines.size() >= count) {
				break;
			}
		}
		return lines;
	}

	void close() {
		// Must run after every test, or later tests print into this buffer.
		System.setOut(original);
	}
}
