/*
 * Models a water-quality network as subdomains, the boundaries between them and the junctions that
 * group those boundaries, and answers topology and extent queries over them. createBoundaries
 * derives boundaries from the element ids each subdomain lists upstream and downstream, after
 * which associateBoundaries records flow-face boundary indices on each subdomain and
 * associateJncts attaches boundaries to their junctions. The extent is a view over the region set:
 * updateBoundariesForExtent sets each boundary's in-extent flag and type, and
 * updateWQJunctionsForExtent reads those flags, so it must run after it. A steady flow table with
 * a chosen unit system supplies cross-section area and top width lookups. checkConsistency reports
 * in-extent subdomains without a met station assignment in an active station.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Units;
import hec.lang.annotation.Scriptable;
import hec.wqenginecore.Extent;
import hec.wqenginecore.Region;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQException;
import hec.wqenginecore.flowtable.FlowTable;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

/**
 * Jackson reads and writes fields of any visibility, tags the JSON with a type name through
 * TypeResolver, and skips the two unit properties on input.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
@JsonIgnoreProperties({"areaUnits", "topWidthUnits"})
public class WQGeometry implements Geometry{

	// Stamped into every ref built by the buildRef methods, so refs can name the geometry they
	// came from.
	private final int _id;
	
	// Registered as a service so TypeResolver can map this class to its JSON type name when
	// reading polymorphic geometry data.
	@ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration{
		public Resolver(){
			super(WQGeometry.class);
		}
	}
	
	// Forward side of a Jackson managed/back reference pair, so the subdomains are written under
	// this geometry and get their link back to it on read.
	@JsonManagedReference
	protected List<WQGeoSubDomain> _subDomainList = new ArrayList<WQGeoSubDomain>();
	
	@JsonManagedReference
	protected List<WQGeoSubDomainBoundary> _subDomainBoundaryList = new ArrayList<WQGeoSubDomainBoundary>();

    @JsonManagedReference
	protected List<WQGeoSubDomainJunction> _subDomainJnctList = new ArrayList<WQGeoSubDomainJunction>();
	
	// Not serialized; it is only set by loadFlowTable, so a deserialized geometry has no table
	// until that is called again.
	@JsonIgnore
	private FlowTable _flowTable;
	
	// Area, top width and flow units are all chosen together in loadFlowTable from its unit system
	// code and passed to every flow table lookup.
	@JsonIgnore
	private Units _areaUnits;
	
	@JsonIgnore
	private Units _topWidthUnits;
	
	@JsonIgnore
	private Units _flowUnits;
	
	// Backs the extent: WQGeometryExtent reads this field on every call, so replacing it through
	// setRegionSet changes the extent at once.
	private WQRegionSet _regionSet = new WQRegionSet();
	
	private WQMetAssignmentSet _metAssignmentSet = new WQMetAssignmentSet();

    // Created on first use by getGeometryExtent and never serialized.
    @JsonIgnore
    private Extent _extent = null;
	
	@JsonCreator
    public WQGeometry(@JsonProperty("id") int id) {
        _id = id;
    }

	@Override
	public int getId() {
		return _id;
	}
	
	@Override
	public WQRegionSet getRegionSet() {
		return _regionSet;
	}
	
	public void setRegionSet(WQRegionSet regionSet){
		_regionSet = regionSet;
	}
	
	@Override
	public WQMetAssignmentSet getMetAssignmentSet(){
		return _metAssignmentSet;
	}
	
	@Deprecated 
	public WQMetAssignmentSet getMetAssigmentSet() {
		return null;
	}
	
	@Deprecated
	public void setMetAssigmentSet(WQMetAssignmentSet metAssignmentSet) {
		this.setMetAssignmentSet(metAssignmentSet);
	}
	
	// A null argument is replaced by an empty set, so getMetAssignmentSet never returns null and
	// checkConsistency can call into it without a check.
	public void setMetAssignmentSet(WQMetAssignmentSet metAssignmentSet) {
		if(metAssignmentSet == null){
			_metAssignmentSet = new WQMetAssignmentSet();		
		} else {
			_metAssignmentSet = metAssignmentSet;
		}		
	}
	
	// Jackson uses WQGeoSubDomain as the element type when reading and writing this list.
	@Override
	@JsonDeserialize(contentAs=WQGeoSubDomain.class)
	@JsonSerialize(contentAs=WQGeoSubDomain.class)
	public List<SubDomain> getSubDomainList() {
		if(_subDomainList == null) {
			return null;
		}
		// Read-only view; callers change the contents through setSubDomainList.
		return Collections.unmodifiableList(this._subDomainList);
	}

	@Override
	@JsonIgnore
	public List<SubDomain> getSubDomainsInExtent() {
		// A subdomain is in the extent when the region set contains its ref; boundary and junction
		// flags play no part here.
		Extent extent = getGeometryExtent();
		return this.getSubDomainList().stream()
				.filter(d -> extent.contains(d.getRef()))
				.collect(Collectors.toList());
	}

	@Scriptable
	@Override
	@JsonIgnore
	public boolean isInExtent(SubDomain subdom) {
		// Rebuilds the filtered list on every call, so each check costs a full pass over the
		// subdomains.
		List<SubDomain> extent = this.getSubDomainsInExtent();
		return extent.contains(subdom);
	}

	@Override
	public boolean isWQJnctInExtent(SubDomainJunction jnct) {
		// Depends on the junction flags set by updateWQJunctionsForExtent; it does not recompute
		// them.
		List<SubDomainJunction> jnctsInExtent = this.getWQJunctionsInExtent();
		return jnctsInExtent.contains(jnct);
	}
	
	@Override
	@JsonIgnore
	public List<SubDomainBoundary> getBoundariesInExtent(){
		// Uses the flags left by updateBoundariesForExtent, so the result is stale until that has
		// run after an extent change.
		if(_subDomainBoundaryList == null){
			return null;
		}
		List<SubDomainBoundary> bList = new ArrayList<SubDomainBoundary>();
		for (SubDomainBoundary sdb : _subDomainBoundaryList) {
			if(sdb.getInExtent()){
				bList.add(sdb);
			}
		}
		return bList;
	}

    @JsonIgnore
    public List<SubDomainJunction> getWQJunctionsInExtent(){
        List<SubDomainJunction> jList = new ArrayList<SubDomainJunction>();
		if (this._subDomainJnctList != null) {
			for (SubDomainJunction sdj : _subDomainJnctList) {
				if(sdj.getInExtent()){
					jList.add(sdj);
				}
			}
		}
        return jList;
    }

    @JsonIgnore
    public void updateWQJunctionsForExtent(){
		// Needs boundary flags to be current, so call updateBoundariesForExtent first.
		for (SubDomainJunction sdj : _subDomainJnctList) {
			// start by setting them all to false; a junction is in extent if any of its boundaries is in extent.
			sdj.setInExtent(false);
			for (SubDomainBoundary sdb : sdj.getBoundaryList()) {
				// The flag is read from the boundary with the same id in this geometry's list, the
				// one updateBoundariesForExtent sets.
				SubDomainBoundary origSDB = this.getSubDomainBoundary(sdb.getId());
				if (origSDB != null && origSDB.getInExtent()){
					sdj.setInExtent(true);
					break;
				}
			}
		}
    }
	@JsonIgnore
	private SubDomainBoundary getSubDomainBoundary(int sdbId){
		for (SubDomainBoundary sdb : _subDomainBoundaryList) {
			if(sdb.getId() == sdbId){
				return sdb;
			}
		}
		return null;
	}
    /**
	 * Recomputes which subdomain boundaries are in the current extent and adjusts their boundary types.
	 * A boundary whose upstream subdomain is outside the extent is shown as inflow in network,
	 * so that met data is still sought for it.
	 */
    @JsonIgnore
    public void updateBoundariesForExtent(){
    	// Each boundary is judged by whether its upstream and downstream subdomains are active; a
    	// negative id means there is no subdomain on that side.
    	List<SubDomain> activeSDList = getSubDomainsInExtent();
    	Set<Integer> jnctIdsInExtent = new HashSet<Integer>();
		for (WQGeoSubDomainBoundary wqsdb : _subDomainBoundaryList) {
			int usSDId = wqsdb.getUpstreamSubDomainId();
			int dsSDId = wqsdb.getDownstreamSubDomainId();
			// External inflow: it is in the extent only when its downstream subdomain is active.
			if(usSDId < 0){
				WQGeoSubDomain dssd = getSubDomain(dsSDId);
				if(activeSDList.contains(dssd)){
					wqsdb.setInExtent(true);
				} else {
					wqsdb.setInExtent(false);
				}
			} else if(dsSDId < 0){
				WQGeoSubDomain ussd = getSubDomain(usSDId);
				if(activeSDList.contains(ussd)){
					wqsdb.setInExtent(true);
				} else {
					wqsdb.setInExtent(false);
				}
			} else {
				WQGeoSubDomain ussd = getSubDomain(usSDId);
				WQGeoSubDomain dssd = getSubDomain(dsSDId);
				// Both sides active gives an internal boundary typed by the pair of subdomain
				// types; other type pairs leave the existing type unchanged.
				if (activeSDList.contains(ussd) && activeSDList.contains(dssd)){
					wqsdb.setInExtent(true);
					if(ussd.getType() == SubDomainType.REACH_1D && dssd.getType() == SubDomainType.REACH_1D){
						wqsdb.setBoundaryType(BoundaryType.RIVER_2_RIVER);
					} else if(ussd.getType() == SubDomainType.REACH_1D && dssd.getType() == SubDomainType.RESERVOIR_1DV){
						wqsdb.setBoundaryType(BoundaryType.RIVER_2_RESERVOIR);	
					} else if(ussd.getType() == SubDomainType.RESERVOIR_1DV && dssd.getType() == SubDomainType.REACH_1D){
						wqsdb.setBoundaryType(BoundaryType.RESERVOIR_2_RIVER);
					} else if(ussd.getType() == SubDomainType.RESERVOIR_1DV && dssd.getType() == SubDomainType.RESERVOIR_1DV) {
						wqsdb.setBoundaryType(BoundaryType.RESERVOIR_2_RESERVOIR);	
					}
				} else if(!activeSDList.contains(ussd) && !activeSDList.contains(dssd)){
					wqsdb.setInExtent(false);
				} else if (!activeSDList.contains(dssd)) {
					// downstream subdomain outside the extent: this boundary becomes an outflow
					wqsdb.setInExtent(true);
					if(ussd.getType() == SubDomainType.REACH_1D){
						wqsdb.setBoundaryType(BoundaryType.RIVER_OUTFLOW);
					} else if (ussd.getType() == SubDomainType.RESERVOIR_1DV) {
						wqsdb.setBoundaryType(BoundaryType.RESERVOIR_OUTFLOW);
					}				
				} else if (!activeSDList.contains(ussd)){
					// upstream subdomain outside the extent: show this as inflow in network, so that met data is still sought.
					wqsdb.setInExtent(true);
					if(dssd.getType() == SubDomainType.REACH_1D){
						//but if this boundary is LOCAL_DIVERSION then maintain its boundary type when it goes off the extent...
						if( wqsdb.getBoundaryType() != BoundaryType.LOCAL_DIVERSION){
							wqsdb.setBoundaryType(BoundaryType.RIVER_INFLOW_IN_NETWORK);
						}
					} else if (dssd.getType() == SubDomainType.RESERVOIR_1DV) {
						wqsdb.setBoundaryType(BoundaryType.RESERVOIR_INFLOW_IN_NETWORK);	
					}				
				}
			}
			// Junctions of in-extent boundaries are collected for the second pass.
			if(wqsdb.getInExtent()){
				jnctIdsInExtent.add(wqsdb.getJnctId());
			}
		}
		// run through again and bring boundaries that share a junction with an in-extent boundary into the extent.
		for (WQGeoSubDomainBoundary wqsdb : _subDomainBoundaryList) {
			// IF this boundary is not in extent
			// && this boundary's junction IS in the extent
			// && this boundary is a local inflow, or its upstream subdomain is not in the extent
			// THEN make this boundary in extent.
			if(!wqsdb.getInExtent() && jnctIdsInExtent.contains(wqsdb.getJnctId())){
				int usSDId = wqsdb.getUpstreamSubDomainId();
				// Local inflows at an in-extent junction come in with their type kept.
				if(wqsdb.getBoundaryType() == BoundaryType.LOCAL_INFLOW){
					wqsdb.setInExtent(true);
				} else if (usSDId >= 0){
					WQGeoSubDomain ussd = getSubDomain(usSDId);
					if (!activeSDList.contains(ussd)){
						wqsdb.setInExtent(true);
						// Any upstream type other than REACH_1D is treated as a reservoir inflow
						// here.
						if(ussd.getType() == SubDomainType.REACH_1D){
							//but if this boundary is LOCAL_DIVERSION then maintain its boundary type when it goes off the extent...
							if( wqsdb.getBoundaryType() != BoundaryType.LOCAL_DIVERSION){
								wqsdb.setBoundaryType(BoundaryType.RIVER_INFLOW_IN_NETWORK);
							}
						} else {
							wqsdb.setBoundaryType(BoundaryType.RESERVOIR_INFLOW_IN_NETWORK);
						}
					}
				}
			}
		}
    }


    @JsonIgnore
	public List<SubDomain> getSubDomainList(Predicate<SubDomain> filter) {
		// Unlike the other getters, this returns an empty list rather than null when there is no
		// subdomain list.
		return this._subDomainList == null ? new ArrayList<SubDomain>() : 
				this._subDomainList.stream().filter(filter).collect(Collectors.toList());
	}
    
	// Clears and refills the existing list instead of replacing it, so the unmodifiable views
	// handed out earlier see the new contents.
	public void setSubDomainList(List<WQGeoSubDomain> subDomainList) {
		this._subDomainList.clear();
		if(subDomainList != null) {
			this._subDomainList.addAll(subDomainList);
		}
	}
	
	public void setSubDomainBoundaryList(List<WQGeoSubDomainBoundary> subDomainBoundaryList){
		this._subDomainBoundaryList.clear();
		if(subDomainBoundaryList != null) {
			this._subDomainBoundaryList.addAll(subDomainBoundaryList);
		}
	}
	
	@Override
	public WQGeoSubDomain getSubDomain(int id) {
		// Linear search; the first subdomain with a matching id wins.
		if(_subDomainList == null){
			return null;
		}
		for(WQGeoSubDomain subdom : _subDomainList){
			if(subdom.getId() == id){
				return subdom;
			}
		}
		return null;
	}

	@Override
	@JsonIgnore
	public List<SubDomainJunction> getJunctionsList() {
        if(_subDomainJnctList == null) {
            return null;
        }
        return Collections.unmodifiableList(_subDomainJnctList);
	}

	@Override
    @JsonIgnore
    public List<SubDomainBoundary> getBoundariesList() {
        if(_subDomainBoundaryList == null) {
        	return null;
        }
        return Collections.unmodifiableList(_subDomainBoundaryList);
	}

	// Boundaries on either side of the subdomain, in list order.
	public List<WQGeoSubDomainBoundary> getBoundariesList(WQGeoSubDomain wqsd) {
		if(_subDomainBoundaryList == null){
        	return null;
        }
        List<WQGeoSubDomainBoundary> bList = new ArrayList<WQGeoSubDomainBoundary>();
		for(WQGeoSubDomainBoundary sdb : _subDomainBoundaryList){
			if(sdb.getUpstreamSubDomainId() == wqsd.getId() || sdb.getDownstreamSubDomainId() == wqsd.getId()){
				bList.add(sdb);
			}
		}
		return bList;
    }
	
	@Override
	public WQGeoSubDomainBoundary getBoundary(int id) {
		if(_subDomainBoundaryList == null){
			return null;
		}
		for(WQGeoSubDomainBoundary sdb : _subDomainBoundaryList){
			if(sdb.getId() == id){
				return sdb;
			}
		}
		return null;	
	}

	// Upstream boundaries of a subdomain are those whose downstream subdomain is sdid.
	public List<WQGeoSubDomainBoundary> findUpstreamBoundaries(int sdid) {
		if(_subDomainBoundaryList == null){
			return null;
		}
		List<WQGeoSubDomainBoundary> bList = new ArrayList<WQGeoSubDomainBoundary>();
		for(WQGeoSubDomainBoundary sdb : _subDomainBoundaryList){
			if(sdb.getDownstreamSubDomainId() == sdid){
				bList.add(sdb);
			}
		}
		return bList;
	}

	// Keeps the first boundary per junction id in list order; for example upstream boundaries at
	// junctions 5, 5, 8 reduce to the first at 5 and the one at 8. A null upstream list gives an
	// empty result.
	public List<WQGeoSubDomainBoundary> findUniqueUpstreamBoundaries(int sdid) {
		List<WQGeoSubDomainBoundary> usBoundList = findUpstreamBoundaries(sdid);
		List<WQGeoSubDomainBoundary> filtered_list = new ArrayList<>();
		List<Integer> jnctIdList = new ArrayList<>();
		if ( usBoundList != null ) {
			for (WQGeoSubDomainBoundary sdb : usBoundList) {			
				int jnctId = sdb.getJnctId();
				if ( !jnctIdList.contains(jnctId) ) {
					jnctIdList.add(jnctId);
					filtered_list.add(sdb);
				}
			}
		}
		return filtered_list;
	}

	public List<WQGeoSubDomainBoundary> findDownstreamBoundaries(int sdid) {
		if(_subDomainBoundaryList == null){
			return null;
		}
		List<WQGeoSubDomainBoundary> bList = new ArrayList<WQGeoSubDomainBoundary>();
		for (WQGeoSubDomainBoundary sdb : _subDomainBoundaryList) {
			if(sdb.getUpstreamSubDomainId() == sdid){
				bList.add(sdb);
			}
		}
		return bList;
	}


	// A subdomain is added once for each time jnctId appears among its upstream element ids.
	public List<WQGeoSubDomain> findDownstreamSubDomains(int jnctId) {
		if(_subDomainList == null){
			return null;
		}
		List<WQGeoSubDomain> sdList = new ArrayList<WQGeoSubDomain>();
		for(WQGeoSubDomain sd : _subDomainList){
			List<Integer> usIds = sd.getUpstreamElemIds();
			for(Integer usId : usIds){
				if(usId.intValue() == jnctId){
					sdList.add(sd);
				}				
			}			
		}
		return sdList;
	}

	// Direction matters: a boundary from 2 to 1 does not match a query for 1 to 2.
	public boolean checkBoundaryExists(int upstreamSubdomId, int downstreamSubdomId) {
		if(_subDomainBoundaryList == null){
			return false;
		}
		for(WQGeoSubDomainBoundary sdb : _subDomainBoundaryList){
			if(sdb.getUpstreamSubDomainId() == upstreamSubdomId
					&& sdb.getDownstreamSubDomainId() == downstreamSubdomId){
				return true;
			}
		}
		return false;
	}

	// Returns the first boundary for the ordered pair, or null.
	public WQGeoSubDomainBoundary getBoundary(int upstreamSubdomId, int downstreamSubdomId) {
		WQGeoSubDomainBoundary rtnBound = null;
		if(_subDomainBoundaryList != null){
			for(WQGeoSubDomainBoundary sdb : _subDomainBoundaryList){
				if(sdb.getUpstreamSubDomainId() == upstreamSubdomId
						&& sdb.getDownstreamSubDomainId() == downstreamSubdomId){
					rtnBound = sdb;
					break;
				}
			}
		}
		return rtnBound;
	}
	

	// The running count is the id given to each new boundary, so ids run 0, 1, 2 in creation order
	// across all subdomains.
	public void createBoundaries() throws WQException {
		if(_subDomainList == null){
			throw new WQException("Water Quality Subdomain List is Empty in createBoundaries");
		}
		int iboundCnt = 0;
		// 1st we do upstream boundaries
		for(WQGeoSubDomain subdom : _subDomainList){
			// A shared element is found from both subdomains; addBoundaryIfAbsent stops the second
			// finding from adding a duplicate.
			iboundCnt = this.createUpstreamBoundaries(iboundCnt, subdom);
			iboundCnt = this.createDownstreamBoundaries(iboundCnt, subdom);						
		}
		// Throws when no boundary was produced, for example when no subdomain lists any element
		// ids.
		if(_subDomainBoundaryList.size() < 1){
			throw new WQException("Zero Water Quality Subdomain Boundaries identified for geometry in createBoundaries");
		}
	}
	
	// Each downstream element id becomes either an internal boundary to every other subdomain
	// listing it upstream, or an external outflow with no downstream subdomain.
	private int createDownstreamBoundaries(int iboundCnt, WQGeoSubDomain subdom) {
		int sdId = subdom.getId();
		List<Integer> dsElemIds = subdom.getDownstreamElemIds();
		for(Integer dsElemId : dsElemIds){
			boolean hasDownstreamSubdom = false;
			for(WQGeoSubDomain otherSubdom : _subDomainList){
				int otherSdId = otherSubdom.getId();
				// A subdomain listing the same element on both ends is not joined to itself.
				if(otherSdId == sdId) continue;
				List<Integer> otherUsElemIds = otherSubdom.getUpstreamElemIds();
				for(Integer otherUsElemId : otherUsElemIds){
					if(Objects.equals(otherUsElemId, dsElemId)) {
						hasDownstreamSubdom = true;
						iboundCnt = this.addBoundaryIfAbsent(iboundCnt, subdom, sdId, dsElemId, otherSubdom);
					}
				}
			}
			if(!hasDownstreamSubdom)
			{
				WQGeoSubDomainBoundary sdbound = new WQGeoSubDomainBoundary(this, iboundCnt, null,
						subdom, null, false, dsElemId);
				this._subDomainBoundaryList.add(sdbound);
				iboundCnt++;				
			}
		}
		return iboundCnt;
	}

	private int addBoundaryIfAbsent(int iboundCnt, WQGeoSubDomain subdom, 
			int sdId, Integer dsElemId, WQGeoSubDomain otherSubdom){
		// The check is by subdomain pair only, so subdomain 1 with downstream elements [10, 11]
		// and subdomain 2 with upstream [10, 11] give one boundary, carrying element 10.
		boolean boundAlreadyExists = this.checkBoundaryExists(sdId, otherSubdom.getId());
		if(!boundAlreadyExists)
		{
			WQGeoSubDomainBoundary sdbound = new WQGeoSubDomainBoundary(this, iboundCnt, null,
					subdom, otherSubdom, false, dsElemId);
			this._subDomainBoundaryList.add(sdbound);
			iboundCnt++;
		}
		return iboundCnt;
	}
	

	// Mirror of createDownstreamBoundaries: an upstream element id with no other subdomain listing
	// it downstream becomes an external inflow.
	private int createUpstreamBoundaries(int iboundCnt, WQGeoSubDomain subdom) {
		int sdId = subdom.getId();
		List<Integer> usElemIds = subdom.getUpstreamElemIds();
		for(Integer usElemId : usElemIds){
			boolean hasUpstreamSubdom = false;
			for(WQGeoSubDomain otherSubdom : _subDomainList){
				int otherSdId = otherSubdom.getId();
				if(otherSdId == sdId) continue;
				List<Integer> otherDsElemIds = otherSubdom.getDownstreamElemIds();
				for(Integer otherDsElemId : otherDsElemIds){
					if(Objects.equals(otherDsElemId, usElemId)) {
						hasUpstreamSubdom = true;
						// The other subdomain is passed as upstream, so the pair is the same one
						// createDownstreamBoundaries would check and no second boundary is
						// created.
						iboundCnt = this.addBoundaryIfAbsent(iboundCnt, otherSubdom, otherSdId, usElemId, subdom);
					}
				}
			}
			if(!hasUpstreamSubdom)
			{
				WQGeoSubDomainBoundary sdbound = new WQGeoSubDomainBoundary(this, iboundCnt, null,
						null, subdom, true, usElemId);
				this._subDomainBoundaryList.add(sdbound);
				iboundCnt++;				
			}
		}
		return iboundCnt;
	}


	// Meant to run after createBoundaries, since it reads the boundary list; the flow-face index
	// flag is always true from here.
	public void associateBoundaries() throws WQException {
		if(_subDomainList == null){
			throw new WQException("Water Quality Subdomain List is Empty in associateBoundaries");
		}
		boolean addFlowFaceBdyIdx = true;
		for(WQGeoSubDomain subdom : _subDomainList){
			this.associateBoundaries(subdom, addFlowFaceBdyIdx);
		}
	}


    // Each boundary is added to the junction with its junction id; boundaries whose junction is
    // not found are skipped. A LOCAL_DIVERSION is also added to its downstream diversion junction
    // when that id is non-negative.
    public void associateJncts() throws WQException {
		int jnctId = -1;
		WQGeoSubDomainJunction wqj = null;
		if(this._subDomainList == null){
			throw new WQException("Water Quality Subdomain List is Empty in associateJncts");
		}
		for(WQGeoSubDomainBoundary bound : _subDomainBoundaryList) {
			jnctId = bound.getJnctId();
			wqj = this.getWQJunction(jnctId);
			if(wqj != null) {
				wqj.addBoundary(bound);
                if ( bound.getBoundaryType() == BoundaryType.LOCAL_DIVERSION ) {
                    jnctId = bound.getDsDiversionJnctId();
                    if ( jnctId >= 0 ) {
                        wqj = this.getWQJunction(jnctId);
                        wqj.addBoundary(bound);
                    }
                }
            }
		}
	}

    // Linear search over the junction list; null when no junction has the id.
    @Override
    public WQGeoSubDomainJunction getWQJunction(int jnctId) {
        for(WQGeoSubDomainJunction wqjnct : _subDomainJnctList){
			int tmpJnctId = wqjnct.getJnctId();
			if(tmpJnctId == jnctId){
				return wqjnct;
			}
		}
		return null;
    }
	
	// The first upstream and first downstream boundaries are recorded as flow-face boundary
	// indices; a subdomain with none on either side makes get(0) fail, which surfaces as a
	// WQException.
	public void associateBoundaries(WQGeoSubDomain subdom, boolean addFlowFaceBdyIdx) throws WQException {
		int sdId = subdom.getId();
		List<WQGeoSubDomainBoundary> upBList = this.findUpstreamBoundaries(sdId);
		List<WQGeoSubDomainBoundary> downBList = this.findDownstreamBoundaries(sdId);
		// if subdomain is a 1d junction or any other multiple boundaries, 
		// we just add boundaries in pairs
		// don't need boundary in flow faces, only need 1 of the 2 interface cells
		// EXCEPT for reservoirs
		try {
			WQGeoSubDomainBoundary firstUpstreamBoundary = upBList.get( 0 );
			if( addFlowFaceBdyIdx ) {
				subdom.addFlowFaceBoundaryIdx( firstUpstreamBoundary.getId() );
			}
		} catch ( Exception e ) {
			throw new WQException( e );
		}	

		try {
			WQGeoSubDomainBoundary firstDownstreamBoundary = downBList.get( 0 );
			if( addFlowFaceBdyIdx ) {
				subdom.addFlowFaceBoundaryIdx( firstDownstreamBoundary.getId() );
			}
		} catch ( Exception e ) {
			throw new WQException( e );
		}	

		// Only reservoirs get flow faces for their extra boundaries, all attached to the top cell.
		if(subdom.getType() == SubDomainType.RESERVOIR_1DV) {
            addResUpstreamBoundaries(subdom, upBList, addFlowFaceBdyIdx);
            addResDownstreamBoundaries(subdom, downBList, addFlowFaceBdyIdx);
    	}
	}

    // Starts at index 1 because the first downstream boundary was recorded in associateBoundaries;
    // a reservoir with 5 cells and 3 downstream boundaries gets two faces of {4, outside flag}.
    private void addResDownstreamBoundaries(WQGeoSubDomain subdom, List<WQGeoSubDomainBoundary> downBList, boolean addFlowFaceBdyIdx) {
        if (downBList.size() > 1){
            // b is subdomain bdy, not opposite cell for flow
            for(int i = 1; i < downBList.size(); i++){
                WQGeoSubDomainBoundary b = downBList.get(i);
                int[] faceCells = new int[2];
                // reservoir has no interface to another mesh domain, just outflow
                faceCells[0] = subdom.getNumCells()-1;	// top cell always
                faceCells[1] = WQGeoSubDomain.OUTSIDE_SUBDOMAIN_FLAG;	// outflow boundary
                subdom.addFlowFaces(faceCells);
                if( addFlowFaceBdyIdx ) {
					subdom.addFlowFaceBoundaryIdx( b.getId() );
				}
			}
		}
    }

    // Inflow faces put the outside flag first and the top cell second, the reverse of the
    // downstream faces.
    private void addResUpstreamBoundaries(WQGeoSubDomain subdom, List<WQGeoSubDomainBoundary> upBList, boolean addFlowFaceBdyIdx) {
        if (upBList.size() > 1){
            // b is subdomain bdy, not opposite cell for flow
            for(int i = 1; i < upBList.size(); i++){
                WQGeoSubDomainBoundary b = upBList.get(i);
                int[] faceCells = new int[2];
                faceCells[0] = WQGeoSubDomain.OUTSIDE_SUBDOMAIN_FLAG;	// inflow boundary
                faceCells[1] = subdom.getNumCells()-1;	// top cell
                subdom.addFlowFaces(faceCells);
                if( addFlowFaceBdyIdx ) {
					subdom.addFlowFaceBoundaryIdx( b.getId() );
				}
            }
        }
    }

    // Delegates to each subdomain in list order.
    public void initHydro() {
		for(WQGeoSubDomain subdom : _subDomainList){
			subdom.createHydro();
		}
	}
	
	// Pairs with restoreElementState; both pass the same state key to every subdomain.
	public void saveElementState(WQEngineAdapter.STATE state){
		for(WQGeoSubDomain subdom : _subDomainList){
			subdom.saveElementState(state);
		}		
	}

	public void restoreElementState(WQEngineAdapter.STATE state){
		for(WQGeoSubDomain subdom : _subDomainList){
			subdom.restoreElementState(state);
		}		
	}
	
	@JsonIgnore
	public int getNumSubdomainBoundaries(){
		return this._subDomainBoundaryList.size();
	}

	// Unit system 2 selects SI and 1 English units; any other code leaves the unit fields as they
	// were, which is null if never set.
	public void loadFlowTable(Path flowTablePath, int unitSystem) throws WQException {
		if(flowTablePath != null){
			// 2 = SI units, 1 = English units
			if(unitSystem == 2){
				try {
					_topWidthUnits = new Units("m");
					_areaUnits = new Units("m2");
					_flowUnits = new Units("cms");
				} catch (DataSetIllegalArgumentException dsiae) {
					throw new WQException(dsiae.getMessage());
				}
			} else if(unitSystem == 1){
				try {
					_topWidthUnits = new Units("ft");
					_areaUnits = new Units("sq ft");
					_flowUnits = new Units("cfs");
				} catch (DataSetIllegalArgumentException dsiae) {
					throw new WQException(dsiae.getMessage());
				}
			}
			try {
				// A null pointer raised while parsing is reported the same way as an I/O failure.
				_flowTable = FlowTable.parseFromPath(flowTablePath);				
			} catch (IOException | NullPointerException ioe) {
				throw new WQException("Problem loading RAS steady flow table file " + flowTablePath + "\n" +
				ioe.getMessage());
			}
		} else {
			throw new WQException("Water Quality RAS steady flow table file not found");
		}
	}

	@JsonIgnore
	public FlowTable getFlowTable() {
		return this._flowTable;
	}

	@JsonIgnore
	public Units getFlowUnits() {
		return this._flowUnits;
	}
	
	// Throws until loadFlowTable has succeeded; results are in the units chosen when the table was
	// loaded.
	public double getRASSteadyFlowXSArea(String river, String reach, String station,
			double flow) throws WQException {
		if(_flowTable == null){
			throw new WQException("RAS Steady flow table not found");
		}
		return _flowTable.getFlowArea(river, reach, station, 
				flow, _areaUnits, _flowUnits);
	}

	public double getRASSteadyFlowTopWidth(String river, String reach, String station, double flow) throws WQException {
		if(_flowTable == null){
			throw new WQException("RAS Steady flow table not found");
		}
		return _flowTable.getTopWidth(river, reach, station,
				flow, _topWidthUnits, _flowUnits);
	}
	
	// A null type yields an immutable empty list; in-extent flags are not considered.
	public List<SubDomainBoundary> getBoundaries(BoundaryType type) {
		List<SubDomainBoundary> retval;
		if (type != null) {
			List<SubDomainBoundary> boundaries = this.getBoundariesList();
			retval = boundaries.stream().filter(b -> type.equals(b.getBoundaryType())).collect(Collectors.toList());
		} 
		else {
			retval = Collections.emptyList();
		}
		return retval;
	}

	// Matches any boundary whose type is in the collection, regardless of extent.
	public List<SubDomainBoundary> getBoundaries(Collection<BoundaryType> types) {
		List<SubDomainBoundary> retval;
		if (types != null) {
			List<SubDomainBoundary> boundaries = this.getBoundariesList();
			retval = boundaries.stream().filter(b -> 
			types.contains(b.getBoundaryType())).collect(Collectors.toList());
		} 
		else {
			retval = Collections.emptyList();
		}
		return retval;
	} 
	
	/**
	 * Gets those boundaries of specified boundary types that are in extent, one per junction.
	 */
	public List<SubDomainBoundary> getBoundariesUnique(Collection<BoundaryType> types) {
		// Out-of-extent boundaries do not claim a junction, so for boundaries at junction 3
		// ordered out, in, in, the second is kept.
		List<SubDomainBoundary> origList = getBoundaries(types);
		List<SubDomainBoundary> uniqueJnctList = new ArrayList<SubDomainBoundary>();
		Set<Integer> jnctIdSet = new HashSet<Integer>();
		for(SubDomainBoundary sdb : origList){
			int jnctId = sdb.getJnctId();
			if(sdb.getInExtent() && !jnctIdSet.contains(jnctId)){
				jnctIdSet.add(jnctId);
				uniqueJnctList.add(sdb);
			}
		}
		return uniqueJnctList;
	}

	/**
	 * Gets those boundaries of specified boundary types that are in extent, one per junction.
	 */
	public List<SubDomainBoundary> getBoundariesResOutflowUnique(Collection<BoundaryType> types) {
		// Same selection as getBoundariesUnique: first in-extent boundary per junction.
		List<SubDomainBoundary> origList = getBoundaries(types);
		List<SubDomainBoundary> uniqueJnctList = new ArrayList<SubDomainBoundary>();
		Set<Integer> jnctIdSet = new HashSet<Integer>();
		for(SubDomainBoundary sdb : origList){
			int jnctId = sdb.getJnctId();
			if(sdb.getInExtent() && !jnctIdSet.contains(jnctId)){
				jnctIdSet.add(jnctId);
				uniqueJnctList.add(sdb);
			}
		}
		return uniqueJnctList;
	}
	/**
	 * Get the downstream sub-domain Ids for the specified boundary Ids.
	 * @param boundaryIds are the Ids for the boundaries.
	 * @return the downstream sub-domain Ids, mapped from the corresponding boundary Ids.
	 */
	public Map<Integer, Integer> getDownstreamSubDomainIds(Collection<Integer> boundaryIds){
	    // Collectors.toMap throws on duplicate keys and gives no guarantee on map type or
	    // iteration order.
	    List<SubDomainBoundary> boundaries = this.getBoundariesList();
	    return boundaries.stream( ).
	    	filter(b -> boundaryIds.contains(b.getId())).
	    	collect(Collectors.toMap(b -> b.getId( ), b -> b.getDownstreamSubDomainId( )));
	}
	
	/**
	 * Get the downstream sub-domains for the specified subdomain boundary Ids.
	 * @param boundaryIds are the Ids for the downstream subdomain boundaries.
	 * @return a map of the downstream @SubDomain objects, keyed by the boundary Ids.
	 */
	public Map<Integer, SubDomain> getDownstreamSubDomains(Collection<Integer> boundaryIds){
		// Boundaries whose downstream subdomain is not found, such as external outflows with a
		// negative id, are left out of the result.
		Map<Integer, SubDomain> retval = new LinkedHashMap<>( );
		Map<Integer, Integer> boundaryIdToSubDomainId = getDownstreamSubDomainIds(boundaryIds);

		for(Map.Entry<Integer, Integer> entry : boundaryIdToSubDomainId.entrySet( )){
			Integer boundaryId = entry.getKey( );
			Integer subDomainId = entry.getValue( );
			WQGeoSubDomain subDomain = this.getSubDomain(subDomainId.intValue( ));
			if (subDomain != null){
				retval.put(boundaryId, subDomain);
			}
		}
		return retval;
	}
	
	// Null when the boundary is missing or has no downstream subdomain.
	public WQGeoSubDomain getDownstreamSubDomain(int subDomainBoundaryId) {
		WQGeoSubDomain retval = null;
		WQGeoSubDomainBoundary boundary = this.getBoundary(subDomainBoundaryId);
		if(boundary != null) {
			retval = this.getSubDomain(boundary.getDownstreamSubDomainId( ));
		}		
		return retval;
	}

	@JsonIgnore
	public Collection<SubDomain> getReservoirs( ) {
		// works off the Subdomain list, filtered by the extent
		Extent extent = this.getGeometryExtent();
		return this.getSubDomainList().stream().
				filter(d -> extent.contains(d.getRef())).
				filter(d -> d.getType( ) == SubDomainType.RESERVOIR_1DV).
				collect(Collectors.toList());	
	}
	
	@JsonIgnore
	public Collection<SubDomain> getReaches( ) {
		Extent extent = this.getGeometryExtent();
		return this.getSubDomainList().stream().
				filter(d -> extent.contains(d.getRef())).
				filter(d -> d.getType( ) == SubDomainType.REACH_1D).
				collect(Collectors.toList());
	}
	
	@JsonIgnore
	public Collection<SubDomainBoundary> getExternalBoundaries( ) {
		// These types are assigned by updateBoundariesForExtent, so the result depends on it
		// having run; in-extent flags are not checked here.
		Set<BoundaryType> types = EnumSet.of(
				BoundaryType.RIVER_INFLOW_IN_NETWORK,
				BoundaryType.RESERVOIR_INFLOW_IN_NETWORK);
		return this.getBoundaries(types);
	}
	
	// Resolution is left to the ref, which looks itself up in this geometry.
	public SubDomain getSubDomain(SubDomainRef ref) {
		return ref.getSubDomain(this);
	}

	public SubDomainBoundary getBoundary(SubDomainBoundaryRef ref) {
		return ref.getBoundary(this);
	}

	// Each ref carries this geometry's id along with the element.
	@Override
	public WQSubDomainRef buildRef(SubDomain domain) {
		return new WQSubDomainRef(this.getId( ), domain);
	}

	@Override
	public WQSubDomainBoundaryRef buildRef(SubDomainBoundary bound) {
		return new WQSubDomainBoundaryRef(this.getId( ), bound);
	}

    @Override
    public WQSubDomainJunctionRef buildRef(SubDomainJunction junction) {
		return new WQSubDomainJunctionRef(this.getId( ), junction);
    }

    @Override
	public WQRegionRef buildRef(Region region) {
		return new WQRegionRef(this.getId( ), region);
	}

    /**
     * Returns the extent of this geometry, backed by its region set; created lazily.
     */
    @JsonIgnore
    public Extent getGeometryExtent(){
		// Created once; because the extent reads _regionSet on each call, a later setRegionSet
		// still takes effect.
		if (_extent == null) {
			_extent = new WQGeometryExtent( );
		}
		return _extent;
    }
	
    public WQConsistencyCheck checkConsistency(WQConsistencyCheck _consistencyCheck, MetStationSet metDataset ){
    	// A fresh check is created when none is passed in, so results can be gathered across
    	// several datasets into one check.
    	if(_consistencyCheck == null){
    		String datasetName = "Water Quality Geometry: ";
    		_consistencyCheck = new WQConsistencyCheck(datasetName);
    	}
    	if(metDataset != null) {
	    	List<MetStation> metStations = metDataset.getActiveStations( );
	    	// Assignments are looked up per met dataset id.
	    	Map<WQSubDomainRef, Integer> metStatMap = _metAssignmentSet.getMetStationMap(metDataset.getId( ));
	    	for(SubDomain subdom : this.getSubDomainsInExtent( )){
	    		boolean found = false;
	    		int sdId = subdom.getId( );
	        	// Only the first map entry with this subdomain id is examined; the assignment
	        	// counts as found only if its station id is among the dataset's active stations.
	        	for (@SuppressWarnings("rawtypes") Map.Entry mapElement : metStatMap.entrySet( ))
		        { 
	        		WQSubDomainRef sdRef = (WQSubDomainRef) mapElement.getKey( );
	        		
	        		if(sdRef.getId( ) == sdId){
	        			int metStatId = ((int)mapElement.getValue( ));
	                	for(MetStation ms : metStations) {
	                		if(metStatId == ms.getId( )) {
	                			found = true;
	                			break;
	                		}
	                	}
	                	break;
	        		}
		        }
	        	// An unmapped subdomain and one mapped to an inactive or unknown station produce
	        	// the same error.
	        	if (! found) {
	        		String errorMessage = "Subdomain: " + subdom.getName() + " met station assignment not found in Met Data Set: "
	        				+ metDataset.getName( );
	        		_consistencyCheck.addErrorMessage(errorMessage);
	        	}
	    	}
    	}
		// The single-layer reservoir warning is raised whether or not met data was given.
		for(SubDomain subdom : this.getSubDomainsInExtent( )){
			if (subdom.getType( ) == SubDomainType.RESERVOIR_1DV && subdom.getNumCells( ) == 1){
		    	String warningMessage = "Subdomain: " + subdom.getName() + " has only 1 vertical layer";
		   		_consistencyCheck.addWarningMessage(warningMessage);
			}
		}
    	return _consistencyCheck;
    }

    /**
	 * Map a stream station to a cell index.
	 */
	public int findCellForStreamStation(SubDomain subdom, double streamStation) {
		// TODO: unimplemented; always returns 0.
		
		return 0;
	}
    
   /**
    * Extent managed as a collection of subdomain refs, backed by the region set.
    * Elements are kept in order without duplicates.
    */
   private class WQGeometryExtent implements Extent {
		
		public WQGeometryExtent( ) {
		}
		
		/**
		 * Union of every region's elements in region order; the LinkedHashSet drops refs listed in
		 * more than one region.
		 */
		public Collection<SubDomainRef> getElements() {
			List<WQRegion> regions = WQGeometry.this._regionSet.getRegions( );
			Set<SubDomainRef> elements = new LinkedHashSet<>( );
			for (WQRegion region : regions) {
				elements.addAll(region.getElements( ));
			}
			return elements;			
		}

		@Override
		public boolean contains(SubDomainRef subDomainRef) {
			// Membership is decided by the region set, so refs added directly to any region count.
			return WQGeometry.this._regionSet.contains(subDomainRef);
		}

		public void add(SubDomainRef subDomainRef) {
			// New refs always go to the default region.
			WQGeometry.this._regionSet.getDefaultRegion( ).add(subDomainRef);
		}

		public void remove(SubDomainRef subDomainRef) {
			// Removal is delegated to the region set as a whole.
			WQGeometry.this._regionSet.remove(subDomainRef);
		}
	} 
}
