/*
 * Registers RssWQGeometry as a TypeResolver registration, found through the ServiceProvider
 * annotation, by passing its class to the base registration.
 */
package hec.rss.plugins.waterquality.model;

import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
public class RssWQGeometry$Resolver extends TypeResolver.BaseRegistration
{
	public RssWQGeometry$Resolver()
	{
		super(RssWQGeometry.class);
	}
}
