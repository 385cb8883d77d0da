/*
 * Abstract target system supplying deploy and config paths and two serial values.
 */
package platform;

public abstract class Platform
{
	protected abstract String deployPath();
	protected abstract String configPath();
	protected abstract String serial0();
	protected abstract String serial1();
}
