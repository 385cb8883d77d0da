package client;

import java.io.IOException;

/**
 * Changes the installer login of the device: POST /api/installlogin.
 */
public final class InstallLoginClient extends DeviceClient {

    public InstallLoginClient(String baseUrl) {
        super(baseUrl);
    }

    public int setLogin(String user, String password) throws IOException {
        // Both values are encoded, so a password containing '&' or '=' stays within its own field.
        return post("/api/installlogin", "user=" + encode(user) + "&pass=" + encode(password));
    }
}
