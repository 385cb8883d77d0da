package clipboard;

public interface CredentialStore {
    String getKey();

    String getValue();

    void store(String key, String value);

    void clear();

    boolean hasValue();
}
