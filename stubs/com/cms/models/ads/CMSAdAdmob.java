// Stand-in for the maker's ad and consent SDK (com.cms): a native ad from AdMob. The stand-in serves none.
package com.cms.models.ads;

public abstract class CMSAdAdmob extends CMSAd {
}
