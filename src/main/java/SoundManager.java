import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** AUDIO MANAGER */

/**
 * The SoundManager class is a singleton class that provides a series
 * of methods for controlling and playing audio in an application.
 */
public final class SoundManager
{
	/** Provides an instance of this singleton class. */
	private static SoundManager instance;

	/** The current music player. */
	private Player player;
	
	/**
	 * Holds the control from the latest play. It is null when the player offers no VolumeControl.
	 */
	private VolumeControl volume;

	/** Creates an instance of this singleton class. */
	private SoundManager()
	{
		// This singleton class is not creatable.
	}

	/** Returns an instance of this singleton class. */
	public final static SoundManager getInstance()
	{
		// Created lazily on first request, without synchronization.
		if (instance == null)
		{
			// Create the instance of this class.
			instance = new SoundManager();
		}
		return instance;
	}

	public final void playBeep()
	{
		try 
		{
			// Plays MIDI note 60 for 250 ms at volume 50.
			Manager.playTone(60, 250, 50);
		}
		catch (Exception e)
		{
			// Print an exception.
			System.out.println(e);
		}
		
	}
	
	/** Plays a MIDI file using the specified identifier. */
	public final void play(String identifier)
	{
		// Any existing player is released first, so only one tune plays at a time. Every failure
		// is only printed and leaves the game silent.
		try
		{
			// Stop any player that is currently in use.
			stop();

			// Create the new player.
			player = createPlayer("/res/" + identifier + ".mid", "audio/midi");

			// Realize the player instance.
			player.realize();

			// Retrieve control of the volume.
			volume = (VolumeControl)player.getControl("VolumeControl");

			// Make sure the volume is enabled.
			if (volume != null) volume.setLevel(40);

			// Start the player.
			restart(player);
		}
		catch (Exception e)
		{
			// Print an exception.
			System.out.println(e);
		}
	}

	/**
	 * Stops and deallocates the player, if one is currently in use.
	 */
	public final void stop()
	{
		// Walks down the player states. It stops a started player, then deallocates a prefetched
		// one, then closes it once it is realized or unrealized. Each check sees the state the
		// previous step left.
		try
		{
			// Deallocate the current player, if applicable.
			if (player != null)
			{
				// Stop the player, if applicable.
				if (player.getState() == Player.STARTED) player.stop();

				// Retrieve the current player state.
				if (player.getState() == Player.PREFETCHED) player.deallocate();
				if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) player.close();
			}
			// Cleared even on error so that the next play builds a new player.
			player = null;
		}
		catch (MediaException e)
		{
			// Do nothing.
		    player = null;
		}
	}
	
	/**
	 * Restarts the player from the top.
	 */
	private final void restart(Player player)
	{
		if (player != null)
		{
			// Rewinding to zero before start replays the tune from the beginning.
			try
			{
				// Stop the player first, then resume.
				player.stop();	 player.setMediaTime(0);	player.start();
			}
			catch (MediaException e)
			{
				// Print the exception.
				System.out.println(e);
			}
		}
	}

	/** Creates a player from the given file using the specified content type. */
	private final Player createPlayer(String name, String type)
	{
		// The player to create from the specified file name.
		Player p = null;

		// Returns null if the resource cannot be opened or the player cannot be built. Otherwise
		// the player comes back prefetched.
		try
		{	
			// Create the input stream for the applicable file call name.
			InputStream is = this.getClass().getResourceAsStream(name);

			// Create the player instance from the input stream.
			p = Manager.createPlayer(is, type);

			// Prefetch the player.
			p.prefetch();
		}
		catch (IOException e)
		{
			// Print an exception.
			System.out.println(e);
		}
		catch (MediaException e)
		{
			// Print an exception.
			System.out.println(e);
		}
		return p;
	}
}
