package com.jalrerio.knxview.config.model.params;

/**
 * The links of a page that is a {@link LinkProxy}, such as the group
 * addresses of a communication object, listed in a table where they can be
 * viewed or unlinked. The label of the parameter is "*" followed by the
 * keys of the column names, separated by commas. The parameter holds no
 * value.
 */
class ParameterLinks extends Parameter {

	/**
	 * Returns the table of the links.
	 * @see com.jalrerio.knxview.config.model.params.Parameter#createEditor()
	 */
	@Override
	protected ParameterEditor createEditor() {
		// The table expects the label format described above and a page that is a LinkProxy.
		return new LinkTable(this);
	}
}
