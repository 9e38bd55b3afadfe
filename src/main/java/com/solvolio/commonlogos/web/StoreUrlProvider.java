/*
 * Builds store, resource and product URIs by appending path segments to a base URI.
 * appendEncodedPath does not escape its input, so segments must already be encoded.
 */
package com.solvolio.commonlogos.web;

import android.net.Uri;

public class StoreUrlProvider
{
	private final Uri m_baseUri;
	private final String m_storePath;
	
	public StoreUrlProvider(Uri baseUri, String storePath)
	{
		m_baseUri = baseUri;
		m_storePath = storePath;
	}

    public Uri getStoreUrl()
    {
        Uri uri = m_baseUri.buildUpon().appendEncodedPath(m_storePath).build();
        return uri;
    }
    
    public Uri getResourceUri(String resourceId)
    {
        // Colons become '$' before the id is used in the path, so "a:b" yields resource/a$b.
        resourceId = resourceId.replace(':', '$');
        
        Uri uri =
                m_baseUri.buildUpon().appendEncodedPath("resource").appendEncodedPath(resourceId).build();
        return uri;
    }
    
    public Uri getProductUri(long productSku, String title)
    {
        Uri uri =
                m_baseUri.buildUpon().appendEncodedPath("product").
                    appendEncodedPath(Long.toString(productSku)).
                    appendEncodedPath(title).build();
        return uri;
    }    
}
