// Stand-in for the social share SDK's platforms (the SDK is served by no registry here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA, QZONE, TENCENT
}
