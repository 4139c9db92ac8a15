/*
 * Holds what is sent to the server about this install. Gson writes the four fields under their
 * Java names, so renaming a field changes the JSON. APIService fills them with the package name,
 * "android", the version name and the saved push token.
 */
package dalvebex.my.dailyexpenses.services.entities;

/**
 * What the app tells its server about this install; sent as JSON.
 */
public class AppDetails {

    private String appId, appType, currentVersion, token;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
