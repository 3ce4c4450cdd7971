package top.talvenia.guide.bean;

/**
 * A released version: its name, what changed, the apk's download url, and forceupdate 1 when
 * the installed version may no longer be used.
 */
public class VersionBean {
    private String version;
    private String versiondescription;
    private String download;
    private int forceupdate;

    public String getVersion() {
        return version;
    }

    public String getVersiondescription() {
        return versiondescription;
    }

    public String getDownload() {
        return download;
    }

    public int getForceupdate() {
        return forceupdate;
    }
}
