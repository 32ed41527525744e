package hec.rss.client;

import hec.rss.model.OpSet;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;

    /*
     * Class to keep track of mismatched selections from
     * reservoir and table. 
     * Set the members for the mis-matched 
     * reservoir system balance and comparison object.
     */
    class MisMatchedOpSet {

        /**
         * Fields are set in constructor order. The warning table prints the system set, reservoir,
         * specified set and selected set. Neither OpSet is null in the shown use.
         */
        final ResSystemOpSet resSystemOpSet; // the selected system operation set
        public OpSet systemOpSet; // the operation set specified by the selected system operation set
        final OpSet selectedOpSet; // the selected operation set for the reservoir
        public ReservoirElement reservoir;

        /**
         *
         * @param resSystemOpSet
         * @param r
         * @param systemOp
         * @param resOp
         */
        public MisMatchedOpSet(ResSystemOpSet resSystemOpSet, ReservoirElement r, OpSet systemOp, OpSet resOp) {
            this.resSystemOpSet = resSystemOpSet;
            this.reservoir = r;
            this.systemOpSet = systemOp;
            this.selectedOpSet = resOp;
        }
    }
