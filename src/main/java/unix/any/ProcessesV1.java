/*
 * Runs the system ps command with a fixed list of output fields and turns each process line into
 * one row of the UNIX_PROCESSES_V1 table, returned as a Message. getTables builds the table layout
 * from TABLE_DEFINITION, and executeV2 uses that layout's column names as the first, header row of
 * the data vector. executeV2 then picks the ps path from os.name, checks the CMD_DATA_TRUNC_LEN
 * parameter, and converts CPU and elapsed times through getMilliSecTime. Any setup, exit-status or
 * I/O failure replaces the result with a single error Message.
 */
package unix.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProcessesV1 extends CollectorV2 {

	/**
	 * Read once per instance; executeV2 compares it case-sensitively against "AIX", "SunOS",
	 * "Linux" and "HP-UX".
	 */
	private String os_name = System.getProperty("os.name");
	
	private final static int RELEASE = 3;

	private final static String TABLENAME[] = { "UNIX_PROCESSES_V1"};

	private final static String DESCRIPTION = "Description: Collects information about processes from the process table.\n" + 
	"Command: ps -eo time,pid,ppid,pcpu,user,tty,etime,args\n" +
	"Default Parameters: CMD_DATA_TRUNC_LEN:3000\n";

	private final static String PARAMETERS[] = { "CMD_DATA_TRUNC_LEN"};

	private final static String COMPATIBLE_OS[] = { "AIX", "HP-UX", "LINUX", "SUNOS"};

	/**
	 * Column order must match the field order in ARGS, because executeV2 fills each row by
	 * position rather than by name.
	 */
	private final static CollectorTable.Column TABLE_DEFINITION[][] = {
		{
			new CollectorTable.Column("TIME", Types.BIGINT, 0, "not null"), 
			new CollectorTable.Column("PID", Types.INTEGER, 0, "not null"), 
			new CollectorTable.Column("PPID", Types.INTEGER, 0, "not null"), 
			new CollectorTable.Column("PCPU", Types.DOUBLE, 0, "not null"), 
			new CollectorTable.Column("USER", Types.VARCHAR, 30, "not null"), 
			new CollectorTable.Column("TTY", Types.VARCHAR, 100, "not null"), 
			new CollectorTable.Column("ETIME", Types.BIGINT, 0, "not null"), 
			new CollectorTable.Column("COMMAND", Types.VARCHAR, 3000)
		}
	};
	
	/**
	 * Starts with a space because it is appended directly after "-eo" in the shell command.
	 */
	private final static String ARGS = " time,pid,ppid,pcpu,user,tty,etime,args";

	private final static String MESSAGE_BUNDLE = "com.ibm.jac.msg.CollectorMessages";

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() {
		return RELEASE;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns a new Vector each call, so callers may change it without touching PARAMETERS.
	 */
	public Vector getParameters() {  
		Vector tmp = new Vector();
		tmp.addAll(Arrays.asList(PARAMETERS));
		return tmp; 
	}

	public CollectorTable[] getTables() {
		CollectorTable tmp[] = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++)
			tmp[i] = new CollectorTable(TABLENAME[i]);

		for (int i = 0; i < TABLENAME.length; i++) {
			for (int k = 0; k < TABLE_DEFINITION[i].length; k++)
				tmp[i].addColumn(TABLE_DEFINITION[i][k]);
		}
		return tmp;
	}

	public Message[] executeV2() {
		BufferedReader procout = null;
		BufferedReader procerr = null;
		Process p = null;
		Message ret[] = new Message[TABLENAME.length];
		Vector columnList[] = new Vector[TABLENAME.length];	// one column list per table
		CollectorTable[] ctab;
		entry(this, "executeV2");
		ctab = getTables();
		// get vector with all columns from table definition
		// and build Message array with results (1 table)
		for (int i = 0; i < TABLENAME.length; i++) {
			ret[i] = new Message(TABLENAME[i]);
			columnList[i] = ctab[i].getColumns();
		}
		// set column names
		String headers[] = new String[columnList[0].size()];
		for (int i = 0; i < columnList[0].size(); i++) {  
			headers[i] = ((CollectorTable.Column) columnList[0].elementAt(i)).getName();
		}
		// add headers to current row
		ret[0].getDataVector().addElement(headers); 

		String command[] = null;
		String commandPath = null;
		// If os.name matches no branch, commandPath stays null, and new File(null) below throws a
		// NullPointerException that the outer catch reports as an unhandled exception.
		if (os_name.equals("AIX") || os_name.equals("SunOS")) {
			command = new String[3];
			command[0] = "/bin/sh";
			command[1] = "-c";
			command[2] = "LANG=C /usr/bin/ps -eo" + ARGS;  // set language to 'C' so that output is in english.
			commandPath = "/usr/bin/ps";
		} else if (os_name.equals("Linux")) {
			command = new String[3];
			command[0] = "/bin/sh";
			command[1] = "-c";
			command[2] = "LANG=C /bin/ps -eo" + ARGS;  // set language to 'C' so that output is in english.
			commandPath = "/bin/ps";
		} else if (os_name.equals("HP-UX")) {
			command = new String[3];
			command[0] = "/bin/sh";
			command[1] = "-c";
			command[2] = "UNIX95=y LANG=C /usr/bin/ps -eo" + ARGS;  // set language to 'C' so that output is in english.
			commandPath = "/usr/bin/ps";
		}

		try {
			String line = "";
			Object row[] = null;
			int columnCount = 0;
			// verify that the command exists
			File f = new File(commandPath);
			// Checked before exec so that a missing binary gives its own error instead of a shell
			// failure.
			if (!f.exists()) {
				ret = new Message[1];
				ret[0] = errorMessage("HCVHC0005E", MESSAGE_BUNDLE,
						"The {0} command was not found ", new Object[] { commandPath });
				return ret;
			}
			try {
				p = Runtime.getRuntime().exec(command);			
			}
			catch (Exception e) {
				stackTrace(e, this, "executeV2");
				exit(this, "executeV2");
				ret = new Message[1];
				ret[0] = errorMessage("HCVHC0006E", MESSAGE_BUNDLE,
						"An error occurred running the {0} command.", new Object[] { commandPath });
				return ret;
			}
			procout = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int cmdDataTruncLen = 3000;
			// Get the value of the CMD_DATA_TRUNC_LEN parameter
			Vector cmdDataTruncLenParams = getParameterValues("CMD_DATA_TRUNC_LEN");

			// Nulls and empty strings are dropped first, so a blank parameter value means the
			// default of 3000 is kept.
			RemoveNulls(cmdDataTruncLenParams);
			if (!cmdDataTruncLenParams.isEmpty()){
				// More than one value.
				if (cmdDataTruncLenParams.size()!=1) {
					exit (this,"executeV2");
					ret = new Message[1];
					ret[0] = errorMessage("HCVHC0010E", MESSAGE_BUNDLE,
							"Parameter {0} cannot have more than one value.", new Object[] { "CMD_DATA_TRUNC_LEN" });
					return ret;
				}
				else {
					// 1 value. It should be an integer value > 0 if not return error.
					String value = (String)cmdDataTruncLenParams.firstElement();
					try {
						cmdDataTruncLen = Integer.parseInt(value);
						if (cmdDataTruncLen <= 0){
							// Invalid number.
							exit (this,"executeV2");
							ret = new Message[1];
							ret[0] = errorMessage("HCVHC0009E", MESSAGE_BUNDLE,
									"Incorrect values for parameter {0} were specified.", new Object[] { "CMD_DATA_TRUNC_LEN" });
							return ret;
						}
					} catch (NumberFormatException nfe){
						// Invalid number.
						exit (this,"executeV2");
						ret = new Message[1];
						ret[0] = errorMessage("HCVHC0009E", MESSAGE_BUNDLE,
								"Incorrect values for parameter {0} were specified.", new Object[] { "CMD_DATA_TRUNC_LEN" });
						return ret;
					}
				}
			}
			// Skips the first output line, which holds ps's column titles.
			line = procout.readLine();	// skip headers
			String cmd = null;
			while ((line = procout.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				StringTokenizer fields = new StringTokenizer(line);
				try {
					// Row layout for the eight columns: index 0 TIME, 1 to 2 PID and PPID, 3 PCPU,
					// 4 to 5 USER and TTY, 6 ETIME, 7 COMMAND.
					row = new Object[columnList[0].size()];

					columnCount = 0;

					Long cpuTime = getMilliSecTime(fields.nextToken().trim());
					if (cpuTime.intValue() == -1) {
						continue;
					}

					row[columnCount++] = cpuTime;

					// Starts at 1 and stops before 3, so it fills PID and PPID.
					for (int i = columnCount; i < 3; i++) {
						row[columnCount++] = new Integer(fields.nextToken().trim());
					}

					row[columnCount++] = new Float(fields.nextToken().trim());
					// Starts at 4 and stops before row.length - 2, which is 6, so it fills USER
					// and TTY.
					for (int i = columnCount; i < row.length - 2; i++) {
						row[columnCount++] = fields.nextToken().trim();
					}

					Long elapsedTime = getMilliSecTime(fields.nextToken().trim());
					if (elapsedTime.intValue() == -1) {
						continue;
					}
					row[columnCount++] = elapsedTime;

					if (fields.hasMoreTokens()) {
						// Passing "\n" switches the tokenizer's delimiter, so the rest of the
						// line, spaces included, becomes a single token. With no arguments left,
						// COMMAND stays null.
						row[columnCount] = (fields.nextToken("\n").trim());

						cmd = (String) row[columnCount];
						// truncate cmd if it reaches the configured length
						if (cmd != null) {
							if (cmdDataTruncLen!=0) {
								// Keeps only the first cmdDataTruncLen characters; with the
								// default of 3000, a 3500-character command becomes 3000
								// characters long.
								if(cmd.length() >= cmdDataTruncLen){
									cmd = cmd.substring(0, cmdDataTruncLen); 
									row[columnCount] = cmd;
								}
							}
						}
					}
					ret[0].getDataVector().addElement(row);
				} catch (NoSuchElementException e) {
					continue;
				} catch (NumberFormatException e) {
					continue;
				}
			}
			// Called only after stdout has been read to the end, so ps cannot block on a full
			// output pipe while this thread waits for it.
			if (p.waitFor() != 0) {
				procerr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				StringBuffer b = new StringBuffer("");
				String tmp = "";
				while ((tmp = procerr.readLine()) != null) {
					// Every stderr line is prefixed with one space, so lines "a" and "b" produce "
					// a b".
					b.append(" ").append(tmp);
				}
				String val = b.toString();
				if (val == null) {
					val = "";
				}
				exit(this, "executeV2");
				ret = new Message[1];
				ret[0] = errorMessage("HCVHC0004E", MESSAGE_BUNDLE,
						"The {0} command returned the following error message: {1}", new Object[] { commandPath, val });
				return ret;
			}
		} catch (IOException e) {
			stackTrace(e, this, "executeV2");
			exit(this, "executeV2");
			ret = new Message[1];
			ret[0] = errorMessage("HCVHC0007E", MESSAGE_BUNDLE,
					"An error occurred while reading the output from the {0} command.", new Object[] { commandPath });
			return ret;
		} catch (Exception e) {
			stackTrace(e, this, "executeV2");
			exit(this, "executeV2");
			ret = new Message[1];
			ret[0] = errorMessage("HCVHC0000E", MESSAGE_BUNDLE,
					"The {0} collector encountered an exception in the {1} method.The exception that was not handled: {2}",
					new Object[] { "unix.any.ProcessesV1", "executeV2", e.getClass().getName() });
			return ret;
		} finally {
		  // Runs on every return path. It kills the process and closes both readers, and any
		  // failure while closing is ignored.
		  try {
				if (p != null) {
					p.destroy();
				}
				if (procout != null) {
					procout.close();
				}
				if (procerr != null) {
					procerr.close();
				}
			} catch (Exception e) {
				;
			}
		}
		exit(this, "executeV2");
		return ret;
	}

	/**
	 * Changes the given Vector in place. After a removal, i is stepped back so that the element
	 * shifted into slot i is checked too.
	 */
	void RemoveNulls( Vector v ){
		// This method removes null and empty elements from the vector.
		for( int i = 0 ; i < v.size() ; i++ ){
			if( v.elementAt(i)==null || v.elementAt(i).equals("")){
				v.remove(i);
				i--;
			}
		}
	}

	/**
	 * Turns a ps time written as [days-][[hours:]minutes:]seconds into milliseconds by splitting
	 * fields off from the right at each colon. For example, "1-02:03:04" gives 86400 + 7200 + 180
	 * + 4 = 93784 seconds, which is 93784000 ms, and "05:30" gives 330000 ms. A part that is not a
	 * number makes it return -1.
	 */
	private Long getMilliSecTime(String pvalue) {

		entry(this, "getMilliSecTime(String)");
		long l_seconds = 0;
		String days = "";
		String hours = "";
		String minutes = "";
		String seconds = "";

		// The days part is everything before the first hyphen, if there is one.
		if (pvalue.indexOf("-") > -1) {
			days = pvalue.substring(0, pvalue.indexOf("-"));
			pvalue = pvalue.substring(pvalue.indexOf("-") + 1);
		}

		if (pvalue.length() > 0) {
			if (pvalue.indexOf(":") > -1) {
				seconds = pvalue.substring(pvalue.lastIndexOf(":") + 1);
				pvalue = pvalue.substring(0, pvalue.lastIndexOf(":"));
			} else {
				seconds = pvalue;
				pvalue = "";
			}
		}

		if (pvalue.length() > 0) {
			if (pvalue.indexOf(":") > -1) {
				minutes = pvalue.substring(pvalue.lastIndexOf(":") + 1);
				pvalue = pvalue.substring(0, pvalue.lastIndexOf(":"));
			} else {
				minutes = pvalue;
				pvalue = "";
			}
		}

		if (pvalue.length() > 0) {
			if (pvalue.indexOf(":") > -1) {
				hours = pvalue.substring(pvalue.lastIndexOf(":") + 1);
				pvalue.substring(0, pvalue.lastIndexOf(":"));
			} else {
				hours = pvalue;
				pvalue = "";
			}
		}

		if (minutes.length() == 0 || seconds.length() == 0) {
			exit(this, "getMilliSecTime(String)");
			new Long(-1);
		}

		try {
			if (days.length() > 0) {
				// The arithmetic is done in long, so large day counts cannot overflow int before
				// the result is multiplied by 1000.
				l_seconds = l_seconds + (Long.parseLong(days) * 24 * 60 * 60);
			}

			if (hours.length() > 0) {
				l_seconds = l_seconds + (Long.parseLong(hours) * 60 * 60);
			}

			if (minutes.length() > 0) {
				l_seconds = l_seconds + (Long.parseLong(minutes) * 60);
			}

			if (seconds.length() > 0) {
				l_seconds = l_seconds + Long.parseLong(seconds);
			}
		} catch (NumberFormatException e) {
			exit(this, "getMilliSecTime(String)");
			return new Long(-1);
		}

		exit(this,"getMilliSecTime(String)");
		return new Long(l_seconds*1000);
	}
	}
