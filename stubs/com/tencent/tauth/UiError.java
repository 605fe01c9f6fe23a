/*
 * Stand-in for the QQ sign-in SDK's error type com.tencent.tauth.UiError; plain stand-in written
 * from this project's calls (errorMessage is read).
 */
package com.tencent.tauth;

/**
 * Why a {@link Tencent} call failed.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
