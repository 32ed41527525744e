package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.model.UserInterface;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WQTSDataProvider;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

public class RssAlt extends Manager implements AltInputReportInfc, Cloneable {

  private static final FluentLogger logger = FluentLogger.forEnclosingClass();
  private List<TsVariant> _inputTsVariants = new ArrayList<>();
  private GVDataSet _inputGVData;
  private PDCDataSet _obsWQPDCData;
  private transient RssSystem system = null;
  private transient TSDataSet inputTSData = null;
  private transient PDCDataSet pdcDataSet = null;
  private transient TSDataSet inputTSDataSet = null;

  public PDCDataSet getObsWQPDCDataSet(RunTimeWindow runTimeWindow) {
    // Each call replaces the cached set with a new one. It stays empty when there is no
    // observed-data manager or no system.
    _obsWQPDCData = new PDCDataSet();
    _obsWQPDCData.setName("WQobs for " + this.getName());
    _obsWQPDCData.setWorkspace(this.getWorkspace());
    ObsDatasetManager obsDatasetManager = getWaterQualityOptions().getObservedDataSetManager(this);
    if (obsDatasetManager != null && getSystem() != null) {
      List<PDCRecord> records = collectWQPDCRecords(obsDatasetManager, _obsWQPDCData, runTimeWindow);
      _obsWQPDCData.addAll(records);
    }
    return _obsWQPDCData;
  }

  @Override
  public UserInterface setUserInterface(UserInterface newUi) {
    UserInterface rslt = super.setUserInterface(newUi);
    if (inputTSData != null) {
      inputTSData.setUserInterface(newUi);
    }
    if (inputTSDataSet != null) {
      inputTSDataSet.setUserInterface(newUi);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(newUi);
    }
    return rslt;
  }

  @Override
  public RemoteWrapper setUserInterface(RemoteWrapper newUi) {
    RemoteWrapper rslt = super.setUserInterface(newUi);
    if (inputTSData != null) {
      inputTSData.setUserInterface(newUi);
    }
    if (inputTSDataSet != null) {
      inputTSDataSet.setUserInterface(newUi);
    }
    if (_inputGVData != null) {
      _inputGVData.setUserInterface(newUi);
    }
    if (pdcDataSet != null) {
      pdcDataSet.setUserInterface(newUi);
    }
    if (system != null) {
      system.setUserInterface(newUi);
    }
    return rslt;
  }

  public boolean deleteVariant(TsVariant tsVar) {
    if (tsVar == null) {
      return false;
    }

    TsVariant found = this.getTsVariant(tsVar.getName());
    if (found == null) {
      logger.atInfo().log("Failed to find Variant " + tsVar.getName() + " to delete.");
      return false;
    }

    // All four datasets are looked up while the variant is still in the list. They are deleted
    // only if the removal succeeds.
    GVDataSet gvDataSet = getInputGVDataSet(found);
    TSDataSet tsDataSet = getInputTSDataSet(found);
    TSDataSet wqDataSet = getInputWQTSDataSet(found);
    PDCDataSet pdcDataSet = getInputWQPDCDataSet(found);
    if (_inputTsVariants.remove(found)) {
      deleteManager(gvDataSet);
      deleteManager(tsDataSet);
      deleteManager(wqDataSet);
      deleteManager(pdcDataSet);
      this.setModified(true);
      return true;
    }
    return false;
  }

  private void deleteManager(Manager manager) {
    if (manager == null) {
      return;
    }
    Identifier id = manager.getIdentifier();
    // The proxy entry goes first. A RemoteException while deleting the file is swallowed, so the
    // file may remain on disk after the entry is gone.
    this._proxyList.deleteManager(id);
    try {
      if (this.getFileManager().fileExists(id.getPath())) {
        this.getFileManager().deleteFile(id.getPath());
      }
    } catch (RemoteException ignored) {
    }
  }

  public boolean hasbeenAccepted() {
    // With no water quality options there is nothing to release, so this counts as accepted.
    if (hasWaterQualityOptions()) {
      AltWaterQualityOptions wqOptions = getWaterQualityOptions();
      return wqOptions.deleteManagers(this);
    } else {
      return true;
    }
  }

  /**
   * Lets each water quality time series provider prepare for extraction.
   *
   * @param runTimeWindow The window to extract for.
   * @return the messages collected from the providers.
   */
  public List<String> prepareForExtract(RunTimeWindow runTimeWindow, RssAlt alt, DSSManager dssManger) {
    // Messages from every provider are collected in provider order. Nothing stops early.
    List<String> warns = new ArrayList<>();
    for (Iterator<WQTSDataProvider> itr = getWaterQualityOptions().getWQTSDataProviders(this).iterator();
         itr.hasNext(); ) {
      WQTSDataProvider prov = itr.next();
      warns.addAll(prov.prepareForExtract(runTimeWindow, alt, dssManger));
    }

    return warns;
  }

  public String getInputMetDataDSSFileName() {
    String altName = getName();
    // Only the part after the last colon is kept, and only when the colon is past index 0. For
    // example, "Study:Base" gives "<workspace>/rss/Base_MetData.dss".
    int idx = altName.lastIndexOf(":");
    if (idx > 0) {
      altName = altName.substring(idx + 1);
    }
    return Paths.get(getWorkspacePath()).resolve("rss")
            .resolve(altName + "_" + MetData.class.getSimpleName() + ".dss").toString();
  }
}
