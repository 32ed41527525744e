/*
 * Deferred task that fillForm queues when the table holds a single row; it selects that row and
 * then enables the form.
 */
package hec.rss.client;

class AlternativeEditor$1 implements Runnable {
   private AlternativeEditor editor;

   AlternativeEditor$1(AlternativeEditor editor) {
      this.editor = editor;
   }

   public void run() {
      ((AbstractAlternativeEditor)this.editor).alternativeTable.updateSelection(0, 0, false, false);
      this.editor.setFormEnabled(true);
   }
}
