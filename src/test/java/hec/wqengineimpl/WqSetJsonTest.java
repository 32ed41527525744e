/*
 * Writes each kind of set to JSON through the shared Jackson mapper and reads it back, checking
 * that values and their concrete types survive. The sets covered are constituents, global and
 * region-scoped parameter settings with double and DSS-backed values, and initial conditions keyed
 * by reservoir and boundary refs. Other tests cover the checks and geometry that these sets rely
 * on: one-layer reservoir discretization, a partly filled initial condition set, an undefined
 * interpolated reach dispersion, a whole-number parameter value, and an out-of-range humidity.
 */
package hec.wqengineimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.ObjectMapperUtil;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.geometry.WQRegionRef;
import hec.wqengineimpl.initialCondition.WQInitialCondition;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetStationSet;
import hec.wqengineimpl.metstation.variable.Humidity;
import hec.wqengineimpl.parameter.WQParameterOptionSetting;
import hec.wqengineimpl.parameter.WQParameterSet;
import hec.wqengineimpl.parameter.WQParameterSetting;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;
import hec.wqengineimpl.parameter.WQParameterSettingDoubleValue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sets are written to JSON and read back through ObjectMapperUtil; the type names written for
 * them resolve to the registered classes.
 */
class WqSetJsonTest {
    /**
     * JUnit Jupiter creates a new test instance per method by default, so each test gets a fresh
     * mapper.
     */
    private final ObjectMapper mapper = ObjectMapperUtil.getNewObjectMapper();

    @Test
    void constituentSetRoundTrip() throws Exception {
        WQConstituentSet set = new WQConstituentSet("Temperature only", "water and sediment");
        // This six-argument constructor carries a reference value of 10.0, which the read-back
        // copy must keep.
        set.addConstituent(new WQConstituent(1, "Temp", "Water Temperature", "deg C", "Temperature Simulation Module", 10.0));
        WQConstituent sediment = new WQConstituent(2, "SedTemp", "Sediment Temperature", "deg C", "Temperature Simulation Module");
        // Advection is turned off so a non-default false flag has to survive the round trip.
        sediment.setIsAdvected(false);
        set.addConstituent(sediment);

        String json = mapper.writeValueAsString(set);
        WQConstituentSet read = mapper.readValue(json, WQConstituentSet.class);

        assertEquals("Temperature only", read.getName());
        List<Constituent> constituents = read.getConstituentList();
        assertEquals(2, constituents.size());
        // The list is typed by the Constituent interface, and the element must still come back as
        // WQConstituent.
        assertInstanceOf(WQConstituent.class, constituents.get(0));
        assertEquals(10.0, constituents.get(0).getReferenceValue());
        assertEquals("Sediment Temperature", constituents.get(1).getDisplayName());
        assertEquals(false, constituents.get(1).getIsAdvected());
    }

    @Test
    void parameterSetRoundTripKeepsValueTypes() throws Exception {
        WQParameterSet set = new WQParameterSet("Kinetics", "");
        // Ids and settings are registered separately, and the option id list is checked again
        // after the read.
        set.addParameterId(7);
        WQParameterSetting global = new WQParameterSetting(7);
        global.setParameterValue(new WQParameterSettingDoubleValue(0.25));
        global.setTheta(1.024);
        set.addParameterSetting(global);
        WQParameterOptionSetting option = new WQParameterOptionSetting(3);
        option.setOption(2);
        set.addParameterOptionId(3);
        set.addParameterOptionSetting(option);

        // This region ref is the key for a regional override of the same parameter 7 that already
        // has a global setting.
        WQRegionRef upper = new WQRegionRef(4, 1, "Upper");
        WQParameterSetting regional = new WQParameterSetting(7);
        WQParameterSettingDSSValue series = new WQParameterSettingDSSValue();
        DssData dss = new DssData();
        dss.setDssFilePath("/data/kinetics.dss");
        dss.setDssPath("/BASIN/UPPER/RATE//1HOUR/OBS/");
        series.setValue(dss);
        regional.setParameterValue(series);
        // Because both settings use id 7, looking up by id alone and looking up by id plus region
        // must return different values.
        set.addParameterSetting(upper, regional);

        WQParameterSet read = mapper.readValue(mapper.writeValueAsString(set), WQParameterSet.class);

        WQParameterSettingDoubleValue value = assertInstanceOf(WQParameterSettingDoubleValue.class,
                read.getParameterSetting(7).getParameterValue());
        assertEquals(0.25, value.getValue());
        assertEquals(1.024, read.getParameterSetting(7).getTheta());
        assertEquals(2, read.getParameterOptionSetting(3).getOption());
        // The lookup uses the ref built before serialization, so it passes only if the read-back
        // key matches it by value rather than by identity.
        WQParameterSettingDSSValue readSeries = assertInstanceOf(WQParameterSettingDSSValue.class,
                read.getParameterSetting(7, upper).getParameterValue());
        assertEquals("/BASIN/UPPER/RATE//1HOUR/OBS/", readSeries.getValue().getDssPath());
        assertTrue(read.getParameterOptionIds().contains(3));
    }

