// Stand-in for the cloud IM SDK's ECInitParams: the login options the app names.
package com.yuntongxun.ecsdk;

public class ECInitParams {
	public enum LoginAuthType {
		NORMAL_AUTH
	}

	public enum LoginMode {
		FORCE_LOGIN
	}
}
