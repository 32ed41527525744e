package hec.wqenginecore.geometry;

// indices are based on 1-based indexing
public enum BoundaryType {
        // Flag for subDomain boundaries
        RIVER_INFLOW(1),          // upstream river inflow
        RESERVOIR_INFLOW(2),  // upstream reservoir inflow
        RIVER_OUTFLOW(3),     // downstream river outflow
        RESERVOIR_OUTFLOW(4), // downstream reservoir outflow

        // Flag for subDomain2subDomain boundaries
        RIVER_2_RIVER(5),           // river to river
        RIVER_2_RESERVOIR(6),       // river to reservoir
        RESERVOIR_2_RIVER(7),       // reservoir to river
        RESERVOIR_2_RESERVOIR(8),   // reservoir to reservoir

        // Flag for local flow
        LOCAL_INFLOW(9),
        LOCAL_DIVERSION(10),

        DIVERTED_OUTLET(11),

        RIVER_INFLOW_IN_NETWORK(12),        // upstream river inflow boundary within a junction in a stream network
        RESERVOIR_INFLOW_IN_NETWORK(13),     // upstream reservoir inflow boundary within a junction in a stream network
        JUNCTION_2_JUNCTION(14),             // junction to junction
        RIVER_2_JUNCTION(15),           // river to junction
        RESERVOIR_2_JUNCTION(16),       // reservoir to junction
        JUNCTION_2_RIVER(17),           // junction to river
        JUNCTION_2_RESERVOIR(18),       // junction to reservoir
        JUNCTION_OUTFLOW(19);     // outflow requiring external/user-specified BC

        private final int id;

        BoundaryType(int id) { this.id = id; }
        /**
         * id() returns the fixed 1-based code written beside each constant, not ordinal(). Ordinal
         * is always one lower, so RIVER_INFLOW is 1 here but 0 by ordinal. Codes are explicit, so
         * reordering constants leaves them unchanged.
         */
        public int id() { return id; }
}
