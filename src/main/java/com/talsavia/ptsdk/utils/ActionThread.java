package com.talsavia.ptsdk.utils;

class ActionThread
extends Thread
{
	ActionThread( final UpgradeHelper owner, final String threadName, final String name1, final String name2 )
	{
		super( threadName );
		this.owner = owner;
		_name1 = name1;
		_name2 = name2;
	}
	
	@Override
	public void run()
	{
		// Runs the download on this thread so the caller is not blocked.
		owner.download( _name1, _name2 );
	}
	
	final UpgradeHelper owner;
	private final String _name1;
	
	private final String _name2;
}
