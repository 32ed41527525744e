/*
 * Button that shows the chosen time zone text and stores its GMT hour offset; a null text or an
 * offset of -1 resets it to the "Time Zones..." prompt and offset -1.
 */
package hec.rss.client;

import javax.swing.JButton;

class TimeZoneButton extends JButton
{
   private int _timeZoneOffset = -1;

   final NewWatershedDlg dialog;

   TimeZoneButton(NewWatershedDlg dlg)
   {
      super("Time Zones...");
      this.dialog = dlg;
   }

   void setTimeZone(String timeZone, int timeZoneOffset)
   {
      this.setText(timeZone);
      this._timeZoneOffset = timeZoneOffset;
      if(timeZone == null || timeZoneOffset == -1)
      {
         this.setText("Time Zones...");
         this._timeZoneOffset = -1;
      }
   }

   int getTimeZoneOffset()
   {
      return this._timeZoneOffset;
   }

}
