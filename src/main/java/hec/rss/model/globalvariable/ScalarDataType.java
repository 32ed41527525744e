package hec.rss.model.globalvariable;

    /**
     * Enumerates the kinds of scalar value a global variable can hold, each with a display label
     * from toString; GlobalVariableUtils.parseValue switches on these to convert text.
     */
    public enum ScalarDataType {
        INTEGER("Integer"),
        BOOLEAN("Boolean"),
        DOUBLE("Decimal"),

        DATE("Date"),
        TIME("Time"),
        DATEANDTIME("Date And Time"),
        DAYOFWEEK("Day-of-Week"),
        SEASONAL_DATE("Seasonal Date"),
        MONTHOFYEAR("Month-of-Year");

        private String _name;

        private ScalarDataType(String name){
            _name = name;
        }

        public final String toString(){ return _name;}
    }