    /**
     * Refs and conditions kept under interface types (map keys and values) are written without a
     * type name and read back as their registered implementations.
     */
    @Test
    void initialConditionSetRoundTripResolvesInterfaceTypes() throws Exception {
        WQGeometry geometry = new WQGeometry(1);
        WQGeoSubDomain reach = new WQGeoSubDomain(1, "Reach", geometry, 10);
        reach.createDefaultReach(200, 100);
        WQGeoSubDomain reservoir = new WQGeoSubDomain(2, "Reservoir", geometry, 11);
        reservoir.discretizeReservoir(10, 30);
        geometry.setSubDomainList(List.of(reach, reservoir));
        // The boundary joins the reach to the reservoir, and its ref becomes the second kind of
        // map key.
        WQGeoSubDomainBoundary boundary = new WQGeoSubDomainBoundary(geometry, 1, "Inflow", reach, reservoir, false, 5);
        geometry.setSubDomainBoundaryList(List.of(boundary));

        WQInitialConditionSet2 set = new WQInitialConditionSet2();
        WQInitialCondition atDepth = new WQInitialCondition(1);
        atDepth.setOverride(12.0);
        // The reservoir condition is stored at depth 5.0, while the boundary condition below is
        // stored with no depth.
        set.addCondition(reservoir.getRef(), 5.0, atDepth);
        WQInitialCondition atJunction = new WQInitialCondition(1);
        atJunction.setOverride(11.0);
        set.addCondition(boundary.getRef(), atJunction);

        WQInitialConditionSet2 read = mapper.readValue(mapper.writeValueAsString(set), WQInitialConditionSet2.class);

        // The last argument, 1, matches the id given to the condition, so the lookup needs the
        // ref, the depth and the id together.
        assertEquals(12.0, read.getCondition(reservoir.getRef(), 5.0, 1).getOverride());
        assertInstanceOf(WQInitialCondition.class, read.getCondition(boundary.getRef(), 1));
        assertEquals(11.0, read.getCondition(boundary.getRef(), 1).getOverride());
    }

    /**
     * Layer elevations that straddle the reservoir without falling inside it leave one layer from
     * bottom to top, with no faces.
     */
    @Test
    void reservoirWithNoLayerElevationInsideIsOneFullLayer() {
        WQGeoSubDomain reservoir = new WQGeoSubDomain(2, "Reservoir", new WQGeometry(1), 11);
        reservoir.discretizeReservoir(List.of(100.0, 200.0), 110, 180);

        assertEquals(1, reservoir.getNumCells());
        // Neither 100 nor 200 lies between 110 and 180, so there is one layer of 180 - 110 = 70.
        assertEquals(70.0, reservoir.getCellLength()[0]);
        // The only cell has no neighbor, so its face carries the outside-subdomain flag.
        assertEquals(WQGeoSubDomain.OUTSIDE_SUBDOMAIN_FLAG, reservoir.getCellFaces()[0][0]);
    }

