package hec.rss.client;

    /**
     * Saves the selected operation set of a table row, for either a
     * Reservoir or a diversion.
     */
    interface TableRowSaver {

        /**
         * elementIndex is the element's getIndex, and opSetIndex is the selected OpSet's getIndex.
         */
        void saveTableData(int elementIndex, int opSetIndex);
    }
