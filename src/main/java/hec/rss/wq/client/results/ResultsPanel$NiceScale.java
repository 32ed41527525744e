/*
 * Keeps the input range and tick count and recomputes the rounded bounds and spacing whenever
 * either changes, through the constructor, setRange or setMaxTicks; the getters only return those
 * cached results.
 */
package hec.rss.wq.client.results;

/**
 * Picks round axis bounds. niceNumber rounds a span up to 1, 2, 3, 5 or 10 times a power of ten.
 * Example for 12 to 49 with 4 ticks: span 37 becomes 50, spacing 16.67, bounds 0 to 50.
 */
class ResultsPanel$NiceScale {
   private double minValue;
   private double maxValue;
   private double maxTicks;
   double spacing;
   private double range;
   double niceMin;
   double niceMax;

   public ResultsPanel$NiceScale(ResultsPanel resultsPanel, double minValue, double maxValue, double maxTicks) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.maxTicks = maxTicks;
      this.calculateNiceRange();
   }

   private void calculateNiceRange() {
      // Equal bounds use |max| as the span, or 1 when both are zero: min = max = 7 gives span 7,
      // rounded to 10, and with 4 ticks niceMax = 3.33 × ceil(2.1) = 10 and niceMin = 0.
      this.range = niceNumber(this.maxValue == this.minValue ? (this.maxValue != 0.0D ? Math.abs(this.maxValue) : 1.0D) : this.maxValue - this.minValue, false);
      // maxTicks must exceed 1; at 1 this divides by zero.
      this.spacing = this.range / (this.maxTicks - 1.0D);

      if (this.maxValue == this.minValue) {
         this.niceMax = this.spacing * Math.ceil(this.maxValue / this.spacing);
         this.niceMin = this.niceMax - this.range;
      } else {
         this.niceMax = this.spacing * Math.ceil(this.maxValue / this.spacing);
         this.niceMin = this.spacing * Math.floor(this.minValue / this.spacing);
      }

      // Spacing is recomputed from the rounded bounds.
      this.spacing = (this.niceMax - this.niceMin) / (this.maxTicks - 1.0D);
   }

   private static double niceNumber(double range, boolean round) {
      // The span must be positive for log10 to give a usable exponent. Example: 0.042 gives
      // exponent -2 and fraction 4.2, which rounds to 0.05.
      double exponent = Math.floor(Math.log10(range));
      double fraction = range / Math.pow(10.0D, exponent);
      double niceFraction;
      if (fraction <= 1.0D) {
         niceFraction = 1.0D;
      } else if (fraction <= 2.0D) {
         niceFraction = 2.0D;
      } else if (fraction <= 3.0D) {
         niceFraction = 3.0D;
      } else if (fraction <= 5.0D) {
         niceFraction = 5.0D;
      } else {
         niceFraction = 10.0D;
      }

      return niceFraction * Math.pow(10.0D, exponent);
   }

   public void setRange(double minValue, double maxValue) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.calculateNiceRange();
   }

   public void setMaxTicks(double maxTicks) {
      this.maxTicks = maxTicks;
      this.calculateNiceRange();
   }

   public double getSpacing() {
      return this.spacing;
   }

   public double getNiceMin() {
      return this.niceMin;
   }

   public double getNiceMax() {
      return this.niceMax;
   }
}
