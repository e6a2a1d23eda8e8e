// The host's part, in short: creates the collector, hands it the NAME=VALUE arguments as parameters,
// prints its description, runs it and prints each Message it returns, a row a line.
// After the build: java -cp target/classes example/RunCollector.java [NAME=VALUE ...]
import com.ibm.jac.Message;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import unix.any.ProcessesV1;
import unix.any.ProcessesV1Messages;

public class RunCollector {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		ProcessesV1 collector = new ProcessesV1();
		Hashtable params = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			// The name ends at the first '=', so "A=b=c" sets A to "b=c"; an argument without '='
			// throws StringIndexOutOfBoundsException.
			String name = args[i].substring(0, args[i].indexOf('='));
			// A repeated name adds to the same Vector, keeping the order the values were given in.
			Vector values = (Vector) params.get(name);
			if (values == null) {
				values = new Vector();
				params.put(name, values);
			}
			values.addElement(args[i].substring(name.length() + 1));
		}
		collector.setParameters(params);
		System.out.print(ResourceBundle.getBundle(ProcessesV1Messages.CLASS_NAME).getString(ProcessesV1Messages.description));

		Message ret[] = collector.executeV2();
		for (int i = 0; i < ret.length; i++) {
			System.out.println(ret[i].getName());
			Vector rows = ret[i].getDataVector();
			for (int k = 0; k < rows.size(); k++) {
				Object row[] = (Object[]) rows.elementAt(k);
				StringBuffer b = new StringBuffer();
				for (int j = 0; j < row.length; j++) {
					// Fields are separated by tabs; a null field prints as "null".
					b.append(j == 0 ? "" : "\t").append(row[j]);
				}
				System.out.println(b);
			}
		}
	}
}
