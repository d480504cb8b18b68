/*
 * Wraps the endpoint that a packet came from or goes to, tagging it as TCP or UDP so callers can
 * read the remote address or a label without knowing which transport is in use. The type decides
 * how target is cast, so the two must be set together through create.
 */
package com.talsavia.ptsdk.remote;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class Pipe {
	// 1 = TCP (target is a SocketChannel), 2 = UDP (target is an InetSocketAddress)
	public int type = 0;
	public Object target = null;
	
	
	public Pipe() {
		
	}
	
	private Pipe(int type, Object target) {
		this.type = type;
		this.target = target;
	}
	
	public static Pipe create(int type, Object target) {
		return new Pipe(type, target);
	}
	/**
	 * Returns null for any type other than 1 or 2.
	 */
	public InetAddress getRemoteAddress()
  {
	  if(type == 1)
	  {
		  return ((SocketChannel)target).socket().getInetAddress();
	  }
	  else if(type == 2)
	    return ((InetSocketAddress)target).getAddress();
	  else
	    return null;
  }
	
	@Override
	public String toString() {
      // A TCP channel with no remote address, such as one not yet connected, falls through to the
      // unknown label.
      if (type == 1) {
          SocketAddress address = ((SocketChannel) target).socket().getRemoteSocketAddress();
          if (address != null) {
              return "TCP@" + ((InetSocketAddress) address).toString();
          }

      } else if (type == 2) {
          return "UDP@" + ((InetSocketAddress) target).toString();
      }

      return "UnKnown Pipe Type!!";
  }
}
