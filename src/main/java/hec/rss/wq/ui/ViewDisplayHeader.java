package hec.rss.wq.ui;

import java.util.List;

import javax.swing.JComponent;

// Header Interface Definition

public interface ViewDisplayHeader<C extends JComponent> {

	C getComponent();

	// Specifies which panels this header is visible on:
	List<VisibleRule> getVisibleRules();

	/**
	 * A header is shown only while every one of its rules accepts the selected source.
	 */
	interface VisibleRule<T extends DataSource> {
		boolean isVisible(T source);
	}

}
