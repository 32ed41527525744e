package hec.rss.wq.client.results;

import java.util.function.Function;

/**
 * Maps a slider position linearly onto a temperature: the slider's minimum to the lowest
 * temperature and its maximum to the highest.
 */
class SliderScaleToTempFunction implements Function<Double, Double> {

    private final double _sliderMin;
    private final double _sliderMax;
    private final double _minTemp;
    private final double _maxTemp;

    SliderScaleToTempFunction(int sliderMin, int sliderMax, double minTemp, double maxTemp) {
        _sliderMin = sliderMin;
        _sliderMax = sliderMax;
        _minTemp = minTemp;
        _maxTemp = maxTemp;
    }

    @Override
    public Double apply(Double position) {
        if (_sliderMax == _sliderMin) {
            return _minTemp;
        }
        return _minTemp + (position - _sliderMin) / (_sliderMax - _sliderMin) * (_maxTemp - _minTemp);
    }
}
