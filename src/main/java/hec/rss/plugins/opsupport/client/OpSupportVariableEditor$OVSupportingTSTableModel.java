package hec.rss.plugins.opsupport.client;
