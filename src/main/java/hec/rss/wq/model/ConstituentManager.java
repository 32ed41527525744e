/*
 * Contract for managers that reference a constituent set by id and resolve it.
 */
package hec.rss.wq.model;

public interface ConstituentManager {

    public void setConstituentSetId(int id);

    public int getConstituentSetId();

    public ConstituentSetManager getConstituentSet();

}
