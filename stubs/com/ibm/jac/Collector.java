// Stands in for the collector host's com.ibm.jac API, which cannot be had here:
// the calls that the host makes on a collector, with only what ProcessesV1 uses.
package com.ibm.jac;

import java.util.Vector;

public interface Collector {

	public String[] getCompatibleOS();

	public int getReleaseNumber();

	public String getDescription();

	public Vector getParameters();

	public CollectorTable[] getTables();

	// A table that the collector fills, with its columns in order.
	public static class CollectorTable {

		private String name;

		private Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		// A column: its name, java.sql.Types type, length and constraint.
		public static class Column {

			private String name;

			private int sqlType;

			private int length;

			private String constraint;

			public Column(String name, int sqlType, int length) {
				this(name, sqlType, length, "");
			}

			public Column(String name, int sqlType, int length, String constraint) {
				this.name = name;
				this.sqlType = sqlType;
				this.length = length;
				this.constraint = constraint;
			}

			public String getName() {
				return name;
			}
		}
	}
}
