/*
 * Resource bundle with one entry, the "description" key, whose text is the same as the collector's
 * DESCRIPTION string.
 */
package unix.any;

import java.util.ListResourceBundle;

public class ProcessesV1Messages extends ListResourceBundle { 

    private static final String COPYRIGHT = "Acme Confidential OCO Source Materials " +
    "5724-F82 (C) Copyright Acme Corp. 2004 " +
    "The source code for this program is " +
    "not published or otherwise divested of its trade " +
    "secrets, irrespective of what has been " +
    "deposited with the U.S. Copyright Office.";

    public static final String CLASS_NAME = "unix.any.ProcessesV1Messages";

    public static final String description = "description";

    public Object[][] getContents() {
        return contents_;
    }

    /**
     * Each row is a key followed by its value, as getContents in ListResourceBundle expects.
     */
    private static final Object[][] contents_ =
    {{description,"Description: Collects information about processes from the process table.\n" +
    "Command: ps -eo time,pid,ppid,pcpu,user,tty,etime,args\n" +
    "Default Parameters: CMD_DATA_TRUNC_LEN:3000\n"} };
}