    /**
     * The compute asks every reservoir about every constituent, so a reservoir without conditions
     * for a constituent must answer, and so must the check of junctions lacking one.
     */
    @Test
    void partlyFilledInitialConditionSetIsReadAndChecked() {
        WQGeometry geometry = new WQGeometry(1);
        WQGeoSubDomain filled = new WQGeoSubDomain(0, "Upper", geometry, 10);
        filled.discretizeReservoir(10, 30);
        WQGeoSubDomain empty = new WQGeoSubDomain(1, "Lower", geometry, 11);
        empty.discretizeReservoir(10, 30);
        WQGeoSubDomainBoundary boundary = new WQGeoSubDomainBoundary(geometry, 1, "Outflow", filled, empty, false, 5);
        WQInitialConditionSet2 set = new WQInitialConditionSet2();
        WQInitialCondition atDepth = new WQInitialCondition(1);
        atDepth.setOverride(12.0);
        set.addCondition(filled.getRef(), 5.0, atDepth);
        // The same condition object is reused for the boundary, so that junction does have a
        // condition for constituent 1.
        set.addCondition(boundary.getRef(), atDepth);
        WQConstituentSet constituents = new WQConstituentSet("Two", "");
        constituents.addConstituent(new WQConstituent(1, "Temp", "Water Temperature", "deg C", "Temperature Simulation Module"));
        // Constituent 2 has no condition anywhere, and the Lower reservoir has none for either
        // constituent.
        constituents.addConstituent(new WQConstituent(2, "SedTemp", "Sediment Temperature", "deg C", "Temperature Simulation Module"));

        // Asking about a reservoir with no conditions gives false and null units rather than an
        // exception.
        assertEquals(false, set.getIsDepth(empty.getRef(), 1));
        assertEquals(null, set.getUnits(empty.getRef(), 1));
        // The gaps for constituent 2 and for the Lower reservoir are not reported as errors.
        assertEquals(false, set.checkConsistency(geometry, constituents).hasErrors());
    }

    /**
     * Reach values interpolated between the ends are checked like constant ones.
     */
    @Test
    void undefinedInterpolatedReachDispersionIsAnError() {
        WQGeometry geometry = new WQGeometry(1);
        WQGeoSubDomain reach = new WQGeoSubDomain(1, "Reach", geometry, 10);
        reach.createDefaultReach(200, 100);
        geometry.setSubDomainList(List.of(reach));
        // The reach is added to the geometry extent as well as the subdomain list.
        geometry.getGeometryExtent().add(reach.getRef());
        hec.wqengineimpl.dispersion.WQDispersionCoefSettings settings = new hec.wqengineimpl.dispersion.WQDispersionCoefSettings("Mixing", "");
        hec.wqengineimpl.dispersion.WQReachDispersionSettings reachSettings = settings.getReachSettings();
        reachSettings.setDispersionType(hec.wqenginecore.dispersion.ReachDispersionType.BY_REACH);
        reachSettings.setValueByReachType(hec.wqenginecore.dispersion.ValueByReachType.LINEAR_INTERP);
        // With linear interpolation chosen, a negative-infinity value among the end values makes
        // the reach's coefficient undefined.
        reachSettings.setReachValues(List.of(new hec.wqenginecore.dispersion.ReachDispersionValues(1, 5.0, Double.NEGATIVE_INFINITY, 5.0)));

        // The expected result is exactly one message with this exact text, so any other error or a
        // change of wording fails.
        assertEquals(List.of("Reach Dispersion Coefficient is undefined for Subdomain: Reach"),
                settings.checkConsistency(geometry).getErrorMessages());
    }

    @Test
    void parameterValueGivenAsWholeNumberReadsAsDouble() throws Exception {
        // The integer 5 in the value field must be read back as a double-valued setting holding
        // 5.0.
        WQParameterSetting read = mapper.readValue(
                "{\"@type\":\"WQParameterSetting\",\"parameterId\":7,\"value\":5}", WQParameterSetting.class);

        assertEquals(5.0, assertInstanceOf(WQParameterSettingDoubleValue.class, read.getParameterValue()).getValue());
    }

    @Test
    void relativeHumidityAboveAHundredPercentIsAnError() {
        WQMetStation station = new WQMetStation();
        station.setName("Dam");
        station.setActive(true);
        // Each station variable is scanned with a pattern match to find the Humidity one.
        for (MetVariable variable : station.getVariables()) {
            if (variable instanceof Humidity humidity) {
                // This cast assumes the first data source of the humidity variable is a
                // ConstantData.
                ConstantData data = (ConstantData) humidity.getDataSources().get(0);
                // 150 is set together with percent units, well over a hundred percent.
                data.setConstantValue(150.0);
                data.setUnits("Relative Humidity, %");
                // This data source is selected by name so that its value is the one the check
                // reads.
                humidity.setSelectedDataSourceName(data.getName());
            }
        }
        WQMetStationSet set = new WQMetStationSet("Met", "", List.of(station));

        // The assertion uses contains, so other messages may appear alongside this one.
        assertTrue(set.checkConsistency().getErrorMessages().contains(
                "Met Station: Dam variable Humidity above maximum allowed value"));
    }
}
