import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Extended version of the Tank graphics class.
 */
public final class TankSprite extends Tank
{
	/**
	 * The tiled layer. This tiled layer is used for the
	 * background level combined with the collision detection.
	 */
	private TiledLayer tileMap;

	/** The width of the graphics tile in pixels. */
	private int spriteWidth;

	/** The height of the graphics tile in pixels. */
	private int spriteHeight;

	/** The width of a tile cell in pixels. */
	private int cellWidth;

	/** The height of a tile cell in pixels. */
	private int cellHeight;

	/**
	 * The number of tiles checked beyond the centre tile toward the heading.
	 */
	private int step = 1;

	/** Creates a new tank sprite with the specified data. */
	public TankSprite(Image image, int w, int h)
	{
		super(image, w, h);

		// Cache the sprite size.
		spriteWidth = getWidth();
		spriteHeight = getHeight();
	}

	//============================================================ TILED LAYER

	/**
	 * When the vehicle collides with an object, check the new location
	 * agains the tiled layer and try to adjust the angle.
	 */
	public final void onCollide()
	{
		// Calculate the vehicles current real and mapped positions.
		int tx = getX();
		int ty = getY();
		// Uses the tile under the sprite's centre. setTileMap must be called first, or cellWidth
		// is 0 and the division throws.
		int nx = toColumn(tx + spriteWidth / 2);
		int ny = toRow(ty + spriteHeight / 2);

		// Declare variables for the new upper-left tile location.
		int l, r, u, d, turn;
		l = r = u = d = turn = 0;
		
		// Frame 0 checks the row above, 4 the column to the right, 8 the row below and 12 the
		// column to the left, with diagonals between them. So the 16 frames step clockwise and the
		// box extends ahead of the tank.
		switch (frameIndex)
		{
			case 0:
			{
				u = ny - step;
				d = ny;
				l = nx - step;
				r = nx + step;
				break;
			}
			case 1:
			case 2:
			case 3:
			{
				l = nx;
				r = nx + step;
				u = ny - step;
				d = ny;
				break;
			}
			case 4:
			{
				l = nx;
				r = nx + step;
				u = ny - step;
				d = ny + step;
				break;
			}
			case 5:
			case 6:
			case 7:
			{
				l = nx;
				r = nx + step;
				u = ny;
				d = ny + step;
				break;
			}
			case 8:
			{
				l = nx - step;
				r = nx + step;
				u = ny;
				d = ny + step;
				break;
			}
			case 9:
			case 10:
			case 11:
			{
				l = nx - step;
				r = nx;
				u = ny;
				d = ny + step;
				break;
			}
			case 12:
			{
				l = nx - step;
				r = nx;
				u = ny - step;
				d = ny + step;
				break;
			}
			case 13:
			case 14:
			case 15:
			{
				l = nx - step;
				r = nx;
				u = ny - step;
				d = ny;
				break;
			}
		}
		
		// Verify that the location is within the tile map area.
		if (l < 0) l = 0;
		// Clamped so that getCell stays inside the map near its edges.
		if (r >= tileMap.getColumns()) r = tileMap.getColumns() - 1;
		if (u < 0) u = 0;
		if (d >= tileMap.getRows()) d = tileMap.getRows() - 1;

		// Check every tile ahead of the tank and sum the turn direction.
		for(int i = l; i <= r; ++i)
		{
			for(int j = u; j <= d; ++j)
			{
				int tile = tileMap.getCell(i, j);
				// Tiles 49 to 56 each add a +1 or -1 vote depending on the heading, and other
				// tiles add nothing. Some headings fall in neither range, such as frame 0 on tile
				// 49, and add no vote.
				if (tile == 49)
				{
					if ((frameIndex > 0) && (frameIndex <= 8))
					{
						// Wall bounce, Pointing East
						turn--;	
					}
						
					if (frameIndex > 8)
					{
						// Wall bounce, Pointing West
						turn++;
					}
				}
				if (tile == 50)
				{
					if (frameIndex < 8)
					{
						turn++;
					}
					
					if (frameIndex > 8)
					{
						turn--;
					}
				}
				if (tile == 51)
				{
					if ((frameIndex > 12) || (frameIndex < 4))
					{
						turn--;
					}
						
					if ((frameIndex < 12) && (frameIndex >= 4))
					{
						turn++;
					}
				}
				if (tile == 52)
				{
					if ((frameIndex < 4) || (frameIndex > 12))
					{
						// Wall bounce, Pointing North
						turn++;
					}
						
					if ((frameIndex > 4) && (frameIndex <= 12))
					{
						// Wall bounce, Pointing South
						turn--;
					}
				}
				if (tile == 53)
				{
					if ((frameIndex < 2) || (frameIndex > 10))
					{
						turn++;
					}
					
					if ((frameIndex > 2) && (frameIndex <= 10))
					{
						turn--;
					}
				}
				if (tile == 54)
				{
					if ((frameIndex < 6) || (frameIndex > 14))
					{
						turn++;
					}

					if ((frameIndex > 6) && (frameIndex <= 14))
					{
						turn--;
					}
				}
				if (tile == 55)
				{
					if ((frameIndex < 10) && (frameIndex > 2))
					{
						turn++;
					}

					if ((frameIndex > 10) || (frameIndex <= 2))
					{
						turn--;
					}
				}
				if (tile == 56)
				{
					if ((frameIndex < 14) && (frameIndex > 6))
					{
						turn++;
					}
					
					if ((frameIndex > 14) || (frameIndex <= 6))
					{
						turn--;
					}
				}
			}
		}
		
		// Only the sign of the sum matters, so the tank turns one frame per call however many
		// tiles voted. A tie leaves the heading unchanged.
		if (turn > 0) advanceFrame(1);
		if (turn < 0) advanceFrame(-1);

		// Runs after the turn, so it sees the new frame.
		super.updatePhysics();
	}

	/** Converts the x value to a tile map column. */
	public final int toColumn(int x)
	{
		// Integer division, so x 40 with 16-pixel cells gives column 2.
		return x / cellWidth;
	}

	/** Converts the y value to a tile map row. */
	public final int toRow(int y)
	{
		return y / cellHeight;
	}

	/** Sets the tiled layer. */
	public final void setTileMap(TiledLayer layer)
	{
		// Mark the tile map.
		tileMap = layer;

		// Cache the cell width and height.
		cellWidth = tileMap.getCellWidth();
		cellHeight = tileMap.getCellHeight();
	}
}
