/*
 * Field for dotted IPv4 addresses that starts at 0.0.0.0.
 */
package app.format;

public final class IpAddressField extends FormattedFieldWithFormatter {

	public IpAddressField () {
		super();
		setFormatterWithValue(new IpAddressFormatter(), "0.0.0.0");
	}
}
