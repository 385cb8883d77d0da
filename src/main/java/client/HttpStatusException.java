package client;

/**
 * A device call did not answer 200: carries the HTTP status, or -1 when there was no HTTP answer.
 */
public class HttpStatusException extends Exception {

    private final int status;

    /**
     * The message reads, for example, "HTTP status 409". The status -1 stands for no HTTP answer
     * at all.
     */
    public HttpStatusException(int status) {
        super("HTTP status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
