package unnamed;

/**
 * The URL of the app's server, built from the stored base domain until it is set.
 */
public class ServerUrlManager {
    private static final ServerUrlManager INSTANCE = new ServerUrlManager();
    private String serverUrl;

    public static ServerUrlManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getServerUrl() {
        if (serverUrl == null) {
            serverUrl = DomainUtils.domain2Url(UserInfoHolder.getBaseDomain());
        }
        return serverUrl;
    }

    public synchronized void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
