/*
 * Wraps a water-quality constituent set for JSON persistence and keeps the base manager's name and
 * description in step with the set. Name and description are read from the set. Writes go through
 * the base manager and then onto the set when it is a WQConstituentSet. Static helpers load every
 * constituent set listed in a proxy list and merge their constituents, removing duplicates by name
 * for general constituents and by id for all others.
 */
package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.io.Identifier;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqengineimpl.WQConstituentSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Managed hec.wqenginecore.ConstituentSet
 */
public class ConstituentSetManager extends JsonManager {

    /**
     * Written into _version by updateToCurrentVersion.
     */
    public static final int CURRENT_VERSION = 1;
    public static final Logger logger = Logger.getLogger(ConstituentSetManager.class.getName());
    public static final String EXT = ".constituentSet";
    public static final String SUBDIR = "wq/";

    @JsonProperty
    private int _version = -1;

    /**
     * Jackson rebuilds this interface-typed field as a WQConstituentSet.
     */
    @JsonProperty
    @JsonDeserialize(as = WQConstituentSet.class)
    @JsonSerialize(as = WQConstituentSet.class)
    private ConstituentSet _set;

    public ConstituentSetManager() {
        super();
    }

    public ConstituentSetManager(ConstituentSet set) {
        super(set.getName());
        _set = set;
    }

    public ConstituentSet getSet() {
        return _set;
    }

    /**
     * Also pushes the set's name and description through setName and setDescription, which write
     * them back onto the set. A null set clears both to empty strings.
     */
    public void setSet(ConstituentSet set) {
        _set = set;
        if (_set != null) {
            this.setName(_set.getName());
            this.setDescription(_set.getDescription());
        } else {
            this.setName("");
            this.setDescription("");
        }
    }

    @JsonProperty
    @Override
    public String getName() {
        String retVal = "";
        if (_set != null) {
            retVal = _set.getName();
        }
        return retVal;
    }

    @JsonProperty
    @Override
    public String getDescription() {
        String retVal = "";
        if (_set != null) {
            retVal = _set.getDescription();
        }
        return retVal;
    }

    @Override
    public void setDescription(String desc) {
        super.setDescription(desc);
        if (_set instanceof WQConstituentSet) {
            WQConstituentSet wqSet = (WQConstituentSet) _set;
            // The set receives the value the base manager now reports, rather than the raw
            // argument.
            wqSet.setDescription(super.getDescription());
        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        if (_set instanceof WQConstituentSet) {
            WQConstituentSet wqSet = (WQConstituentSet) _set;
            // As in setDescription, the set receives the base manager's stored name.
            wqSet.setName(super.getName());
        }
    }

    @Override
    protected void updateToCurrentVersion() {
        _version = CURRENT_VERSION;
    }

    public List<ConstituentSet> loadAllSets() {
        return loadSetsFromProxies(_proxyList);
    }

    /**
     * Loads the manager for each ConstituentSetManager id in the list and collects its set. A
     * RemoteException is logged and that id is skipped, and managers of another type are ignored.
     * A loaded manager with no set adds null to the result.
     */
    public static List<ConstituentSet> loadSetsFromProxies(ManagerProxyList proxies) {
        List<ConstituentSet> retVal = new ArrayList();
        Vector<Identifier> ids = proxies.getManagerIDList(ConstituentSetManager.class.getName());
        for (Identifier id : ids) {
            try {
                Manager man = proxies.loadManager(ConstituentSetManager.class.getName(), id);
                if (man instanceof ConstituentSetManager) {
                    ConstituentSetManager wqcsm = (ConstituentSetManager) man;
                    retVal.add(wqcsm.getSet());
                }
            } catch (RemoteException ex) {
                logger.log(Level.WARNING, "Unexpected Exception", ex);
            }
        }

        return retVal;
    }

    /**
     * The first occurrence wins, in list order. A general constituent is kept only if its name is
     * new, and any other only if its id is new. Names and ids are tracked separately, so a general
     * and a non-general constituent may share one. Null sets and null constituents are skipped,
     * and a null or empty list gives an empty result.
     */
    public static List<Constituent> collectUniqueConstituents(List<ConstituentSet> cSets) {
        ArrayList<Constituent> retVal = new ArrayList();
        if (cSets == null || cSets.isEmpty()) {
            return retVal;
        }

        HashSet<String> names = new HashSet();
        HashSet<Integer> ids = new HashSet();

        cSets.stream()
                .filter(Objects::nonNull)
                .map(ConstituentSet::getConstituentList)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .forEach(c -> {
                    //Only breaks them out by unique name if they are GeneralConstituents
                    if (isGeneralConstituent(c)) {
                        String constName = c.getName();
                        if (!names.contains(constName)) {
                            names.add(constName);
                            retVal.add(c);
                        }
                    } else {
                        int cId = c.getId();
                        if (!ids.contains(cId)) {
                            ids.add(cId);
                            retVal.add(c);
                        }
                    }
                }
                );

        return retVal;
    }

    /**
     * A constituent counts as general when its library name begins with General Constituent; a
     * null constituent gives false.
     */
    public static boolean isGeneralConstituent(Constituent cons) {
        boolean retVal = false;
        if (cons != null) {
            retVal = cons.getLibraryName().startsWith("General Constituent");
        }
        return retVal;
    }

}
