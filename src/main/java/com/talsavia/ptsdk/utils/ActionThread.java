/*
 * Named worker thread that, once started, runs the owner's download of one URL with its md5 string
 * off the caller's thread.
 */
package com.talsavia.ptsdk.utils;

class ActionThread
extends Thread
{
	ActionThread( final UpgradeHelper owner, final String threadName, final String url, final String md5 )
	{
		super( threadName );
		this.owner = owner;
		this.url = url;
		this.md5 = md5;
	}
	
	@Override
	public void run()
	{
		owner.download( url, md5 );
	}
	
	final UpgradeHelper owner;
	private final String url;
	
	private final String md5;
}
