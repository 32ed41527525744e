/*
 * Lists the kinds of global variable, each with a display label returned by toString.
 */
package hec.rss.model.globalvariable;

import hec.externalplugin.ExternalDataPluginManager;

    public enum GlobalVariableType  {

        TIME_SERIES("Time Series"),
        SCALAR("Scalar"),
        STRING("String"),
        TABLE("Table"),
        EXTERNAL("Plugin");

        private final String _name;

        private GlobalVariableType(String name){
            _name = name;
        }

        public final String toString(){ return _name;}

        /**
         * Offers all five types only when at least one external data plugin is available;
         * otherwise EXTERNAL is left out.
         */
        public static GlobalVariableType[] getAvailableTypes() {
            GlobalVariableType[] types = values();

            if (ExternalDataPluginManager.getAvailablePluginNames().isEmpty()) {
                types = new GlobalVariableType[] {TIME_SERIES, SCALAR, STRING, TABLE};
            }

            return types;
        }
    }
