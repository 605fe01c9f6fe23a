package com.velrelin.android.basic.feedback;

import java.util.List;

/**
 * 检查开发者回复的结果，在主线程中回调。
 */
public interface MFFeedbackReplyListener {

	/**
	 * 没有新回复（或请求失败）。
	 */
	void onDetectedNothing();

	/**
	 * 有新回复，已保存到本地。
	 */
	void onDetectedNewReplies(List<MFFeedback> replies);
}
