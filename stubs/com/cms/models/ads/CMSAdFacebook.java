// Stand-in for the maker's ad and consent SDK (com.cms): a native ad from Facebook. The stand-in serves none.
package com.cms.models.ads;

public abstract class CMSAdFacebook extends CMSAd {
}
