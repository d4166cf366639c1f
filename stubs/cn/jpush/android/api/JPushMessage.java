/* Stand-in for the JPush client SDK (not served): the result of an alias operation, as the push
 * service reports it to the app's JPushMessageReceiver. errorCode 0 is success; the alias is null
 * for a delete. */
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private final String alias;
    private final int errorCode;

    JPushMessage(String alias, int errorCode) {
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
