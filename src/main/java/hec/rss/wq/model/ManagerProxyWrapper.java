/*
 * Wraps a ManagerProxy as a NamedType. Name and description are read from the proxy and written
 * into the proxy's identifier.
 */
package hec.rss.wq.model;

import hec.clientapp.model.ManagerProxy;
import hec.lang.NamedType;

public class ManagerProxyWrapper extends NamedType {

	private ManagerProxy _proxy;
	
	public ManagerProxyWrapper( ManagerProxy proxy ) {
		_proxy = proxy;
	}
	@Override
	public String getName() {
		return _proxy.getName();
	}
	@Override
	public String getDescription() {
		return _proxy.getDescription();
	}
	@Override
	public void setName(String name) {
		_proxy.getId().setName( name );		
	}
	@Override
	public void setDescription(String description) {
		_proxy.getId().setDescription( description );
	}
	public ManagerProxy getManagerProxy() {
		return( _proxy );
	}
	
	/**
	 * Equality and hashCode both delegate to the wrapped proxy, so wrappers of equal proxies
	 * compare and hash alike.
	 */
	@Override
	public boolean equals( Object o ) {
		// wrappers are equal when they wrap equal proxies
		if( o instanceof ManagerProxyWrapper ) {
			ManagerProxyWrapper pl = (ManagerProxyWrapper) o;
			
			return( _proxy.equals( pl.getManagerProxy() ) );
		}
				
		return( super.equals( o ) );
	}
	
	@Override
	public int hashCode() {
		return( _proxy.hashCode() );		
	}

}
