package hec.rss.client.datum;
