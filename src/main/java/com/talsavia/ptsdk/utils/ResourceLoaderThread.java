package com.talsavia.ptsdk.utils;

class ResourceLoaderThread
extends Thread
{
	final UpgradeHelper owner;
	
	ResourceLoaderThread( final UpgradeHelper owner, final String threadName, final String name1 )
	{
		super( threadName );
		this.owner = owner;
		_name1 = name1;
	}
	
	@Override
	public void run()
	{
		// Result code 3 is reported when no upgrade info is returned for the name.
		final UpgradeInfo upgradeInfo = owner.fetchUpgradeInfo( _name1 );
		if ( upgradeInfo != null )
		{
			owner.listener.onUpdateInfo( upgradeInfo );
		}
		else
		{
			owner.listener.onError( 3 );
		}
	}
	
	private final String _name1;
}
