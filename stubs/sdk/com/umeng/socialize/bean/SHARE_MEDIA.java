/* Stand-in for the Umeng social SDK (com.umeng.socialize): third-party sign-in is not rebuilt and always fails. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
