/*
 * Holds per-server-entry mTLS settings (an enabled flag and three file paths), which
 * ServerDataMixin adds to ServerData so callers can cast an entry to this interface.
 */
package zalnoren.minecrafttls;

public interface ImTLSServerData {
    boolean mtls$isEnabled();
    void mtls$setEnabled(boolean enabled);

    String mtls$getCaPath();
    void mtls$setCaPath(String path);

    String mtls$getCertPath();
    void mtls$setCertPath(String path);

    String mtls$getKeyPath();
    void mtls$setKeyPath(String path);
}
