package hec.rss.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Handles the drag and drop of Dependency descriptions from outside the Table panel
 *
 */
public class DependencyTablePanelDropListener implements DropTargetListener {
	public static final Logger logger = Logger.getLogger(DependencyTablePanelDropListener.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// get the transferable source data flavor.
		DataFlavor dataFlavor = DataFlavor.stringFlavor;
		// Test if the flavor is supported.
		if (dtde.isDataFlavorSupported(dataFlavor)) {
			// Accept the drag as a copy or move.
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			// Check for a good DataFlavor
			if (hasStringFlavor(dtde)) {

				// The drop must be accepted before the transferable is read; only after that are
				// the text lookups and dropComplete below valid.
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				String theString;
				if ((theString = getDroppedText(dtde.getTransferable())) != null && !theString.isEmpty()) {

					boolean acceptable = isAcceptable(theString);
					// Success reported to the drag source is whatever isAcceptable decides; null
					// or empty text is reported as a failed drop instead.
					dtde.dropComplete(acceptable);
				} else {
					dtde.dropComplete(false);
				}
			} else {
				dtde.rejectDrop();
			}
		} catch (IOException | UnsupportedFlavorException ex) {
			// Read failures end the drop as failed so no exception leaves the listener.
			dtde.dropComplete(false);

		}
	}

	/**
	 * Subclasses override this to veto dropped text; this version accepts every non-empty string.
	 */
	public boolean isAcceptable(String statement) {
		return true;
	}

	/**
	 * Check for a DataFlavor that can work with a String
	 *
	 * @param dtde
	 * @return TRUE when the drop flavor is supported
	 */
	protected boolean hasStringFlavor(DropTargetDropEvent dtde) {
		var result = false;

		// Try straight out String first, then look for a flavor by its name.
		if (dtde != null && (result = dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) == false) {
			var currentFlavors = dtde.getCurrentDataFlavors();
			// "Unicode String" is searched before "Plain Text", the same order getDroppedText
			// reads them in.
			DataFlavor unicodeString = findFlavorByName(currentFlavors, "Unicode String");
			result = unicodeString != null;
			if (!result) {
				DataFlavor plainText = findFlavorByName(currentFlavors, "Plain Text");
				result = plainText != null;
			}
		}
		return result;
	}

	/**
	 * Get the text out of the transferable
	 *
	 * @param transferable
	 * @return The String, or null when no text could be read.
	 * @throws IOException
	 * @throws UnsupportedFlavorException
	 */
	private static String getDroppedText(Transferable transferable) throws IOException, UnsupportedFlavorException {
		String retVal = null;
		boolean isString = transferable.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (isString) {
			retVal = (String) transferable.getTransferData(DataFlavor.stringFlavor);
		}

		// Fallback order is string flavor, then a flavor named "Unicode String", then "Plain
		// Text". Failures on the Unicode lookup are only logged so Plain Text is still tried;
		// failures on Plain Text propagate to drop().
		if (retVal == null) {
			Object obj = null;
			try {
				obj = getTransferDataByName(transferable, "Unicode String");
			} catch (IOException e) {
				logger.log(Level.WARNING, "Unexpected IOException", e);
			} catch (UnsupportedFlavorException e) {
				logger.log(Level.WARNING, "Unexpected UnsupportedFlavorException", e);
			}
			if (obj == null) {

				obj = getTransferDataByName(transferable, "Plain Text");
			}

			// Any other data type, such as a stream, leaves the result null, which drop() rejects.
			if (obj instanceof String) {
				retVal = (String) obj;
			} else if (obj instanceof StringReader) {
				BufferedReader reader = new BufferedReader((StringReader) obj);
				// Lines are joined with no separator, so "a\nb" becomes "ab".
				retVal = reader.lines().collect(Collectors.joining());
			}
		}

		return retVal;
	}

	/**
	 * Find a transferable by the handler name.
	 *
	 * @param transferable the transferable being dragged and dropped
	 * @param handlerName  the name of the handler to be returned
	 * @return the Object from the transferable
	 * @throws UnsupportedFlavorException
	 * @throws IOException
	 */
	private static Object getTransferDataByName(Transferable transferable, String handlerName)
			throws UnsupportedFlavorException, IOException {
		Object retVal = null;
		if (transferable != null) {
			var flavors = transferable.getTransferDataFlavors();
			var destinationFlavor = findFlavorByName(flavors, handlerName);
			if (destinationFlavor != null) {
				retVal = transferable.getTransferData(destinationFlavor);
			}
		}
		return retVal;
	}

	/**
	 * Find a DataFlavor in an array that contains the given String
	 *
	 * @param flavors    the array to be searched
	 * @param startsWith the String to search
	 * @return The first DataFlavor whose presentable name contains the String, or null
	 */
	private static DataFlavor findFlavorByName(DataFlavor[] flavors, String startsWith) {
		DataFlavor retVal = null;
		if (flavors != null && startsWith != null) {
			// Matches the text anywhere in the presentable name, not only at its start; the first
			// match in array order wins.
			retVal = Arrays.stream(flavors).filter(flavor -> flavor.getHumanPresentableName().contains(startsWith))
					.findFirst().orElse(null);
		}
		return retVal;
	}
}
