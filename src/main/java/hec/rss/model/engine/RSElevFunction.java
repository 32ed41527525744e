package hec.rss.model.engine;

import hec.rss.model.Storage;

/**
 * Conversion from storage to elevation 
 */
public class RSElevFunction extends AbstractRSFunction {
  private Storage storage;

  public RSElevFunction(RSEngineGraph engine, String id, int ruleIndex, 
                        Storage storage) {
    super (engine, id, ruleIndex);
    this.storage = storage;
  }

  @Override
  public boolean computeStep(int timeStep) {

    // Get input, set output.
    RSTSRef inputTSRef = inputTSRefs.get(0);
    if (inputTSRef == null || inputTSRef.getTS() == null) {
      return false;
    }
    double storageVal = inputTSRef.getTS().getValue(timeStep);
    // Exact equality: only this exact sentinel value stops the conversion.
    if (storageVal == -3.4028234663852886E38) {
      // No storage value, we can't perform calculation.
      return false;
    }
    RSTSRef outputTSRef = outputTSRefs.get(0);
    if (outputTSRef == null || outputTSRef.getTS() == null) {
      return false;
    }

    // Compute elevation.
    double prevValue = outputTSRef.getTS().getValue(timeStep);
    double convertedVal = storage.storageToElevation(storageVal);

    // Above control order 5 the elevation is a weighted mix of the converted
    // and the previous value (currently weighted fully to the converted value).

    int controlOrder;

    // controlOrder is assigned inside the condition. Its value is used only for this comparison.
    if ((controlOrder = outputTSRef.getTS().getUpdateCount(timeStep)) > 5) {
      double wt = 1., wt1 = 0;
      convertedVal =        convertedVal * wt + prevValue * wt1;
    }

    // This overwrites the value read into prevValue, so that read must stay before this call.
    outputTSRef.getTS().setValue(convertedVal, timeStep, this);
    return true;
  }
}
