// Stand-in for the umeng share/sign-in service (not served here): the platforms the SDK names.
// Called members only, written from the SDK's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    FACEBOOK,
    QQ,
    SINA,
    WEIXIN
}
