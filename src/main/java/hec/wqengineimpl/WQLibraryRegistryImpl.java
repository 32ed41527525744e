/*
 * Keeps the water-quality libraries by name and, given a constituent selection, adds each
 * constituent some library requires, repeating until nothing new appears. The no-argument
 * constructor builds Temperature, NSM1 and GeneralConstituent and registers them in that order,
 * which getLibraries keeps because the map is insertion-ordered. A later library with the same
 * name replaces the earlier one.
 */
package hec.wqengineimpl;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.Library;
import hec.wqenginecore.LibraryRegistry;
import hec.wqengineimpl.libraries.GeneralConstituent;
import hec.wqengineimpl.libraries.NSM1;
import hec.wqengineimpl.libraries.Temperature;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class WQLibraryRegistryImpl implements LibraryRegistry {

    private Map<String, Library> libraries = new LinkedHashMap<>();

    public WQLibraryRegistryImpl(Map<String, Library> libraries) {
        this.libraries.putAll(libraries);
    }
    public WQLibraryRegistryImpl()
    {
        Temperature temperature = new Temperature();
        temperature.build();
        this.libraries.put(temperature.getName(), temperature);

        NSM1 nsm1 = new NSM1();
        nsm1.build();
        this.libraries.put(nsm1.getName(), nsm1);

        GeneralConstituent generalConstituent = new GeneralConstituent();
        generalConstituent.build();
        this.libraries.put(generalConstituent.getName(), generalConstituent);
    }
    @Override
    public Collection<Library> getLibraries(){
        return Collections.unmodifiableCollection(libraries.values());
    }

    public Library getLibrary(String name) {
        return libraries.get(name);
    }

    /**
     * Null or empty input gives an empty set; otherwise the input order is kept and the missing
     * constituents follow, with duplicates dropped by equals.
     */
    public Collection<Constituent> addRequired(Collection<Constituent> input){
        Set<Constituent> retval = new LinkedHashSet<>();
        if (input == null || input.isEmpty())
            return retval;
        retval.addAll(input);
        Set<Constituent> missingCons = findMissing(retval);
        if(missingCons != null && !missingCons.isEmpty())
            retval.addAll(missingCons);
        return retval;
    }

    /**
     * Example: selected {A}; pass one adds B, which A requires; pass two adds C, which B requires;
     * pass three adds nothing, so the loop stops and {B, C} is returned.
     */
    protected Set<Constituent> findMissing(Set<Constituent> selected) {
        int pre = selected.size();

        Set<Constituent> expanded = expand(selected);

        // keep expanding until no library adds further required constituents
        while (expanded.size() - pre > 0)
        {
            pre = expanded.size();
            expanded = expand(expanded);
        }

        Set<Constituent> missing = new HashSet<>(expanded);
        missing.removeAll(selected);
        return missing;
    }
    /**
     * Every library sees the same set from the previous pass, so a constituent one library adds is
     * checked by the others only on the next pass.
     */
    private Set<Constituent> expand(Set<Constituent> selected) {

        Set<Constituent> expanded = new HashSet<>(selected);
        Collection<Library> libraries = this.getLibraries();
        for(Library library : libraries) {
            Collection<Constituent> req = library.addRequired(selected);
            expanded.addAll(req);
        }
        return expanded;
    }
}
