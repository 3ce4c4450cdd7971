package top.talvenia.guide.bean;

/**
 * data of /api/sec/get_access_key: the key and its version.
 */
public class AccessKeyBean {
    private String ver;
    private String key;

    public String getVer() {
        return ver;
    }

    public String getKey() {
        return key;
    }
}
