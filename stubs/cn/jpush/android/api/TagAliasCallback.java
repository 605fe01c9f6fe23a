/*
 * Stand-in for the push SDK's callback type cn.jpush.android.api.TagAliasCallback (the type of
 * JPushInterface.setAlias's and setTags's last argument); plain stand-in, no push service.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the outcome of an alias or tags change (responseCode 0 = stored).
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
