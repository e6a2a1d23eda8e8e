/*
 * Runs ProcessesV1 the way the host does and checks its Message against the real process table of
 * the machine running the test. The run helper builds a fresh collector, sets CMD_DATA_TRUNC_LEN
 * only when values are given, and calls executeV2; the row helper then finds a process by PID.
 * Each test starts its own collector, so no state carries over between tests except the os.name
 * property, which one test changes and then restores.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.Test;

// Runs ProcessesV1 as the host does, on this machine's real ps.
public class ProcessesV1Test {

	// Runs a new collector with the given CMD_DATA_TRUNC_LEN values, none when there are none.
	private static Message[] run(String... truncLen) {
		ProcessesV1 collector = new ProcessesV1();
		Hashtable params = new Hashtable();
		if (truncLen.length > 0)
			params.put("CMD_DATA_TRUNC_LEN", new Vector(Arrays.asList(truncLen)));
		collector.setParameters(params);
		return collector.executeV2();
	}

	// The row of the process with the given PID.
	private static Object[] row(Message msg, long pid) {
		for (Object row : msg.getDataVector()) {
			Object fields[] = (Object[]) row;
			// The header row holds column names as Strings, so the instanceof check skips it, and
			// rows with another PID type are skipped too.
			if (fields[1] instanceof Integer && ((Integer) fields[1]).longValue() == pid)
				return fields;
		}
		return null;
	}

	private static void assertError(String id, Message[] ret) {
		assertEquals(1, ret.length);
		assertEquals(id, ret[0].getName());
	}

	@Test
	public void collectsTheProcessTable() {
		Message ret[] = run();
		assertEquals(1, ret.length);
		assertEquals("UNIX_PROCESSES_V1", ret[0].getName());
		Vector columns = new ProcessesV1().getTables()[0].getColumns();
		String names[] = new String[columns.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((ProcessesV1.CollectorTable.Column) columns.elementAt(i)).getName();
		// The first data row must list the column names in the order of getTables.
		assertArrayEquals(names, (Object[]) ret[0].getDataVector().firstElement());

		Object own[] = row(ret[0], ProcessHandle.current().pid());
		assertNotNull(own);
		assertEquals(ProcessHandle.current().parent().get().pid(), ((Integer) own[2]).longValue());
		assertTrue((String) own[7], ((String) own[7]).contains("java"));
		long uptime = ManagementFactory.getRuntimeMXBean().getUptime();
		// Column 6 is the elapsed time in milliseconds, so it must be within 5000 ms of the JVM's
		// own uptime.
		assertTrue(own[6] + " ms against " + uptime, Math.abs((Long) own[6] - uptime) < 5000);
		// PID 1 has run longer, so its ETIME has minutes too, and hours once it is that old
		Object init[] = row(ret[0], 1);
		long age = Duration.between(ProcessHandle.of(1).get().info().startInstant().get(), Instant.now()).toMillis();
		assertTrue(init[6] + " ms against " + age, Math.abs((Long) init[6] - age) < 5000);
	}

	@Test
	public void truncatesCommandsAndDropsEmptyValues() {
		// The null and empty values must be dropped, leaving "10" as the only value; two real
		// values would give HCVHC0010E instead.
		Message ret[] = run(null, "", "10");
		assertEquals("UNIX_PROCESSES_V1", ret[0].getName());
		Vector rows = ret[0].getDataVector();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < rows.size(); i++) {
			String cmd = (String) ((Object[]) rows.elementAt(i))[7];
			assertTrue(cmd, cmd == null || cmd.length() <= 10);
		}
		// The test's own command line is expected to be cut to exactly 10 characters.
		assertEquals(10, ((String) row(ret[0], ProcessHandle.current().pid())[7]).length());
	}

	@Test
	public void reportsErrorsAsOneMessage() {
		assertError("HCVHC0010E", run("10", "20"));
		assertError("HCVHC0009E", run("abc"));
		assertError("HCVHC0009E", run("0"));

		String osName = System.getProperty("os.name");
		// os.name is shared by the whole JVM, so the finally block restores it for later tests.
		System.setProperty("os.name", "Plan9");
		try {
			assertError("HCVHC0000E", run());
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	@Test
	public void describesItself() {
		ProcessesV1 collector = new ProcessesV1();
		ResourceBundle bundle = ResourceBundle.getBundle(ProcessesV1Messages.CLASS_NAME);
		assertEquals(collector.getDescription(), bundle.getString(ProcessesV1Messages.description));
		// A Vector equals a List holding the same elements in the same order.
		assertEquals(Arrays.asList("CMD_DATA_TRUNC_LEN"), collector.getParameters());
	}
}
