package hec.rss.model;

import java.io.Serializable;

/**
 * Empty serializable class with only a no-argument constructor.
 */
public class Rsslib implements Serializable {
    public Rsslib() {
    }
}
