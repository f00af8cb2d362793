// Stand-in for the cloud IM SDK's ECError (the SDK is not served by any registry): the result code of an IM call, 200 on success.
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
