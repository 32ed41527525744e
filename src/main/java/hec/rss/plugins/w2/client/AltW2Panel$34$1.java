/*
 * Runnable that, when run, calls saveToBaseAction on the panel held by the given AltW2Panel$34
 * listener.
 */
package hec.rss.plugins.w2.client;

class AltW2Panel$34$1 implements Runnable {
    private AltW2Panel$34 listener;

    AltW2Panel$34$1(AltW2Panel$34 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.this$0.saveToBaseAction();
    }
}
