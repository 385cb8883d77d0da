/*
 * Shows the entries of a parsed configuration as a table with ten model columns: central,
 * application, index, type, number, room, zone, datapoint name, hex address and formatted KNX
 * address. The central column is hidden when the parser reports one central or none.
 * ImportCellRenderer reads multipleCentrals to map view columns back to model indexes. Datapoint
 * names are looked up in a resource bundle that is loaded once into a static field shared by all
 * instances. When no bundle key matches, a rewritten type code is shown instead.
 */
package app.dialog;

import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import app.config.AddressEntry;
import app.config.ConfigParser;
import app.i18n.Messages;
import app.model.AddressTree;
import ui.AndCondition;

public final class EasyToolImportDialog extends TableDialog {

	private List rows;

	private AddressTree addressBook;

	boolean multipleCentrals; // package

	/**
	 * Loaded by the first instance that finds it. If the bundle is missing, this stays null, the
	 * next instance tries again, and localizeCode uses only its fallback.
	 */
	private static ResourceBundle bundle;

	private final TableCellRenderer renderer = new ImportCellRenderer(this);

	public EasyToolImportDialog (JFrame owner, ConfigParser parser, AddressTree addressBook) {
		super(owner, Messages.translateOrDefault("easyToolImport.title"));

		// createTable reads rows, multipleCentrals and addressBook, so these must be assigned
		// before the table is built.
		rows = parser.getEntries();
		// Two or more centrals keep the central column visible.
		multipleCentrals = parser.getCentralCount() > 1;
		this.addressBook = addressBook;

		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle("com.jalrerio.knxview.config.languages.easytool");
			} catch (MissingResourceException ex) {
				// localized values will not be available
			}
		}

		initLayout(500);
	}

	@Override
	protected final JTable createTable () {
		DefaultTableModel model = createTableModel();

		model.addColumn(Messages.translateOrDefault("easyToolImport.col.central"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.application"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.index"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.type"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.number"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.room"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.zone"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.datapointName"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.hexAddress"));
		model.addColumn(Messages.translateOrDefault("easyToolImport.col.knxAddress"));

		JTable table = AndCondition.decorateTable(new JTable(model));
		table.setRowSelectionAllowed(true);

		table.setDefaultRenderer(Object.class, renderer);
		TableColumnModel columnModel = table.getColumnModel();
		// Widths are set while all ten columns are still in the column model; after column 0 is
		// removed, every index would shift down by one.
		columnModel.getColumn(0).setPreferredWidth(120);
		columnModel.getColumn(1).setPreferredWidth(120);
		columnModel.getColumn(2).setPreferredWidth(150);
		columnModel.getColumn(3).setPreferredWidth(120);
		columnModel.getColumn(4).setPreferredWidth(50);
		columnModel.getColumn(5).setPreferredWidth(120);
		columnModel.getColumn(6).setPreferredWidth(120);
		columnModel.getColumn(7).setPreferredWidth(180);
		columnModel.getColumn(8).setPreferredWidth(70);
		columnModel.getColumn(9).setPreferredWidth(70);

		if (!multipleCentrals) {
			// Only the view column is removed; each row still carries ten values, so model index 0
			// still holds the central.
			table.removeColumn(columnModel.getColumn(0));
		}

		for (Iterator it = rows.iterator(); it.hasNext();) {
			AddressEntry row = (AddressEntry) it.next();

			Object[] rowData = new Object[10];
			rowData[0] = row.central;

			String application = row.application;
			// The application name becomes a translation key with spaces turned into underscores;
			// for example, "Heating zone" becomes easyTool.application.Heating_zone. When the
			// translation is null, the raw name is shown.
			application = application != null ? Messages.translate("easyTool.application." + application.replace(' ', '_')) : null;
			rowData[1] = application != null ? application : row.application;

			// A null index or label appears as the text "null" through string concatenation.
			rowData[2] = row.index + " " + row.indexLabel;
			rowData[3] = row.type;
			rowData[4] = row.number;
			rowData[5] = row.room;
			rowData[6] = row.zone;

			rowData[7] = localizeCode(row.channel, row.datapointType);
			rowData[8] = "0x" + row.groupAddress;
			// use a SortableLabel to sort properly by the KNX address
			rowData[9] = new SortableLabel(addressBook.formatAddress(row.numericAddress), row.numericAddress);

			model.addRow(rowData);

		}

		return table;
	}

	/**
	 * Tries the bundle key channel.datapointType (only when channel is non-null), then
	 * cod_datapointType, then falls back to rewriting the code itself. For example, with no bundle
	 * match, DPT_5.001 becomes DP_5.001 and DPT9 becomes DP_9; any other code is returned
	 * unchanged.
	 */
	private static String localizeCode (String channel, String datapointType) {

		if (bundle != null) {

			if (channel != null) {
				try {
					return bundle.getString(channel + "." + datapointType);
				} catch (MissingResourceException ex) {
					// not here
				}
			}

			try {
				return bundle.getString("cod_" + datapointType);
			} catch (MissingResourceException ex) {
				// not here
			}
		}

		if (datapointType == null) {
			return null;
		} else if (datapointType.startsWith("DPT_")) {
			datapointType = "DP_" + datapointType.substring(4);
		} else if (datapointType.startsWith("DPT")) {
			datapointType = "DP_" + datapointType.substring(3);
		}

		return datapointType;
	}
}
