package hec.clientapp.client;

import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.model.TrialRun;
import hec.io.Identifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * Makes a trial of a simulation run (or of one of its trials): a copy of the run that can be
 * changed and computed beside it. A run has at most MAX_TRIALS trials; their keys are the run's
 * key followed by a letter.
 */
public class CreateTrialRunDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;
	public static final int MAX_TRIALS = 26;

	private SimulationPeriod _simulation;
	private SimulationRun _run;
	private SimulationTrialRun _baseTrial;
	private TrialRun _newTrial;
	private boolean _canceled = true;
	private final JLabel _parentLabel = new JLabel();
	private final JTextField _nameField = new JTextField();
	private final JTextArea _descriptionArea = new JTextArea(3, 20);

	public CreateTrialRunDialog(Frame parent, boolean modal)
	{
		super(parent, "Create Trial", modal);
		JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			if (saveForm())
			{
				_canceled = false;
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_parentLabel, BorderLayout.NORTH);
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.add(new JLabel("Name:"));
		form.add(_nameField);
		form.add(new JLabel("Description:"));
		form.add(_descriptionArea);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 250);
		setLocationRelativeTo(parent);
	}

	public void setSimulation(SimulationPeriod simulation)
	{
		_simulation = simulation;
	}

	/** The run the trial is made of. */
	public void setSimulationRun(SimulationRun run)
	{
		_run = run;
	}

	/** Makes the trial of a trial: a trial of the same run, copying this one. */
	public void setBaseTrial(SimulationTrialRun trial)
	{
		_baseTrial = trial;
		_run = trial == null ? _run : trial.getRunParent();
	}

	/** The run the new trial belongs to. */
	public SimulationRun getRun()
	{
		return _run;
	}

	public void fillForm()
	{
		_canceled = true;
		_newTrial = null;
		_parentLabel.setText(_run == null ? "" : " Trial of " + (_baseTrial != null ? _baseTrial.getUserName() : _run.getUserName()));
		String name = getNewTrialName(false);
		_nameField.setText(name == null ? "" : name);
		_descriptionArea.setText("");
	}

	/** The trial's key: the run's key and the first letter no trial of the run has. */
	private String getNewTrialKey()
	{
		Vector<String> keys = new Vector<>();
		for (Object o : _run.getTrials())
		{
			keys.add(((SimulationTrialRun) o).getTrialKey());
		}
		for (int i = 0; i < MAX_TRIALS; i++)
		{
			String key = _run.getKey() + (char) ('A' + i);
			if (!keys.contains(key))
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * The name of the new trial: the one typed (typed true), else one made from the run's name;
	 * null when the run has all the trials it may have.
	 */
	public String getNewTrialName(boolean typed)
	{
		if (_run == null || getNewTrialKey() == null)
		{
			return null;
		}
		if (typed)
		{
			return _nameField.getText().trim();
		}
		return _run.getUserName() + " Trial " + (_run.getTrials().size() + 1);
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	public TrialRun getNewTrialRun()
	{
		return _newTrial;
	}

	/** Makes and saves the trial; false (the dialog stays) when it can't be made. */
	protected boolean saveForm()
	{
		String name = getNewTrialName(true);
		String key = getNewTrialKey();
		if (name == null || name.isEmpty() || key == null || _simulation == null)
		{
			JOptionPane.showMessageDialog(this, "Give the trial a name.", "Create Trial", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		ManagerProxyList list = _run.getProxyList();
		SimulationTrialRun trial = (SimulationTrialRun) list.newManager(_run.getTrialRunClassName());
		if (trial == null)
		{
			return false;
		}
		SimulationRun source = _baseTrial != null ? _baseTrial : _run;
		trial.setRunParent(_run);
		trial.setName(key);
		trial.setUserName(name);
		trial.setDescription(_descriptionArea.getText());
		trial.setTrialKey(key);
		trial.setTrialPosition(_run.getTrials().size());
		trial.setAltList(new Vector(source.getAltList()));
		Identifier id = new Identifier(_simulation.getSimulationPath() + "/" + list.getModel() + "/"
				+ RMAIO.userNameToFileName(key) + trial.getFileExtension());
		id.setName(key);
		id.setDescription(trial.getDescription());
		if (!_simulation.saveManagerAs(list.getModel(), trial, id))
		{
			JOptionPane.showMessageDialog(this, "The trial could not be saved.", "Create Trial", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		_run.getTrials().add(trial);
		_newTrial = trial;
		return true;
	}
}
