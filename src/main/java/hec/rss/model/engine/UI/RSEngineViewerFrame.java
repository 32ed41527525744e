package hec.rss.model.engine.UI;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Debug window of the event queue engine: the network of functions and time series it wrote to
 * PriroVanEngineNetwork.txt.
 */
public class RSEngineViewerFrame extends JFrame
{
	public RSEngineViewerFrame(int iteration)
	{
		super("Engine Network, iteration " + iteration);
		JTextArea text = new JTextArea();
		text.setEditable(false);
		try
		{
			text.setText(new String(Files.readAllBytes(Paths.get("PriroVanEngineNetwork.txt"))));
		}
		catch (IOException e)
		{
			text.setText("PriroVanEngineNetwork.txt: " + e.getMessage());
		}
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setSize(800, 600);
	}
}
