/*
 * Exposes a Lookup through which an implementing object offers its services.
 */
package hec.rss.client;

import org.openide.util.Lookup;

public interface LookupProvider {
    Lookup getLookup();
}
