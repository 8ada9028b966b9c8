package com.bririzo.merp.ui.warehouse.views;

import com.annimon.stream.Stream;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.util.ShippingTeam;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StockPickingFilter  {
	/**
	 * Selected warehouses. getDomainTypeOperation matches picking types against them by display
	 * value, not by key.
	 */
	private List<ErpIdPair> mWarehouses = new ArrayList<>();
	/**
	 * Selected picking type names. getPickingTypes matches these against StockPickingType.getName;
	 * when the list is empty, every type passed in is accepted.
	 */
	private List<String> mStockPickingTypes = new ArrayList<>();
	private List<ShippingTeam> mShippingTeams;
	/**
	 * Null means no state was ever chosen: getDomain and getDomainForManufacturing add no state
	 * clause, and isCheckedState answers from defaultState instead. reset turns it into an empty
	 * list, which is no longer null.
	 */
	private List<StockPickingState> mStockPickingStates;
	/**
	 * Fallback state set used only while no states are selected; holds just ASSIGNED unless the
	 * v14 constructor or setDefaultState replaces it.
	 */
	private ArrayList<StockPickingState> defaultState = new ArrayList<>(
		Collections.singleton(StockPickingState.ASSIGNED)
	);
	private Date dateFilter;
	private Date deadLineFilter;
	private List<ErpIdPair> mLocationFilterList;
	private List<ErpIdPair> mPartnerTagFilterList;
	/**
	 * Checked custom filter items, created lazily; getDomain appends them together with the fixed
	 * default conditions.
	 */
	private ArrayList<FilterItem> customFilter;
	/**
	 * Like customFilter, but getDomain appends these without the default conditions.
	 */
	private ArrayList<FilterItem> customFilterExtra;
	/**
	 * Scratch slot that getDomainFormCustomFilter overwrites on every call; it holds the "late"
	 * item while that item is outside its list.
	 */
	private FilterItem late;
	private ErpRecord partnerId;
	private List<ErpIdPair> carrierIdList;
	private FilterItem myAssigned, unAssigned;
	private MrpProducation reservationState, componentStatusFilter, companyFilter,productFilter;
	private ErpRecord responsibleId;
	private String sourceDocument, sortingState;
	/**
	 * Moment the "up to today" tag was checked; only getDomainForManufacturing reads it, as a
	 * one-day window on date_planned_start.
	 */
	private Date todayTagFilter;
	private ErpId assignedToMeFilter;

	public StockPickingFilter(StockPickingType pickingType) {
		if (pickingType != null) {
			mWarehouses.add(pickingType.getWarehouse());
			mStockPickingTypes.add(pickingType.getName());
		}
	}

	/**
	 * Warehouses drop nulls and are deduplicated by key, so two types from one warehouse add it
	 * once; type names are kept in order, duplicates included.
	 */
	public StockPickingFilter(List<StockPickingType> pickingTypes) {
		if (!ValueHelper.isEmpty(pickingTypes)) {
			mWarehouses.addAll((Stream.of(pickingTypes)
				.map(StockPickingType::getWarehouse)
				.withoutNulls()
				.distinctBy(ErpIdPair::getKey))
				.toList());
			mStockPickingTypes.addAll(Stream.of(pickingTypes)
				.map(ErpRecord::getName)
				.toList());
		}
	}

	public StockPickingFilter() {
	}

	/**
	 * The default states are replaced only when both the flag is set and the server reports v14 or
	 * higher; otherwise ASSIGNED stays the default.
	 */
	public StockPickingFilter(boolean v14Defaults) {
		if (v14Defaults && ErpService.getInstance().isV14AndHigher()) {
			defaultState = new ArrayList<>(Arrays.asList(StockPickingState.CONFIRMED_10,
					StockPickingState.IN_PROGRESS, StockPickingState.TO_CLOSE));
		}
	}

	public List<ErpIdPair> getLocationFilterList() {
		return mLocationFilterList;
	}

	public void setLocationFilterList(List<ErpIdPair> locationFilterList) {
		this.mLocationFilterList = locationFilterList;
	}

	public List<ErpIdPair> getPartnerTagFilterList() {
		return mPartnerTagFilterList;
	}

	public void setPartnerTagFilterList(List<ErpIdPair> partnerTagFilterList) {
		this.mPartnerTagFilterList = partnerTagFilterList;
	}


	public void setPartnerFilter(ErpRecord partner) {
		this.partnerId = partner;
	}

	public ErpRecord getPartnerFilter() {
		return this.partnerId;
	}

	public ErpRecord getResponsibleFilter() {
		return this.responsibleId;
	}

	public void setResponsibleFilter(ErpRecord responsible) {
		this.responsibleId = responsible;
	}

	public MrpProducation getComponentStatusFilter() {
		return componentStatusFilter;
	}
	public MrpProducation getReservationState() {
		return reservationState;
	}

	public void setReservationState(MrpProducation reservationState) {
		this.reservationState = reservationState;
	}

	public MrpProducation getCompanyFilter() {
		return companyFilter;
	}
	public void setCompanyFilter(MrpProducation state) {
		this.companyFilter = state;
	}


	public void setComponentStatusFilter(MrpProducation state) {
		this.componentStatusFilter = state;
	}

	public MrpProducation getProductFilter() {
		return productFilter;
	}
	public void setProductFilter(MrpProducation state) {
		this.productFilter = state;
	}

	public void setCarrierFilter(List<ErpIdPair> carriers) {this.carrierIdList = carriers;}
	public List<ErpIdPair> getCarrierFilter() {return this.carrierIdList;}

	/**
	 * Only checked items are added; the duplicate test relies on ErpIdPair equality, not on
	 * comparing keys.
	 */
	public void addWarehousesFiler(List<FilterItem> warehouses) {
		if (warehouses != null) {
			for (FilterItem filterItem : warehouses) {
				if (filterItem.isChecked() && !mWarehouses.contains(filterItem.getErpIdPair()))
					mWarehouses.add(filterItem.getErpIdPair());
			}
		}
	}

	public void addAdditionallyFilter(List<FilterItem> additionallyFilter) {
		if (customFilter == null) {
			customFilter = new ArrayList<>();
		}
		addFilter(additionallyFilter, customFilter);
	}

	public void addExtraFilter(List<FilterItem> additionallyFilter) {
		if (customFilterExtra == null) {
			customFilterExtra = new ArrayList<>();
		}
		addFilter(additionallyFilter, customFilterExtra);
	}

	/**
	 * Appends checked items not already in the target list; an empty input leaves the target
	 * untouched. Callers create the target first, so after any add call getDomain sees a non-null
	 * list.
	 */
	private void addFilter(List<FilterItem> additionallyFilter, ArrayList<FilterItem> customFilterList) {
		if (!ValueHelper.isEmpty(additionallyFilter)) {
			for (FilterItem filterItem : additionallyFilter) {
				if (filterItem.isChecked() && !customFilterList.contains(filterItem))
					customFilterList.add(filterItem);
			}
		}
	}

	/**
	 * A title exists only for exactly one selected type; with zero or two names the result is
	 * null.
	 */
	public String getTitle() {
		if (mStockPickingTypes != null && mStockPickingTypes.size() == 1) {
			return mStockPickingTypes.get(0);
		}
		return null;
	}

	public String getSubTitle() {
		if (mWarehouses != null && mWarehouses.size() == 1) {
			return mWarehouses.get(0).getValue();
		}
		return null;
	}

	public void addStockTypes(List<FilterItem> stockTypes) {
		if (stockTypes != null) {
			for(FilterItem item : stockTypes) {
				if (item.isChecked() && !mStockPickingTypes.contains(item.getText()))
					mStockPickingTypes.add(item.getText());
			}
		}
	}

	/**
	 * Appends without removing duplicates. The list is created on the first checked item that
	 * carries a state, so an input with nothing checked leaves it null and keeps the default-state
	 * behaviour.
	 */
	public void addState(List<FilterItem> stockPickingStates) {
		for (FilterItem  filterItem: stockPickingStates) {
			if (filterItem.getStockPickingState() == null || !filterItem.isChecked()) {
				continue;
			}
			if (mStockPickingStates == null) mStockPickingStates = new ArrayList<>();
			mStockPickingStates.add(filterItem.getStockPickingState());
		}
	}

	/**
	 * Same pattern as addState: only checked items with a team are added, and the list stays null
	 * until one is.
	 */
	public void addShippingTeam(List<FilterItem> shippingTeams) {
		for (FilterItem filterItem : shippingTeams) {
			if (filterItem.getShippingTeam() == null || !filterItem.isChecked())
				continue;

			if (mShippingTeams == null)
				mShippingTeams = new ArrayList<>();
			mShippingTeams.add(filterItem.getShippingTeam());
		}
	}

	/**
	 * Stored as given; whether each item counts is read from isChecked only when getDomain runs.
	 */
	public void addAssigned(FilterItem myAssigned, FilterItem unAssigned) {
		this.myAssigned = myAssigned;
		this.unAssigned = unAssigned;
	}

	/**
	 * Replaces any earlier state selection with this single state.
	 */
	public void addOneState(StockPickingState state) {
		mStockPickingStates = new ArrayList<>();
		mStockPickingStates.add(state);
	}

	/**
	 * Example: [DONE] gives DONE; no selection gives the first default (ASSIGNED unless changed);
	 * [DONE, DRAFT] gives null, since no single state applies.
	 */
	public StockPickingState getOneState() {
		if (!ValueHelper.isEmpty(mStockPickingStates) && mStockPickingStates.size() == 1)
			return mStockPickingStates.get(0);
		else if (ValueHelper.isEmpty(mStockPickingStates))
			return defaultState.get(0);
		else
			return null;
	}

	/**
	 * Clears warehouses, types, states, teams and both custom lists, leaving the state and team
	 * lists non-null but empty. Partner, responsible, dates, locations, carriers, assignment items
	 * and the other single-value filters are kept. todayTagFilter is cleared only on v14 or
	 * higher.
	 */
	public void reset() {
		mWarehouses.clear();
		mStockPickingTypes.clear();
		if (mStockPickingStates == null)
			mStockPickingStates = new ArrayList<>();
		else
			mStockPickingStates.clear();

		if (mShippingTeams == null) {
			mShippingTeams = new ArrayList<>();
		} else {
			mShippingTeams.clear();
		}

		if (customFilter != null) {
			customFilter.clear();
		}

		if (customFilterExtra != null) {
			customFilterExtra.clear();
		}

		if (ErpService.getInstance().isV14AndHigher()) {
			todayTagFilter = null;
		}
	}

	/**
	 * Result order follows stockTypes; each type is added at most once because the inner loop
	 * breaks on the first name match.
	 */
	private List<ErpId> getPickingTypes(List<StockPickingType> stockTypes)
	{
		List<ErpId> ids = new ArrayList<ErpId>();
		for(StockPickingType type : stockTypes) {
			String name = type.getName();
			if (mStockPickingTypes.size() > 0) {
				for(String tName : mStockPickingTypes) {
					if (name.equals(tName)) {
						ids.add(type.getId());
						break;
					}
				}
			} else {
				ids.add(type.getId());
			}
		}
		return ids;
	}

	public List<ErpIdPair> getWarehouses(){
		return  mWarehouses;
	}
	public List<String> getStockPickingTypes(){
		return  mStockPickingTypes;
	}

	/**
	 * Version matters: on v11 or higher WAITING also covers "confirmed", and ASSIGNED drops
	 * "partially_available". States without a case give null.
	 */
	private static Object[] getDomainState(StockPickingState state)
	{
		switch (state) {
			case DRAFT:
				return OEDomain.eq("state", "draft");
			case CANCELLED:
				return OEDomain.in("state", new Object[]{"cancel"});
			case WAITING:
				if (ErpService.getInstance().isV11AndHigher())
					return OEDomain.in("state", new Object[]{"waiting", "confirmed"});
				else
					return OEDomain.create(OEDomain.eq("state", "waiting"));
			case CONFIRMED:
				return OEDomain.in("state", new Object[]{"confirmed", "waiting"});
			case CONFIRMED_10:
				return OEDomain.in("state", new Object[]{"confirmed", "waiting", "assigned"});
			case ASSIGNED:
				if (ErpService.getInstance().isV11AndHigher())
					return OEDomain.in("state", new Object[]{"assigned"});
				return OEDomain.in("state", new Object[]{"assigned", "partially_available"});
			case DONE:
				return OEDomain.eq("state", "done");
			case HOLD_DELIVERY:
				return OEDomain.eq("state", "hold");
			case IN_PROGRESS:
				return OEDomain.eq("state", "progress");
			case TO_CLOSE:
				return OEDomain.eq("state", "to_close");
			default:
				return null;
		}
	}

	/**
	 * With no warehouses, the result is empty if no names are selected, or else a name match over
	 * all types. With warehouses, a type is kept if it has no warehouse or its warehouse value
	 * equals any selected one, and the name filter is then applied. Example: types A(W1), B(W2),
	 * C(no warehouse) and warehouses [W1] keep A and C.
	 */
	private List<ErpId> getDomainTypeOperation(List<StockPickingType> stockTypes) {
		List<StockPickingType> typeForFilter = new ArrayList<>();
		if (mWarehouses.size() == 0) {
			if (mStockPickingTypes.size() == 0) {
				return new ArrayList<>();
			}
			else {
				return getPickingTypes(stockTypes);
			}
		}
		else {
			for (StockPickingType type: stockTypes) {
				for(ErpIdPair warehouse : mWarehouses) {
					if (type.getWarehouse() != null &&
							!ValueHelper.eq(type.getWarehouse().getValue(), warehouse.getValue()))
						continue;

					// A type with no warehouse passes the test for every selected warehouse, so
					// this check keeps it from being added once per warehouse.
					if (typeForFilter.contains(type))
						continue;

					typeForFilter.add(type);
				}
			}

			return getPickingTypes(typeForFilter);
		}
	}

	public static Object[] getStateDomain(StockPickingState state) {
		return StockPickingFilter.getDomainState(state);
	}

	/**
	 * Each set criterion is ANDed; only the states are ORed among themselves.
	 */
	public ArrayList<Object> getDomainForManufacturing()
	{
		ArrayList<Object> filters = new ArrayList<Object>();

		if (mStockPickingStates != null) {
			Object[] stateFilters = new Object[mStockPickingStates.size()];
			int inxFilter =0;
			for(StockPickingState state : mStockPickingStates)
			{
				stateFilters[inxFilter] = StockPickingFilter.getDomainState(state);
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(stateFilters));
		}

		// A day is matched as a half-open range. Example: a date on the 5th gives
		// date_planned_start >= the 5th and < the 6th, both in the short ERP date format.
		if (dateFilter != null) {
			filters.add(OEDomain.gte(
				"date_planned_start",
				ValueHelper.ERP_SHORT_DATE_FORMAT.format(dateFilter)
			));

			filters.add(OEDomain.lt(
				"date_planned_start",
				ValueHelper.ERP_SHORT_DATE_FORMAT.format(ValueHelper.addDay(dateFilter, 1))
			));
		}
		if (deadLineFilter != null) {
			filters.add(OEDomain.gte(
					"date_deadline",
					ValueHelper.ERP_SHORT_DATE_FORMAT.format(deadLineFilter)
			));

			filters.add(OEDomain.lt(
					"date_deadline",
					ValueHelper.ERP_SHORT_DATE_FORMAT.format(ValueHelper.addDay(deadLineFilter, 1))
			));
		}
		if (todayTagFilter != null) {
			filters.add(OEDomain.gte(
					"date_planned_start",
					ValueHelper.ERP_SHORT_DATE_FORMAT.format(todayTagFilter)
			));

			filters.add(OEDomain.lt(
					"date_planned_start",
					ValueHelper.ERP_SHORT_DATE_FORMAT.format(ValueHelper.addDay(todayTagFilter, 1))
			));
		}

		if (productFilter != null) {
			filters.add(OEDomain.eq("product_id", productFilter.getProductId().getKey()));
		}

		// responsibleId and assignedToMeFilter both target user_id; when both are set, both
		// conditions are ANDed.
		if (responsibleId != null) {
			filters.add(OEDomain.eq("user_id", responsibleId.getId()));
		}

		if (reservationState != null) {
			filters.add(OEDomain.eq("reservation_state", reservationState.getMaterialAvailabity().getValue()));
		}

		// Uses the key of the record's company when it has one, otherwise the record's own id.
		if (companyFilter != null) {
			ErpId companyID = null;
			if(companyFilter.getCompany() != null){
				companyID = companyFilter.getCompany().getKey();
			}
			else{
				companyID = companyFilter.getId();
			}
			filters.add(OEDomain.eq("company_id", companyID));
		}

		if (assignedToMeFilter != null)
			filters.add(OEDomain.eq("user_id", assignedToMeFilter));

		return filters;
	}

	/**
	 * Starts with the ORed picking type ids, then ANDs every other selected criterion in a fixed
	 * order.
	 */
	public ArrayList<Object> getDomain(List<StockPickingType> stockTypes)
	{
		List<ErpId> pickingTypeIds = getDomainTypeOperation(stockTypes);
		Object[] typeIds = new Object[pickingTypeIds.size()];

		int inx = 0;
		for (ErpId id : pickingTypeIds) {
			typeIds[inx] = OEDomain.eq("picking_type_id", id);
			inx++;
		}

		ArrayList<Object> filters;
		// With no matching type ids, an equality on id 0 is used, so the domain never leaves the
		// picking type unconstrained.
		if (typeIds.length > 0) {
			filters = OEDomain.orList(typeIds);
		} else {
			filters = new ArrayList<>();
			filters.add(OEDomain.eq("picking_type_id", 0));
		}

		if (mStockPickingStates != null) {
			Object[] stateFilters = new Object[mStockPickingStates.size()];
			int inxFilter =0;
			for(StockPickingState state : mStockPickingStates)
			{
				stateFilters[inxFilter] = StockPickingFilter.getDomainState(state);
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(stateFilters));
		}

		if (mShippingTeams != null) {
			Object[] teamStates = new Object[mShippingTeams.size()];
			int inxFilter =0;
			for(ShippingTeam team : mShippingTeams)
			{
				teamStates[inxFilter] = OEDomain.eq("carrier_type", team.getValue());
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(teamStates));
		}

		// Only the first element of each item's domain is used. With both items checked, a leading
		// "|" is inserted to give ["|", mine, unassigned]; with neither checked, nothing is added.
		if (myAssigned != null || unAssigned != null) {
			ArrayList<Object> assignedFilter = new ArrayList<>();

			if (myAssigned != null && myAssigned.isChecked()) {
				assignedFilter.add(myAssigned.getDomain().get(0));
			}
			if (unAssigned != null && unAssigned.isChecked()) {
				if (assignedFilter.size() > 0)
					assignedFilter.add(0, "|");

				assignedFilter.add(unAssigned.getDomain().get(0));
			}
			if (assignedFilter.size() > 0)
				filters.addAll(assignedFilter);
		}

		if (dateFilter != null) {
			filters.add(OEDomain.gte(
				StockPicking.getScheduledDate(),
				ValueHelper.ERP_SHORT_DATE_FORMAT.format(dateFilter)
			));

			filters.add(OEDomain.lt(
				StockPicking.getScheduledDate(),
				ValueHelper.ERP_SHORT_DATE_FORMAT.format(ValueHelper.addDay(dateFilter, 1))
			));
		}
		if (mLocationFilterList != null) {
			Object[] locationFilter = new Object[mLocationFilterList.size()];
			int inxFilter =0;
			for(ErpIdPair location : mLocationFilterList)
			{
				locationFilter[inxFilter] = OEDomain.eq("location_id", location.getKey());
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(locationFilter));
		}

		if (mPartnerTagFilterList != null) {
			Object[] partnerFilter = new Object[mPartnerTagFilterList.size()];
			int inxFilter =0;
			for(ErpIdPair location : mPartnerTagFilterList)
			{
				partnerFilter[inxFilter] = OEDomain.eq("partner_category_ids", location.getKey());
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(partnerFilter));
		}

		if (!ValueHelper.isEmpty(customFilter)) {
			filters.addAll(getDomainFormCustomFilter(customFilter, true));
		}

		if (!ValueHelper.isEmpty(customFilterExtra)) {
			filters.addAll(getDomainFormCustomFilter(customFilterExtra, false));
		}
		if (partnerId != null) {
			filters.add(OEDomain.eq("partner_id", this.partnerId.getId()));
		}

		if (carrierIdList != null) {
			Object[] carrierFilter = new Object[carrierIdList.size()];
			int inxFilter =0;
			for(ErpIdPair carrier : carrierIdList)
			{
				carrierFilter[inxFilter] = OEDomain.eq("carrier_id", carrier.getKey());
				inxFilter++;
			}
			filters.addAll(OEDomain.orList(carrierFilter));
		}
		return filters;
	}

	/**
	 * This works on the caller's list: the "late" item is taken out, then put back at the end, so
	 * its position changes. Example: [A, late, B] yields ["|", A-domain, B-domain, late-domain],
	 * and the list becomes [A, B, late]. The OR chain assumes each item's domain is a single term.
	 */
	public ArrayList<Object> getDomainFormCustomFilter(ArrayList<FilterItem> filterItemArrayList, boolean addDefault) {
		ArrayList<Object> filterArray = new ArrayList<>();
		late = null;
		// The "late" item is taken out so it is ANDed instead of joined into the OR chain
		for (FilterItem item : filterItemArrayList) {
			if (item.getId() == FilterItem.LATE_ID){
				late = item;
				filterItemArrayList.remove(item);
				break;
			}
		}

		// For n remaining items, n-1 "|" markers are added: none for one item, two for three.
		int addCount = 1;
		while (addCount < filterItemArrayList.size()) {
			filterArray.add("|");
			addCount += 1;
		}


		for (FilterItem filterItem : filterItemArrayList) {
			for (Object obj : filterItem.getDomain()) {
				filterArray.add(obj);
			}
		}

		if (late != null) {
			filterArray.addAll(late.getDomain());
			filterItemArrayList.add(late);
		}

		// The size check counts the restored "late" item, so a list holding only "late" still gets
		// the defaults.
		if (filterItemArrayList.size() > 0 && addDefault) {
			filterArray.add(OEDomain.eq("tag_ids", false));
			filterArray.add(OEDomain.eq("wave_id", false));
			filterArray.add(OEDomain.eq("assigned_user", false));
			filterArray.add(OEDomain.notIn("starshipit_shipping_id", new Integer[]{8}));
		}

		return filterArray;
	}

	/**
	 * The fallback applies only while the state list is null; after reset the list is empty, so
	 * nothing reports as checked.
	 */
	public boolean isCheckedState(StockPickingState filterItemState) {
		if (mStockPickingStates == null) {
			for (StockPickingState state : defaultState) {
				if (state.equals(filterItemState))
					return true;
			}
		} else {
			for (StockPickingState myState : mStockPickingStates) {
				if (myState.equals(filterItemState))
					return true;
			}
		}
		return false;
	}

	/**
	 * Teams are compared by getValue, so distinct ShippingTeam objects with equal values count as
	 * a match.
	 */
	public boolean isCheckedShippingTeam(ShippingTeam filterItemState) {
		if (mShippingTeams == null)
			return false;
		for(ShippingTeam myState : mShippingTeams)
		{
			if (myState.getValue().equals(filterItemState.getValue())) return true;
		}
		return false;
	}

	public void setDateFilter(Date dateFilter) {
		this.dateFilter = dateFilter;
	}

	/**
	 * Stamps the current time only when the item is checked; an unchecked or null item leaves any
	 * earlier value as it is.
	 */
	public void setUpToTodayTagFilter(FilterItem filterItemState) {
		if (filterItemState != null && filterItemState.isChecked())
			todayTagFilter = Calendar.getInstance().getTime();
	}

	public Date getTodayTagFilter() {
		return todayTagFilter;
	}

	public ErpId getAssignedToMeFilter() {
		return  assignedToMeFilter;
	}

	/**
	 * Unlike setUpToTodayTagFilter, an unchecked or null item clears the value.
	 */
	public void setAssignedToMeFilter(FilterItem filterItemState, ErpId value) {
		if (filterItemState != null && filterItemState.isChecked())
			this.assignedToMeFilter = value;
		else this.assignedToMeFilter = null;
	}

	public Date getDateFilter() {
		return dateFilter;
	}

	public Date getDeadLineFilter() {
		return deadLineFilter;
	}

	public void setDeadLineFilter(Date deadLineFilter) {
		this.deadLineFilter = deadLineFilter;
	}

	public ArrayList<FilterItem> getCustomDomain() {
		return customFilter;
	}

	/**
	 * Returns the first custom item still checked, or null when there is none or the list was
	 * never created.
	 */
	public FilterItem getPickGroup() {
		if (customFilter == null) {
			return null;
		}
		for (FilterItem item : customFilter) {
			if (item.isChecked()) {
				return item;
			}
		}
		return null;
	}

	public ArrayList<FilterItem> getExtraCustomDomain() {
		return customFilterExtra;
	}

	public FilterItem getMyAssigned() {
		return this.myAssigned;
	}

	public FilterItem getUnAssigned() {
		return this.unAssigned;
	}

	public String getSourceDocumentFilter() {
		return this.sourceDocument;
	}

	public void setSourceDocumentFilter(String documentFilter) {
		this.sourceDocument = documentFilter;
	}

	/**
	 * getOneState reads element 0 of this list when no states are selected, so the list must be
	 * non-empty for that case.
	 */
	public void setDefaultState(ArrayList<StockPickingState> defaultFiltrationState) {
		this.defaultState = defaultFiltrationState;
	}

	public String getSortingState() {
		return this.sortingState;
	}

	public void setSortingState(String sortingState) {
		this.sortingState = sortingState;
	}

}
