package app.logic;

import java.io.IOException;

/**
 * Exception thrown when invalid configuration data is loaded or saved
 * 
 */
public final class ConfigDataException extends IOException
{
	private String detail;
	
	/**
	 * The detail is kept apart from the message and is returned only by getDetail.
	 */
	public ConfigDataException(String message, String detail)
	{
		super(message);
		this.detail = detail;
	}
	
	public final String getDetail()
	{
		return detail;
	}
	
}
