/*
 * Loads a level from the text resource "/res/level.<id>" into public fields. The stream is split
 * on ';' into up to eleven segments with whitespace removed. Each segment is matched by its "Key="
 * prefix to set width, height, laps, the start point, four checkpoint points and the map text. The
 * map text is then turned into cells. Call load before reading any field.
 */
import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader 
{
	public int width;
	
	public int height;
	
	public int laps;
	
	public int[] cells;
	
	private int checkpointCount;
	
	public int startX;
	
	public int startY;
	
	public int cp1X;
	
	public int cp1Y;
	
	public int cp2X;
	
	public int cp2Y;
	
	public int cp3X;
	
	public int cp3Y;
	
	public int cp4X;
	
	public int cp4Y;
	
	public final void load(int levelId)
	{
		// For example, levelId 2 reads "/res/level.2".
		InputStream in = this.getClass().getResourceAsStream("/res/level." + levelId);
		
		int ch = 0;
		int lineIndex = 0;
		
		// Segments start as empty strings, so the += in the default case can append to them.
		String[] lines = new String[11];
		
		lines[0] = ""; lines[1] = ""; lines[2] = ""; lines[3] = ""; lines[4] = "";
		lines[5] = ""; lines[6] = ""; lines[7] = ""; lines[8] = ""; lines[9] = ""; lines[10] = "";
		
		try 
		{
			while (true) 
			{
				ch = in.read();
				if (ch == -1) break;
				
				switch (ch)
				{
					case ';':
					{
					    // Increment the lines.
					    lineIndex++;
					    break;
					}
					// Carriage return, line feed, space and tab are dropped, so "Laps = 3" arrives
					// as "Laps=3".
					case 13: case 10: case 32: case 9:
					{
					    // Ignore.
					    break;
					}
					default:
					{
					    // Retrieve the character.
					    lines[lineIndex] += (char) ch;
					    break;
					}
				} 
			}
			in.close();
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}

		// Retrieve the level sizes and info from the text.
		String startPoints = "";
		
		String map = "";
		
		String cp1Points = "";
		String cp2Points = "";
		String cp3Points = "";
		String cp4Points = "";
		
		int i;
		
		for (i=0; i<lines.length; i++)
		{
			String line = lines[i];
			// The value is the text after the first '='. If a segment has no '=', indexOf gives -1
			// and the whole segment is used. Each test below accepts a key only at position 0.
			int index = line.indexOf("=") + 1;
			String value = line.substring(index);

			index = line.indexOf("Type=");
			if (index == 0) 
			{
				int type = Integer.parseInt(value);
			}
			index = line.indexOf("Width=");
			if (index == 0) 
			{
				this.width = Integer.parseInt(value);
			}
			index = line.indexOf("Height=");
			if (index == 0)
			{
				this.height = Integer.parseInt(value);
			}
			index = line.indexOf("Laps=");
			if (index == 0)
			{
				this.laps = Integer.parseInt(value);
			}
			index = line.indexOf("CheckPoints=");
			if (index == 0)
			{
				checkpointCount = Integer.parseInt(value);
			}
			
			index = line.indexOf("Start=");
			if (index == 0)
			{
				startPoints = value;
			}
			index = line.indexOf("Goal=");
			index = line.indexOf("CP1=");
			if (index == 0)
			{
				cp1Points = value;
			}
			index = line.indexOf("CP2=");
			if (index == 0)
			{
				cp2Points = value;
			}
			index = line.indexOf("CP3=");
			if (index == 0)
			{
				cp3Points = value;
			}
			index = line.indexOf("CP4=");
			if (index == 0)
			{
				cp4Points = value;
			}
			index = line.indexOf("Map=");
			if (index == 0)
			{
				map = value;
			}
		}
		
		// Declare a comma string index value.
		int index = 0;
		
		// Retrieve the start point location.
		while (startPoints.length() > 0)
		{
			// A point is "x,y". For example, "12,7" gives startX 12 and startY 7. The loop body
			// runs at most once, because it clears the string.
			index = startPoints.indexOf(",");
			startX = Integer.parseInt(startPoints.substring(0, index));
			startY = Integer.parseInt(startPoints.substring(index + 1));
			startPoints = "";
		}
		
		// CP1

		while (cp1Points.length() > 0)
		{
			index = cp1Points.indexOf(",");
			cp1X = Integer.parseInt(cp1Points.substring(0, index));
			cp1Y = Integer.parseInt(cp1Points.substring(index + 1));
			cp1Points = "";
		}

		// CP2

		while (cp2Points.length() > 0)
		{
			index = cp2Points.indexOf(",");
			cp2X = Integer.parseInt(cp2Points.substring(0, index));
			cp2Y = Integer.parseInt(cp2Points.substring(index + 1));
			cp2Points = "";
		}
		
		// CP3

		while (cp3Points.length() > 0)
		{
			index = cp3Points.indexOf(",");
			cp3X = Integer.parseInt(cp3Points.substring(0, index));
			cp3Y = Integer.parseInt(cp3Points.substring(index + 1));
			cp3Points = "";
		}
		
		// CP4

		while (cp4Points.length() > 0)
		{
			index = cp4Points.indexOf(",");
			cp4X = Integer.parseInt(cp4Points.substring(0, index));
			cp4Y = Integer.parseInt(cp4Points.substring(index + 1));
			cp4Points = "";
		}
		
		
		// Retrieve the level map from the text map.
		i = 0;
		
		// The array size comes from Width and Height parsed above. For example, 10 by 8 gives 80
		// cells.
		cells = new int[width * height];
		
		while (map.length() > 0)
		{
			// Takes the values in file order. For example, "4,0,9" fills cells[0]=4, cells[1]=0
			// and cells[2]=9.
			if ((index = map.indexOf(",")) >= 0)
			{
				cells[i] = Integer.parseInt(map.substring(0, index));
				map = map.substring(index + 1);
			}
			else
			{
				cells[i] = Integer.parseInt(map);
				map = "";
			}
			i++;
		}
	}
}
