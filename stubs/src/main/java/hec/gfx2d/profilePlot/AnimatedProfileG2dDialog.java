// Stand-in for the maker's plot library: a plot of profiles with a time slider stepping all of them through time.
package hec.gfx2d.profilePlot;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dObject;
import hec.heclib.util.HecTime;

public class AnimatedProfileG2dDialog extends G2dDialog {
    private final List<ProfileDataG2dObject> _profiles = new Vector<>();
    private final JSlider _slider = new JSlider();
    private final JLabel _timeLabel = new JLabel();
    private boolean _showTime;
    private String _baseTitle;

    /**
     * @param dataObjects the profiles (ProfileDataG2dObjects) to plot
     * @param colorObjects profiles drawn as color groups (plotted like the others here)
     * @param showTime whether the plot title also shows the time of the step
     */
    public AnimatedProfileG2dDialog(Frame parent, String title, boolean modal, Vector dataObjects, Vector colorObjects,
            boolean showTime, boolean showColorGroup) {
        super(parent, title, modal);
        Vector<G2dObject> all = new Vector<>();
        int steps = 0;
        for (Vector v : new Vector[] {dataObjects, colorObjects}) {
            if (v == null) {
                continue;
            }
            for (Object o : v) {
                if (o instanceof ProfileDataG2dObject) {
                    ProfileDataG2dObject p = (ProfileDataG2dObject) o;
                    p.setTimeStep(0);
                    _profiles.add(p);
                    steps = Math.max(steps, p.getRecordCount());
                }
                if (o instanceof G2dObject) {
                    all.add((G2dObject) o);
                }
            }
        }
        getPlotpanel().buildComponents(all, null, true, true);
        _slider.setMinimum(0);
        _slider.setMaximum(Math.max(0, steps - 1));
        _slider.setValue(0);
        _slider.addChangeListener(e -> showStep(_slider.getValue()));
        JPanel south = new JPanel(new BorderLayout(5, 0));
        south.add(_slider, BorderLayout.CENTER);
        _showTime = showTime;
        _baseTitle = title == null ? "" : title;
        south.add(_timeLabel, BorderLayout.EAST);
        getContentPane().add(south, BorderLayout.SOUTH);
        showStep(0);
    }

    private void showStep(int step) {
        for (ProfileDataG2dObject p : _profiles) {
            if (step < p.getRecordCount()) {
                p.setTimeStep(step);
            }
        }
        if (!_profiles.isEmpty() && _profiles.get(0).getRecords() != null && step < _profiles.get(0).getRecordCount()) {
            HecTime t = _profiles.get(0).getRecords().getTime(step);
            String time = t == null ? "" : t.dateAndTime();
            _timeLabel.setText(time);
            if (_showTime) {
                setTitle(_baseTitle + " " + time);
            }
        }
        getPlotpanel().repaint();
    }
}
