import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This class represents the instructions form for the game. It
 * displays the instructions as a string item.
 */
public final class InstructionsForm extends Form implements
		CommandListener
{
	/** Reference to the current game. */
	private final TankRacerMIDlet game;

	/** Mark the back command. */
	private final Command backCommand;

	/** Creates the instructions form. */
	public InstructionsForm(TankRacerMIDlet game)
	{
		// Set the form title.
		super("Instructions");

		// Mark the game.
		this.game = game;

		// Display the instructions.
		StringItem instructions = new StringItem(
				null,
				"Race your tank around the track and try and\n" +
				"beat the best time. Use key 4 to move left,\n" + 
				"key 6 to move right, key 8 to brake and reverse,\n" + 
				"key 7/9 to do a handbrake turn."
		);

		// Append the instruction.
		this.append(instructions);

		// Display Back button as a menu item.
		this.backCommand = new Command("Back", Command.BACK, 1);

		// Add back command to the current form.
		this.addCommand(backCommand);

		// Set a command listener.
		this.setCommandListener(this);
	}

	/** Called when the user presses a command such as Back. */
	public final void commandAction(Command command, Displayable displayable)
	{
			// Return to where we came from.
			game.backFromInstructions();
	}
}
