package app.format;

public final class IpAddressField extends FormatterField {

	public IpAddressField () {
		super();
		setFormatterWithValue(new IpAddressFormatter(), "0.0.0.0");
	}
}
