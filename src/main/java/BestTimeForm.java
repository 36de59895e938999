/*
 * Shows a screen with the best race time, read once from a new ScoreStore while the form is built,
 * so a time saved later only appears on a newly built form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The best time form.
 * 
 */
public final class BestTimeForm extends Form implements CommandListener {
	private final TankRacerMIDlet mainMidlet;
	private final Command backCommand;
	private final ScoreStore scores = new ScoreStore();

	/**
	 * The best time form's constructor.
	 * 
	 * @param mainMidlet
	 *            the midlet
	 */
	public BestTimeForm(final TankRacerMIDlet mainMidlet) {
		super("Best Time");
		this.mainMidlet = mainMidlet;
		append(new StringItem(null, "\n" +
				"Best Race time:\n" + "-------------------\n\n" +
				scores.loadSavedTime() + " secs"));
		backCommand = new Command("Back", Command.BACK, 1);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	/**
	 * Method commandAction
	 * 
	 * @param command
	 *            Command
	 * @param displayable
	 *            Displayable
	 */
	public final void commandAction(final Command command,
			final Displayable displayable) {
		// Every command returns to the midlet, because Back is the only command this form adds;
		// the displayable argument is not consulted.
		mainMidlet.backFromBestTime();
	}
}
