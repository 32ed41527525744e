/*
 * Describes one modeled constituent: its numeric id, names, units, owning library, reference value
 * and advection, injection and evaporation flags. It also fixes the ids and names for water and
 * sediment temperature.
 */
package hec.wqenginecore;

public interface Constituent {
	 int TEMPERATURE_CONSTIT_ID=1;
	 int SED_TEMPERATURE_CONSTIT_ID=2;
	 String TEMPERATURE_CONSTIT_NAME="Water Temperature";
	 String SED_TEMPERATURE_CONSIT_NAME="Sediment Temperature";
	 String TEMPERATURE_ENGINE_UNITS="deg C";

    int getId();

    String getName();

    String getDisplayName();

    String getUnit();

    String getLibraryName();

    Double getReferenceValue();

    Boolean getIsAdvected();

    Boolean getIsInjected();

    Boolean getIsEvaporated();
    

}
