package app.logic;

/**
 * Exception thrown when configuration data cannot be loaded
 *
 */
final class ConfigLoadException extends Exception
{
    /**
     * This is a checked exception but, unlike ConfigDataException, not an IOException, so
     * IOException handlers do not catch it.
     */
    ConfigLoadException(String message)
    {
        super(message);
    }
}
