/*
 * Outcome of MFFeedbackService.submit; success receives the same object passed in.
 */
package com.velrelin.android.basic.feedback;

/**
 * 提交反馈的结果，在主线程中回调。
 */
public interface MFFeedbackSubmitListener {

	void onSubmitSucceeded(MFFeedback feedback);

	void onSubmitFailed();
}
