import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**  CREDITS FORM CLASS
 *
 *   This Credits form is accessed from the main menu.
 */
public final class CreditsForm extends Form implements CommandListener
{
	/** Reference to the current game. */
	private final TankRacerMIDlet game;

	/** Mark the back command. */
	private final Command backCommand;

	/** Creates the credits form. */
	public CreditsForm(TankRacerMIDlet game)
	{
		// Set the form title.
		super("Credits");

		// Mark the game.
		this.game = game;

		// Display the credits.
		StringItem credits = new StringItem(
				null,
				"Game Design\n" +
				"----------------\n" +
				"Jordan Pike\n\n" +
				"Programming\n" + 
				"----------------\n" +
				"Jordan Pike\n" + 
				"Sam Keller\n\n" +
				"Graphics\n" + 
				"----------------\n" +
				"Robin Vale\n" +
				"Jordan Pike"
		);

		// Append the credits.
		this.append(credits);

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
		// Return to the game menu.
		game.backFromCredits();
	}
}
