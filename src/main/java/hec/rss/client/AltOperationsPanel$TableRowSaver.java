package hec.rss.client;

    /**
     * Saves the selected operation set of a table row, for either a
     * Reservoir or a diversion.
     */
    interface TableRowSaver {

        /**
         * index is the element's getIndex, and index1 is the selected OpSet's getIndex.
         */
        void saveTableData(int index, int index1);
    }
