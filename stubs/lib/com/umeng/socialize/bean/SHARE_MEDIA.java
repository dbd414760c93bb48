// Stand-in for the Umeng share SDK's SHARE_MEDIA, which no registry serves.
package com.umeng.socialize.bean;

/**
 * The platforms the app signs in with or shares to.
 */
public enum SHARE_MEDIA {
    /**
     * The Umeng enum has more platforms, such as SINA.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
