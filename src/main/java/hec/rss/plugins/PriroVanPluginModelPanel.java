package hec.rss.plugins;

import hec.model.AltItem;
import hec.rss.model.RssAlt;

import java.util.Vector;

/**
 * An alternative editor tab of a plug-in that keeps its own alternative beside the reservoir
 * alternative: the editor has it create, save and delete that alternative with the reservoir one,
 * and add its items to the alternative's item list.
 */
public interface PriroVanPluginModelPanel
{
    boolean createPluginAlternative(RssAlt alt);

    void deleteAltManager(RssAlt alt);

    boolean savePanel(RssAlt alt);

    /**
     * @return true if the list was changed and the alternative must be saved again
     */
    boolean updateAltItemList(Vector<AltItem> altItems);
}
