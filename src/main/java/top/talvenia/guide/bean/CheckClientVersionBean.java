package top.talvenia.guide.bean;

/**
 * data of /api/comm/check_clientversion: the newer version, absent when the installed one is
 * the latest.
 */
public class CheckClientVersionBean {
    private VersionBean version;

    public VersionBean getVersion() {
        return version;
    }
}
