/*
 * Holds one ensemble thread's progress output: a styled message document, a plain status document
 * and an optional log writer. The owning dialog swaps the documents into its text area and status
 * field when the thread is selected. openLogFile derives this thread's log path from the dialog's
 * _logFilePath and opens that file through the remote file manager.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.io.RmiProgessLogFileWriter;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;

import java.rmi.RemoteException;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

class ProgressInfo {

    Document messageDocument;
    Document statusDocument;

    /**
     * Text log file writer.
     */
    RmiProgessLogFileWriter logWriter;
    private int threadNumber;
    private EnsembleRmiProgressDialog dialog;

    /**
     * Both documents start empty and fill only when the dialog routes this thread's messages into
     * them.
     */
    public ProgressInfo(EnsembleRmiProgressDialog dialog, int threadNumber) {
        this.dialog = dialog;
        messageDocument = new DefaultStyledDocument();
        statusDocument = new PlainDocument();
        this.threadNumber = threadNumber;
    }

    /**
     * Returns at once if a writer already exists, so repeated calls from setLogFile and write2log
     * open just one file.
     */
    public void openLogFile() {
        // open a log file for this thread, named after the dialog's log file
        if (logWriter != null)
            return;
        // The thread number goes in before the extension: "run.log" for thread 3 becomes
        // "run3.log". If the path has no dot, no file is opened and logWriter stays null.
        int dotIndex = dialog._logFilePath.lastIndexOf('.');
        if (dotIndex >= 0) {
            String logPath = dialog._logFilePath.substring(0, dotIndex) + String.valueOf(threadNumber) + dialog._logFilePath.substring(dotIndex);
            RmiFileManager rmiFileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
            System.out.println("setLogFile:opening log file " + logPath + " for thread " + threadNumber);
            Identifier fileId = new Identifier(logPath);

            try {
                // Opens an existing file first and creates it only if that returns null. If both
                // return null, a warning is shown and no writer is set.
                Identifier logId = rmiFileManager.openFile(UserId.getUserId(), fileId);
                if (logId == null) {
                    logId = rmiFileManager.newFile(UserId.getUserId(), fileId);
                }
                if (logId == null) {
                    dialog.printWarningMessage("Failed to get log file");
                    return;
                }
                HecFile logFile = logId.getFile();

                logWriter = new RmiProgessLogFileWriter(logFile, dialog._backgroundColorString);
            } catch (RemoteException ex) {
                // A remote failure is only printed. logWriter stays null, so write2log tries to
                // open the file again on the next message for this thread.
                System.out.println("ProgressInfo.<init>failed to open log file:" + logPath + " Error:" + ex);
            }
        }
    }
}
