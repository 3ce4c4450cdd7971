/*
 * Http calls this with the reply's ModelResult whenever toModelResult returns non-null.
 */
package top.talvenia.guide.network;

public interface HttpCallBack {
    void callback(ModelResult result);
}
