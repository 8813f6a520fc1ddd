/*
 * Lookup contract for resolving requests, finding services by type, listing entries and reading
 * options with a fallback.
 */
package app.core;

import java.util.Collection;

public interface Registry {
    public ResolveResult resolve(ResolveRequest request);

    public ServiceEntry getService(Class type);

    public Collection getAll();

    public Object getOption(String key, Object defaultValue);
}
