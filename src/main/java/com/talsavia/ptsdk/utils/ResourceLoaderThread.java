package com.talsavia.ptsdk.utils;

class ResourceLoaderThread
extends Thread
{
	final UpgradeHelper owner;
	
	ResourceLoaderThread( final UpgradeHelper owner, final String threadName, final String url )
	{
		super( threadName );
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public void run()
	{
		// Result code 3 is reported when no upgrade info is returned for the URL.
		final UpgradeInfo upgradeInfo = owner.fetchUpgradeInfo( url );
		if ( upgradeInfo != null )
		{
			owner.listener.onUpdateInfo( upgradeInfo );
		}
		else
		{
			owner.listener.onError( 3 );
		}
	}
	
	private final String url;
}
