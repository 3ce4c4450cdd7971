package top.talvenia.guide.network;

/**
 * Invoked only after a parsed response; never on network failure or the special codes.
 */
public interface HttpCallBack {
    public abstract void callback(ModelResult result);
}
